/*
 * Shows the current venue's facilities that match a type id and an optional category id from the
 * launching intent, as a name-sorted list that can be filtered by text and tapped to open an
 * indoor map route. onCreate reads the extras, then getShops subscribes to FacilitySearchUseCase
 * on the io scheduler and, back on the main thread, rebuilds shopsList from the model's shop, type
 * and category maps and fills the adapter. shopsList holds the full filtered result: searchByName
 * narrows it and updateAdapterData swaps the adapter contents, and search, cancel and endless
 * scroll all lead there. The subscription is kept so a repeat load or onDestroy can unsubscribe
 * it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.facility;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.ShopObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchModel;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchUseCase;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.BaseListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.SearchPresenter;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FacilitiesActivity extends BaseListSearchActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = FacilitiesActivity.class.getSimpleName();

    /**
     * Intent extra keys: the name becomes the screen title and the id, when present, narrows the
     * list by category as well as type.
     */
    public static final String CATEGORY_NAME_EXTRA = "Category name";
    public static final String CATEGORY_ID_EXTRA = "Category id";


    private FacilitiesListListAdapter facilitiesListListAdapter;
    private ArrayList<ShopObject> shopsList;

    private EndlessScrollListener endlessScrollListener;
    /**
     * Upper bounds that loadMoreElements checks a requested page against, one for search mode and
     * one for the plain list; doSearchRequest and onSearchRequestCancel set them to 0.
     */
    private int allFacilitiesPagesCount;
    private int allFacilitiesSearchPagesCount;

    // Fields for shop search
    private FacilitySearchUseCase usecase;
    /**
     * Held so a pending search can be cancelled before a new one starts and when the activity is
     * destroyed.
     */
    private Subscription subscriptionSearch;
    private String typeId;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both extras are read before the base onCreate runs; a null categoryId selects the
        // type-only filter in getShops.
        typeId = getIntent().getStringExtra("Type id");
        categoryId = getIntent().getStringExtra(CATEGORY_ID_EXTRA);

        super.onCreate(savedInstanceState);

        shopsList = new ArrayList<>();
        facilitiesListListAdapter = new FacilitiesListListAdapter();
        setListAdapter(facilitiesListListAdapter);
        setSelectedBackground(R.id.venue_menu_button);

        setScreenTitle(getIntent().getStringExtra(CATEGORY_NAME_EXTRA));

        // Each page the scroll listener asks for is routed to loadMoreElements.
        endlessScrollListener = new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page) {
                loadMoreElements(page);
            }
        };

        // With the reload flag set and no network, the screen shows the dialog and closes without
        // loading; otherwise a progress view stays up until getShops hides it on success or error.
        if (PreferencesManager.getReloadVenuesListStatus(this) && !ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
            finish();
        } else {
            showProgress(getString(R.string.loading_wait));
            getShops();
            listViewData.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * A page is acted on only while it does not exceed the count for the current mode; search mode
     * reapplies the current search text, plain mode restores the full list.
     */
    private void loadMoreElements(int page) {
        if (isInSearchMode()) {
            if (page <= allFacilitiesSearchPagesCount) {
                getNextTypeShopPage(page, getSearchText());
            }
        } else {
            if (page <= allFacilitiesPagesCount) {
                getNextTypeShopPage(page, null);
            }
        }
    }

    /**
     * Re-filters the already loaded shopsList through searchByName instead of fetching; a null
     * text restores the full list.
     */
    private void getNextTypeShopPage(int page, String searchText) {
        searchByName(searchText);
    }


    private void getShops() {

        // Cancelling a pending search first means only one result callback can rewrite shopsList.
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }

        // Created once with 0 and the current venue id, then reused by later calls; startSearch is
        // given an empty query.
        if (usecase == null) {
            usecase = new FacilitySearchUseCase(0,
                    PreferencesManager.getCurrentSelectedVenueId(this), this);
        }

        subscriptionSearch = usecase.startSearch("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(facilitySearchModel -> {
                    //add shops to Array
                    shopsList.clear();
                    // The type and category id lists are looked up by the shop id parsed as a
                    // Long; either lookup is null when the shop has no entry in that map.
                    for (FacilitySearchModel.ShopItem shopItem : facilitySearchModel.getShops().values()){
                        List<Long> shopTypes = facilitySearchModel.getShopTypes().get(Long.valueOf(shopItem.getId()));
                        List<Long> shopCategories = facilitySearchModel.getShopCategories().get(Long.valueOf(shopItem.getId()));

                        // With a category, a shop is kept only if its types contain typeId and its
                        // categories contain categoryId: for typeId 3 and categoryId 7, types [3,
                        // 5] with categories [7] is kept, while types [3] with categories [8] is
                        // dropped.
                        if (categoryId != null) {
                            // probe the lookups so that a missing entry gets logged with its shop id
                            try {
                                if (facilitySearchModel.getShopTypes().get(Long.valueOf(shopItem.getId())).contains(Long.valueOf(typeId))) {
                                    facilitySearchModel.getShopCategories().get(Long.valueOf(shopItem.getId())).contains(Long.valueOf(categoryId));
                                }
                            } catch (NullPointerException e) {
                                Log.e(TAG, "getShops ------>: " + shopItem.getId() );
                                Log.e(TAG, "getShops +++++++ : ", e );
                            }


                            // A shop missing from either map is skipped here after the probe
                            // above has logged its id.
                            if (shopTypes != null && shopTypes.contains(Long.valueOf(typeId))
                                    && shopCategories != null && shopCategories.contains(Long.valueOf(categoryId))) {

                                // The shop's mall id becomes the ShopObject's venue id; only id,
                                // name, venue id and image URL are copied.
                                ShopObject shop = new ShopObject();
                                shop.setId(shopItem.getId());
                                shop.setName(shopItem.getName());
                                shop.setVenueId(shopItem.getMall_id());
                                shop.setImage_url(shopItem.getImage_url());

                                shopsList.add(shop);

                                // Sorting after each add keeps shopsList in ascending,
                                // case-sensitive String.compareTo order of names.
                                Collections.sort(shopsList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                            }
                        } else {

                            // Without a category, only the type must match; a shop with no type
                            // entry is dropped.
                            if (shopTypes != null && shopTypes.contains(Long.valueOf(typeId))) {
                                ShopObject shop = new ShopObject();
                                shop.setId(shopItem.getId());
                                shop.setName(shopItem.getName());
                                shop.setVenueId(shopItem.getMall_id());
                                shop.setImage_url(shopItem.getImage_url());

                                shopsList.add(shop);

                                Collections.sort(shopsList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                            }

                        }
                    }

                    //show shops or empty text
                    if (shopsList.size() > 0) {
                        // The adapter is emptied before the new list is added, so a reload does
                        // not append duplicates.
                        facilitiesListListAdapter.clearVenueObjects();
                        facilitiesListListAdapter.addVenueObjects(shopsList);
                        facilitiesListListAdapter.notifyDataSetChanged();
                    } else {
                        // An empty result shows the no-data text and leaves the adapter contents
                        // as they were.
                        showNoDataText(false);
                    }

                    hideProgressView();
                }, throwable -> {
                    // On failure the progress view is hidden and the no-data text shown, so the
                    // screen does not stay in a loading state.
                    hideProgressView();
                    showNoDataText(false);

                    Log.e(TAG, "getShops: ", throwable );
                });
    }

    /**
     * Matching is a case-insensitive substring test on trimmed values: the text " Coffee " becomes
     * "coffee" and matches "Coffee Shop" and "Iced coffee" but not "Cafe".
     */
    private void searchByName(String searchText){
        ArrayList<ShopObject> searchCategoryList = new ArrayList<>();
        if (searchText == null || TextUtils.isEmpty(searchText)) {
            updateAdapterData(shopsList);
        } else {
            for (ShopObject category : shopsList) {
                if (category.getName().toLowerCase().trim().contains(searchText.toLowerCase().trim())) {
                    searchCategoryList.add(category);
                }
            }
            updateAdapterData(searchCategoryList);
        }
    }

    private void updateAdapterData(List<ShopObject> data) {
        // The no-data text is hidden first so that it does not stay over a non-empty list from an
        // earlier empty result.
        hideNoDataText();
        if (data.size() > 0) {
            facilitiesListListAdapter.clearVenueObjects();
            facilitiesListListAdapter.addVenueObjects(data);
            facilitiesListListAdapter.notifyDataSetChanged();
        } else {
            showNoDataText(false);
        }
    }

    @Override
    protected void doSearchRequest(String searchText) {
        // Offline with the reload flag set, only the dialog is shown and the current list stays;
        // otherwise paging restarts and the list is filtered by the new text.
        if (PreferencesManager.getReloadVenuesListStatus(this) && !ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else {
            endlessScrollListener.resetPagesData();
            allFacilitiesSearchPagesCount = 0;
            getNextTypeShopPage(allFacilitiesSearchPagesCount, searchText);
        }
    }

    @Override
    protected void onSearchRequestCancel() {
        // Paging restarts and the adapter goes back to the full shopsList.
        endlessScrollListener.resetPagesData();
        allFacilitiesPagesCount = 0;
        getNextTypeShopPage(allFacilitiesPagesCount, null);
        updateAdapterData(shopsList);
    }

    @NonNull
    private View createShopListView(ViewGroup parent) {
        ShopsViewHolder shopsViewHolder = new ShopsViewHolder();
        View view = getLayoutInflater().inflate(R.layout.item_shop_list, parent, false);
        shopsViewHolder.textViewShopName = (TextView) view.findViewById(R.id.item_shop_text);
        shopsViewHolder.imageViewShopLogo = (SimpleDraweeView) view.findViewById(R.id.item_shop_image);
        view.setTag(R.id.view_holder_id, shopsViewHolder);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The facility id comes from the shop_id_id tag that getView set on the tapped row.
        String facilityId = (String) view.getTag(R.id.shop_id_id);

        // Long.parseLong throws NumberFormatException if the stored venue id is not numeric.
        long venueId = Long.parseLong(PreferencesManager.getCurrentSelectedVenueId(view.getContext()));
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(venueId));
        FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(view.getContext(), facilityId);

        PointRouteObject<FacilityObject> endPointRouteObject = SearchPresenter.buildRoutePointObjectFacility(venueObject, facilityObject);

        // Opens the indoor map with the facility as the route end point and a null start argument;
        // overridePendingTransition(0, 0) turns off the switch animation.
        AppRouter.openIndoorMapScreen(this, null, endPointRouteObject, false, false);
        overridePendingTransition(0, 0);
    }

    protected class FacilitiesListListAdapter extends BaseAdapter {

        /**
         * Stays null until the first addVenueObjects; getCount, getItem and getItemId allow for
         * that.
         */
        ArrayList<ShopObject> shopsObjects;

        public void addVenueObjects(List<ShopObject> shopsObjects) {
            if (this.shopsObjects == null) {
                this.shopsObjects = new ArrayList<>();
            }
            this.shopsObjects.addAll(shopsObjects);
        }

        public void clearVenueObjects() {
            // Replaces the list rather than clearing it in place, so a list handed over earlier is
            // not emptied.
            shopsObjects = new ArrayList<>();
            shopsObjects.clear();
        }

        @Override
        public int getCount() {
            return shopsObjects != null ? shopsObjects.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return shopsObjects != null ? shopsObjects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are shop ids parsed as longs; a non-numeric id throws NumberFormatException.
            return shopsObjects != null ? Long.parseLong(shopsObjects.get(position).getId()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new view is made only when the list has none to recycle.
            if (convertView == null) {
                convertView = createShopListView(parent);
            }

            ShopsViewHolder shopsViewHolder = (ShopsViewHolder) convertView.getTag(R.id.view_holder_id);

            shopsViewHolder.textViewShopName.setText(shopsObjects.get(position).getName());
            if (!TextUtils.isEmpty(shopsObjects.get(position).getImage_url())) {
                int width = getResources().getDimensionPixelSize(R.dimen.list_image_width);
                int height = getResources().getDimensionPixelSize(R.dimen.list_image_height);
                Uri uri = Uri.parse(shopsObjects.get(position).getImage_url());

                ImagesUtil.setImageWithSize(uri, shopsViewHolder.imageViewShopLogo, width, height);
            } else {
                // An empty URI clears a logo left over from the row's earlier use.
                shopsViewHolder.imageViewShopLogo.setImageURI("");
            }

            // These tags are how onItemClick learns which shop was tapped.
            convertView.setTag(R.id.shop_id_id, shopsObjects.get(position).getId());
            convertView.setTag(R.id.shop_name_id, shopsObjects.get(position).getName());

            return convertView;
        }
    }

    /**
     * Keeps a row's text and image views so getView does not look them up again.
     */
    private class ShopsViewHolder {
        TextView textViewShopName;
        SimpleDraweeView imageViewShopLogo;
    }

}
