/*
 * Lists the facility types of the venue saved in preferences, with the venue's stored name as the
 * screen title. The types come once from FacilitySearchUseCase on a background thread and are
 * cached in typeList, sorted by name. Search filters that cached list locally. Tapping a type
 * opens CategoriesActivity with that type's id and name.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.categories;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypeCategoryObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchUseCase;
import ae.solsanex.dmat.capitalguide.domain.search.TypeItem;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TypesActivity extends TypesCategoriesBaseActivity {


    /**
     * Venue record loaded from the local venue database; only its name is used, for the title.
     */
    private Venue selectedVenue;

    private int allTypesPagesCount;
    private int allTypesPagesSearchCount;
    /**
     * Cached, sorted types; this list is the source for every search filter and for restoring the
     * list when search is cancelled.
     */
    private ArrayList<TypeCategoryObject> typeList;
    private FacilitySearchUseCase usecase;
    private Subscription subscriptionSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeList = new ArrayList<>();
        String venueId = PreferencesManager.getCurrentSelectedVenueId(this);
        if (venueId != null) {
            selectedVenue = VenueDBSession.getVenueById(this, venueId);
        }
        setScreenTitle(selectedVenue.getName());
        setListAdapter(typesCategoriesListListAdapter);
        Logger.d(venueId);
        setSelectedBackground(R.id.venue_menu_button);
        getTypes();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending result from updating the views after the activity is
        // destroyed.
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }
        super.onDestroy();
    }

    //region Paging Region

    @Override
    protected void loadMoreElements(int page) {

    }
    //endregion

    @Override
    protected void setTypesCategoriesLoader() {
        listViewData.setAdapter(typesCategoriesCursorAdapter);
    }

    @Override
    protected void getNextTypeCategoryPage(int page, String searchText) {
        // The page number is ignored; any request re-filters the cached types.
        searchByName(searchText);
    }

    /**
     * Matches when the trimmed, lower-cased type name contains the trimmed, lower-cased search
     * text; for example, " Food" matches "food court". Null or empty text restores the full list.
     */
    private void searchByName(String searchText) {
        ArrayList<TypeCategoryObject> searchTypeList = new ArrayList<>();
        if (searchText == null || TextUtils.isEmpty(searchText)) {
            updateAdapterData(typeList);
        } else {
            for (TypeCategoryObject type : typeList) {
                if (type.getName().toLowerCase().trim().contains(searchText.toLowerCase().trim())) {
                    searchTypeList.add(type);
                }
            }
            updateAdapterData(searchTypeList);
        }
    }

    private void getTypes() {
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.isUnsubscribed();
        }

        if (usecase == null) {
            // Built on first use only, for the venue id saved in preferences.
            usecase = new FacilitySearchUseCase(0, PreferencesManager.getCurrentSelectedVenueId(TypesActivity.this), this);
        }
        // An empty query loads the whole search model off the main thread; the result is delivered
        // on the main thread so the adapter can be updated.
        subscriptionSearch = usecase.startSearch("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(facilitySearchModel -> {
                    if (facilitySearchModel.getTypesMap() != null && facilitySearchModel != null &&
                            !facilitySearchModel.getTypesMap().isEmpty()) {
                        // The list is cleared first so a repeated load replaces the cached types
                        // instead of adding to them.
                        typeList.clear();
                        for (TypeItem typeItem : facilitySearchModel.getTypesMap().values()) {
                            TypeCategoryObject type = new TypeCategoryObject(typeItem.getId());
                            type.setName(typeItem.getName());
                            typeList.add(type);
                        }
                        // The order follows case-sensitive String.compareTo, so upper-case names
                        // come before lower-case ones.
                        Collections.sort(typeList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                        updateAdapterData(typeList);
                        hideProgressView();
                    } else {
                        showNoDataText(false);
                        hideProgressView();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    showNoDataText(false);
                    hideProgressView();
                });
    }

    /**
     * An empty list only shows the no-data text; the rows already in the adapter stay on screen.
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

    //region Search Region
    @Override
    protected void doSearchRequest(String searchText) {
        // With the reload flag set and no network, only the no-internet dialog is shown.
        if (PreferencesManager.getReloadVenuesListStatus(this) && !ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else {
            resetPagesData();
            // The page arguments are zeroed before the call; the filter does not use them.
            allTypesPagesSearchCount = 0;
            getNextTypeCategoryPage(allTypesPagesSearchCount, searchText);
        }
    }

    @Override
    protected void onSearchRequestCancel() {
        // After a search is cancelled, scroll paging is reset and the full cached type list is
        // shown again.
        resetPagesData();
        allTypesPagesCount = 0;
        getNextTypeCategoryPage(allTypesPagesCount, null);
        updateAdapterData(typeList);
    }
    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Intent categoryIntent = new Intent(TypesActivity.this, CategoriesActivity.class);
        // The id and name come from the row tags set in the adapter's getView, and they become the
        // type id and title of the categories screen.
        categoryIntent.putExtra(CategoriesActivity.TYPE_ID_EXTRA, (String) view.getTag(R.id.type_category_id_id));
        categoryIntent.putExtra(CategoriesActivity.TYPE_NAME_EXTRA,
                (String) view.getTag(R.id.type_category_name_id));
        startActivity(categoryIntent);
        overridePendingTransition(0, 0);
    }
}
