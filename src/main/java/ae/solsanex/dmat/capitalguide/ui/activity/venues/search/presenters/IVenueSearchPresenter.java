/*
 * Contract between a venue search screen and its presenter: the screen attaches itself with
 * setView, then forwards paging, search-text changes and row clicks, and searchStart reports
 * whether a new search actually started.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters;

import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.ISearchFacilityProductPresenter;

import android.content.Context;

public interface IVenueSearchPresenter {
    void setView(IVenueSearchView view);

    void loadData(Context context);

    void loadNextPage(Context context);

    void onItemListClicked(int groupPosition);


    boolean searchStart(String text);

    void setSearchActivityPresenter(ISearchFacilityProductPresenter presenter);


    String getSearchText();
    String getSearchHintTitle();

}
