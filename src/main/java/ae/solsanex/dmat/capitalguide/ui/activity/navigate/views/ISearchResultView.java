/*
 * View contract for a search result list tied to one SearchCategory. It is set up for a category,
 * then shows items, an empty-result message, or info messages, one of which comes with a Runnable
 * action. It can also be told to search with given text.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views;

import ae.solsanex.dmat.capitalguide.ui.activity.base.view.IView;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;

import java.util.List;

public interface ISearchResultView extends IView {

    void setupForCategory(SearchCategory category);
    void showSearchResult(List<SearchItem> items, SearchCategory category);
    void showEmptyResult(String message);
    void showInfoMessage(String message, Runnable action);
    void showInfoMessage(String message);
    void searchWithText(String search);
}
