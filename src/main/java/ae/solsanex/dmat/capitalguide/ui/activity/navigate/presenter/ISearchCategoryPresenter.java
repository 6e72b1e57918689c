package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;

/**
 * init must run before searchCategoryItems, because searching switches on that category.
 * onItemSelected indexes the list from the latest search.
 */
public interface ISearchCategoryPresenter {

    /**
     * Init presenter with category
     *
     * @param searchCategory - {@link SearchCategory}
     */
    void init(SearchCategory searchCategory);

    /**
     * Search for particular text inside category
     *
     * @param string - {@link String}
     */
    void searchCategoryItems(String string);

    /**
     * Item at index selected by user
     *
     * @param index - Index of item
     */
    void onItemSelected(int index);

    /**
     * Destroy view reference
     */
    void viewDestroy();
}
