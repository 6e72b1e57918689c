/*
 * Shows the categories of one facility type, whose id and title come from the launching intent, as
 * a list with a fixed "all" row on top. On create it loads the venue's search data once through
 * FacilitySearchUseCase on a background thread. It keeps only the type's categories that at least
 * one shop uses, sorts them by name and caches them in categoryList. Search text then filters that
 * cached list locally, with no new request. Tapping a row or the header opens FacilitiesActivity
 * for the type, with or without a category.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.categories;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypeCategoryObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchUseCase;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.facility.FacilitiesActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoriesActivity extends TypesCategoriesBaseActivity implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Intent extra keys that TypesActivity fills when it opens this screen; the id must parse as a
     * long, because getCategory looks it up with Long.valueOf.
     */
    public static final String TYPE_NAME_EXTRA = "Type name";
    public static final String TYPE_ID_EXTRA = "Type id";


    /**
     * Page limits checked by loadMoreElements; this class only reads them, so paging depends on
     * their current values.
     */
    private int allCategoriesPagesCount;
    private int allCategoriesSearchPagesCount;

    private String typeId;

    private String searchText;
    /**
     * Full sorted category list for the type; it is filled by getCategory and is the source for
     * every search filter.
     */
    private ArrayList<TypeCategoryObject> categoryList;
    private Subscription subscriptionSearch;
    private FacilitySearchUseCase usecase;
    private View headerLayout;
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type id is stored before the base setup runs, so it is already set for everything
        // that follows.
        typeId = getIntent().getStringExtra(TYPE_ID_EXTRA);
        super.onCreate(savedInstanceState);
        categoryList = new ArrayList<>();
        setScreenTitle(getIntent().getStringExtra(TYPE_NAME_EXTRA));
        setSelectedBackground(R.id.venue_menu_button);
        // The adapter is cleared first so the header can be added before the list adapter is
        // attached.
        listViewData.setAdapter(null);
        setListHeader();
        setListAdapter(typesCategoriesListListAdapter);
        getCategory();

    }

    /**
     * Adds an "all" row above the categories; its own click listener opens FacilitiesActivity with
     * the type id and no category id, so the header never goes through onItemClick.
     */
    private void setListHeader() {
        header = getLayoutInflater().inflate(R.layout.item_typecategory_list, listViewData, false);
        ((TextView) header.findViewById(R.id.item_typecategory_text)).setText(R.string.all);
        listViewData.addHeaderView(header);
        header.setOnClickListener(v -> {
            Intent shopsIntent = new Intent(CategoriesActivity.this, FacilitiesActivity.class);
            shopsIntent.putExtra("Type id", typeId);
            shopsIntent.putExtra("Category name",
                    getString(R.string.all));
            startActivity(shopsIntent);
        });
    }

    @Override
    protected void loadMoreElements(int page) {
        // A page is requested only if it is within the limit for the current mode;
        // getNextTypeCategoryPage ignores the number and re-filters the cached list.
        if (isInSearchMode()) {
            if (page <= allCategoriesSearchPagesCount) {
                getNextTypeCategoryPage(page, getSearchText());
            }
        } else {
            if (page <= allCategoriesPagesCount) {
                getNextTypeCategoryPage(page, null);
            }
        }
    }

    protected void setTypesCategoriesLoader() {
        listViewData.setAdapter(typesCategoriesCursorAdapter);
    }


    @Override
    protected void getNextTypeCategoryPage(int page, String searchText) {
        searchByName(searchText);
    }


    /**
     * Filtering is a case-insensitive substring match after both sides are trimmed; for example,
     * "caf " matches "Cafe". Null or empty text shows the whole cached list. The cached list
     * itself is never changed.
     */
    private void searchByName(String searchText) {
        ArrayList<TypeCategoryObject> searchCategoryList = new ArrayList<>();
        if (searchText == null || TextUtils.isEmpty(searchText)) {
            updateAdapterData(categoryList);
        } else {
            for (TypeCategoryObject category : categoryList) {
                if (category.getName().toLowerCase().trim().contains(searchText.toLowerCase().trim())) {
                    searchCategoryList.add(category);
                }
            }
            updateAdapterData(searchCategoryList);
        }
    }

    /**
     * With empty data the no-data text is shown and the adapter keeps its previous rows; otherwise
     * the rows are replaced and the list redrawn.
     */
    private void updateAdapterData(List<TypeCategoryObject> data) {
        hideNoDataText();
        if (data.size() > 0) {
            typesCategoriesListListAdapter.clearVenueObjects();
            typesCategoriesListListAdapter.addVenueObjects(data);
            typesCategoriesListListAdapter.notifyDataSetChanged();
        } else {
            showNoDataText(false);
        }
    }


    private void getCategory() {
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.isUnsubscribed();
        }

        if (usecase == null) {
            // The use case is built once and reused, scoped to the venue saved in preferences.
            usecase = new FacilitySearchUseCase(0, PreferencesManager.getCurrentSelectedVenueId(CategoriesActivity.this), this);
        }
        // An empty query fetches the full model; the work runs on the io scheduler and the result
        // is handled on the main thread because it updates views.
        subscriptionSearch = usecase.startSearch("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(facilitySearchModel -> {
                    // The list is rebuilt from scratch so that repeated loads do not add the same
                    // categories twice.
                    categoryList.clear();
                    for (Long categoryId : facilitySearchModel.getTypeCategoriesMap().get(Long.valueOf(typeId))) {
                        TypeCategoryObject category = new TypeCategoryObject(String.valueOf(categoryId));
                        category.setName(facilitySearchModel.getCategoryItemHashMap().get(categoryId).getName());
                        // Only categories that have at least one shop are listed
                        for (List<Long> catShopList : facilitySearchModel.getShopCategories().values()) {
                            // The category object is created once per id, so this check stops it
                            // being added once for every shop list that contains the id.
                            if (!categoryList.contains(category)) {
                                if (catShopList.contains(categoryId)) {
                                    categoryList.add(category);
                                }
                            }
                        }
                    }
                    // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
                    Collections.sort(categoryList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                    updateAdapterData(categoryList);
                    hideProgressView();
                }, throwable -> {
                    hideProgressView();
                    showNoDataText(false);
                });

    }


    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late result from touching the views of a destroyed activity.
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }
        super.onDestroy();
    }


    //region Search Region

    @Override
    protected void doSearchRequest(String searchText) {
        // When the reload flag is set and there is no network, a dialog is shown and no filtering
        // is done.
        if (PreferencesManager.getReloadVenuesListStatus(this) && !ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else {
            // Scroll paging is reset before the filtered list replaces the rows.
            resetPagesData();
            getNextTypeCategoryPage(allCategoriesSearchPagesCount, searchText);
        }
    }

    @Override
    protected void onSearchRequestCancel() {
        // Cancelling search puts the full cached category list back.
        resetPagesData();
        getNextTypeCategoryPage(allCategoriesPagesCount, null);
        updateAdapterData(categoryList);
    }
    //endregion

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        // No loader is created here; the data comes from the Rx subscription in getCategory.
        return null;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object data) {

    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Object> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Intent shopsIntent = new Intent(CategoriesActivity.this, FacilitiesActivity.class);
        shopsIntent.putExtra("Type id", typeId);
        // The id and name are read from tags that the adapter sets on each row. Using tags instead
        // of the position means the header's offset in the list does not matter.
        shopsIntent.putExtra("Category id", (String) view.getTag(R.id.type_category_id_id));
        shopsIntent.putExtra("Category name",
                (String) view.getTag(R.id.type_category_name_id));
        startActivity(shopsIntent);
        // Passing zero for both animations opens the next screen without a transition.
        overridePendingTransition(0, 0);
    }
}
