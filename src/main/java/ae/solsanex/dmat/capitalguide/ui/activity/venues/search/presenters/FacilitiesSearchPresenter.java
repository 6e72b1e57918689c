/*
 * Drives the facility search list for the venue currently saved in preferences, turning each
 * search result into a grouped list of TYPE header, CATEGORY header and FACILITY rows. setView
 * must run first, since it creates the use case and the adapter, attaches the adapter and starts
 * the first search with empty text. Search and paging requests run on an IO thread and are
 * observed on the main thread, and only one subscription is kept, because each new request
 * unsubscribes the previous one. Clicking a facility row either opens the indoor map or, when the
 * map feature is not available for the venue, shows a dialog offering the venue details.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.search.CategoryItem;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchModel;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchUseCase;
import ae.solsanex.dmat.capitalguide.domain.search.TypeItem;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.ISearchFacilityProductPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.SearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.models.AdapterItem;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FacilitiesSearchPresenter implements IVenueSearchPresenter {
    /**
     * Last text searched; searchStart compares new text against it to skip repeated queries.
     */
    protected String searchText;
    /**
     * The single in-flight search or paging request, shared by loadNextFacilityPage and
     * loadNextPage so either can cancel the other.
     */
    private Subscription subscriptionSearch;
    private ProductsFacilityListAdapter adapter;
    private FacilitySearchUseCase usecase;
    private IVenueSearchView view;


    @Override
    public void setView(IVenueSearchView view) {
        this.view = view;
        // The use case is bound to the venue id read at this moment and is only ever assigned
        // here, so a later venue change is picked up only by calling setView again.
        usecase = new FacilitySearchUseCase(PreferencesManager.getCurrentSelectedVenueId(view.getContext()), view.getContext());
        adapter = new ProductsFacilityListAdapter();
        this.view.setAdapter(adapter);
        // Empty text makes the first load fetch results with no filter text.
        searchText = "";
        loadData(view.getContext());
    }

    @Override
    public void loadData(Context context) {
        // The progress shown here is hidden by the callbacks of loadNextFacilityPage, by the
        // empty-result branch of mapResponseToAdapterItem, or when a row is drawn.
        view.showProgressWithText(view.getContext().getString(R.string.loading_wait));

        loadNextFacilityPage(searchText);
    }

    @Override
    public void loadNextPage(Context context) {
        // When the use case reports nothing more to load, the call does nothing and leaves any
        // running request alone.
        if (usecase.hasDataToLoad()) {
            unSubscribe();

            // Whatever the next page emits replaces the adapter's whole list through
            // updateAdaptersItem rather than being appended to it.
            subscriptionSearch = usecase.loadNext()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(this::mapResponseToAdapterItem)
                    .subscribe(this::updateAdaptersItem, throwable -> {
                        // On failure the rows already shown are kept and the list is displayed;
                        // the progress view is not hidden on this path.
                        throwable.printStackTrace();
                        view.showList();
                    });
        }

    }

    /**
     * Decides between the list and the empty state from the row count after the swap.
     */
    private void updateAdaptersItem(List<AdapterItem> objects) {
        adapter.setItemObjects(objects);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) view.showList();
        else view.showNoData();
    }

    @Override
    public boolean searchStart(String text) {
        // The same text as the current search returns false without reloading; if searchText is
        // null the search always restarts.
        if (searchText != null && searchText.equals(text)) return false;
        searchText = text;
        // Empties the list right away so that stale rows do not stay visible while the new search
        // runs.
        adapter.clear();
        adapter.notifyDataSetChanged();
        loadNextFacilityPage(text);
        return true;
    }


    @Override
    public void onItemListClicked(int groupPosition) {

        // Only FACILITY rows react below; clicks on TYPE and CATEGORY header rows are ignored.
        AdapterItem objItem = (AdapterItem) adapter.getItem(groupPosition);
        if (objItem.type == AdapterItem.ItemType.FACILITY) {
            String currentVenueId = PreferencesManager.getCurrentSelectedVenueId(view.getContext());
            // Long.parseLong throws NumberFormatException if the stored venue id is not numeric.
            long venueId = Long.parseLong(currentVenueId);
            // The map-view feature check for this venue decides between opening the map and
            // showing the limited-access dialog.
            if (SubscriptionUtil.checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypeViewMap, String.valueOf(venueId))) {

                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(venueId));
                FacilityObject item = FacilityDBSession.getFacilityWithId(view.getContext(), objItem.id);
                PointRouteObject<FacilityObject> endPointObject = SearchPresenter.buildRoutePointObjectFacility(venue, item);
                // Indoor location is reported only when the route end has an indoor point and that
                // point's venue matches the venue saved for indoor location.
                boolean isIndoorLocationAvailable = endPointObject.indoorPoint != null && PreferencesManager.getIndoorLocationVenue(view.getContext()) == endPointObject.indoorPoint.venueId;
                AppRouter.openIndoorMapScreen(view.getContext(), null, endPointObject, false, isIndoorLocationAvailable);

            } else {
                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(venueId));
                // The view's context must be an Activity for this cast to succeed.
                DialogUtil.showYesNoAlert((Activity) view.getContext(),
                        view.getContext().getString(R.string.info),
                        view.getContext().getString(R.string.map_limited_for_venue_message, venue.getName()),
                        view.getContext().getString(R.string.venue_details),
                        view.getContext().getString(android.R.string.ok),
                        (dialog, id) -> {
                            // The positive button saves this venue as the current one before
                            // opening VenueActivity; the negative button only dismisses the
                            // dialog.
                            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(venueId));
                            VenueActivity.startActivity(view.getContext());
                        },
                        (dialog, id) -> dialog.dismiss());
            }
        }
    }

    /**
     * Intentionally empty: this presenter needs nothing from the surrounding search activity.
     */
    @Override
    public void setSearchActivityPresenter(ISearchFacilityProductPresenter presenter) {

    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @Override
    public String getSearchHintTitle() {
        return view.getContext().getString(R.string.facilities_search_hint);
    }

    /**
     * Starts a fresh search for the text, cancelling any running request. On success all rows are
     * replaced; on error the existing rows are kept. Both paths hide the progress view and choose
     * between the list and the empty state by row count.
     */
    protected void loadNextFacilityPage(String text) {
        unSubscribe();

        subscriptionSearch = usecase.startSearch(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::mapResponseToAdapterItem)
                .subscribe(objects -> {
                    view.hideProgressView();
                    // Clearing before the swap gives setItemObjects a fresh empty list to discard,
                    // so any list the adapter held before is left untouched.
                    adapter.clear();
                    adapter.setItemObjects(objects);
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 0) view.showList();
                    else view.showNoData();
                }, throwable -> {
                    throwable.printStackTrace();
                    view.hideProgressView();
                    if (adapter.getCount() > 0) view.showList();
                    else view.showNoData();
                });
    }

    /**
     * The null check covers the time before the first request, and the isUnsubscribed check avoids
     * unsubscribing twice.
     */
    private void unSubscribe() {
        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }
    }

    /**
     * Each shop becomes a map of its FACILITY id, which is expanded into one map per category of
     * that shop, then one map per type of the shop, where a type is kept only if it lists that
     * category. Combinations that do not match become empty maps. The triples are then sorted by
     * facility name, then category name, then type name; because each sort is stable, type order
     * dominates, with category and then facility name breaking ties. Finally the sorted triples
     * are collapsed into header and facility rows.
     */
    private Observable<List<AdapterItem>> mapResponseToAdapterItem(FacilitySearchModel searchProductModel) {
        // Every row gets this venue id as its venueId, and most rows also use it as their
        // parentId.
        long venueId = Long.valueOf(PreferencesManager.getCurrentSelectedVenueId(view.getContext()));
        // A null model, null shops or an empty shop map yield an empty list, and the progress view
        // is hidden at once because no other callback on this path does it.
        if (searchProductModel != null && searchProductModel.getShops() != null && !searchProductModel.getShops().isEmpty()) {

            return Observable.from(searchProductModel.getShops().values())
                    .map(shop -> {
                        Map<Integer, Long> tempItem = new HashMap<>();
                        // Maps are keyed by ItemType constants, so a single map carries the
                        // facility, category and type ids of one combination.
                        tempItem.put(AdapterItem.ItemType.FACILITY, Long.valueOf(shop.getId()));
                        return tempItem;
                    })
                    .flatMap(item -> getCategoryByShopId(item, searchProductModel))
                    .flatMap(item -> getTypeByShopId(item, searchProductModel))
                    .sorted((map, map2) -> {
                        // Maps without a facility key sort first, and names are compared after
                        // lowercasing; for example "Bank" and "cafe" compare as "bank" and "cafe",
                        // so Bank comes first.
                        if (map.get(AdapterItem.ItemType.FACILITY) == null)
                            return (map2.get(AdapterItem.ItemType.FACILITY) == null) ? 0 : -1;
                        if (map2.get(AdapterItem.ItemType.FACILITY) == null) return 1;
                        return Integer.valueOf(searchProductModel.getShops().get(map.get(AdapterItem.ItemType.FACILITY)).getName().toLowerCase()
                                .compareTo(searchProductModel.getShops().get(map2.get(AdapterItem.ItemType.FACILITY)).getName().toLowerCase()));
                    })
                    .sorted((map, map2) -> {
                        // Same ordering rule as above, applied to category names looked up in the
                        // category map.
                        if (map.get(AdapterItem.ItemType.CATEGORY) == null)
                            return (map2.get(AdapterItem.ItemType.CATEGORY) == null) ? 0 : -1;
                        if (map2.get(AdapterItem.ItemType.CATEGORY) == null) return 1;
                        return Integer.valueOf(searchProductModel.getCategoryItemHashMap().get(map.get(AdapterItem.ItemType.CATEGORY)).getName().toLowerCase()
                                .compareTo(searchProductModel.getCategoryItemHashMap().get(map2.get(AdapterItem.ItemType.CATEGORY)).getName().toLowerCase()));
                    })
                    .sorted((map, map2) -> {
                        // Same ordering rule applied to type names; being the last sort, it fixes
                        // the primary order of the list.
                        if (map.get(AdapterItem.ItemType.TYPE) == null)
                            return (map2.get(AdapterItem.ItemType.TYPE) == null) ? 0 : -1;
                        if (map2.get(AdapterItem.ItemType.TYPE) == null) return 1;
                        return Integer.valueOf(searchProductModel.getTypesMap().get(map.get(AdapterItem.ItemType.TYPE)).getName().toLowerCase()
                                .compareTo(searchProductModel.getTypesMap().get(map2.get(AdapterItem.ItemType.TYPE)).getName().toLowerCase()));
                    })
                    .toList()
                    .map(list -> {
// clear items from empty type,category and facility
                        ArrayList<Map<Integer, Long>> tempList = new ArrayList<>();
                        // Builds rows from the sorted triples. The first triple emits TYPE,
                        // CATEGORY and FACILITY rows. Each following triple emits a TYPE row when
                        // the type changes, a CATEGORY row when the category or type changes, and
                        // a FACILITY row when any of the three changes. For example, (T1,C1,F1),
                        // (T1,C1,F2) and (T1,C2,F1) give T1, C1, F1, F2, C2, F1, and an identical
                        // repeated triple adds nothing.
                        List<AdapterItem> finalList = new ArrayList<>();
                        if (list != null && !list.isEmpty()) {
                            for (Map<Integer, Long> tempMap : list) {
                                // Empty maps mark combinations that did not match; dropping them
                                // leaves only maps built with facility, category and type.
                                if (!tempMap.isEmpty()) tempList.add(tempMap);
                            }
                            if (tempList.isEmpty()) finalList = new ArrayList<>();
                            else {
                                // The first triple seeds the three lookups that the loop below
                                // then updates as the values change.
                                FacilitySearchModel.ShopItem shopObject = searchProductModel.getShops().get(tempList.get(0).get(AdapterItem.ItemType.FACILITY));
                                TypeItem firstType = searchProductModel.getTypesMap().get(tempList.get(0).get(AdapterItem.ItemType.TYPE));
                                CategoryItem category = searchProductModel.getCategoryItemHashMap().get(tempList.get(0).get(AdapterItem.ItemType.CATEGORY));
                                finalList.add(new AdapterItem(String.valueOf(firstType.getId()), firstType.getName(), AdapterItem.ItemType.TYPE, venueId, venueId));
                                finalList.add(new AdapterItem(String.valueOf(category.getId()), category.getName(), AdapterItem.ItemType.CATEGORY, venueId, venueId));
                                finalList.add(new AdapterItem(String.valueOf(shopObject.getId()), shopObject.getName(), AdapterItem.ItemType.FACILITY, venueId, venueId));

                                for (int i = 1; i < tempList.size(); i++) {
                                    Map<Integer, Long> preMap = tempList.get(i - 1);
                                    Map<Integer, Long> map = tempList.get(i);
                                    // The ids are boxed Longs, so they are compared with equals
                                    // rather than by reference.
                                    if (!map.get(AdapterItem.ItemType.TYPE).equals(preMap.get(AdapterItem.ItemType.TYPE))) {
                                        TypeItem type = searchProductModel.getTypesMap().get(map.get(AdapterItem.ItemType.TYPE));
                                        finalList.add(new AdapterItem(String.valueOf(type.getId()), type.getName(), AdapterItem.ItemType.TYPE, venueId, venueId));
                                    }

                                    if (!map.get(AdapterItem.ItemType.CATEGORY).equals(preMap.get(AdapterItem.ItemType.CATEGORY))
                                            || !map.get(AdapterItem.ItemType.TYPE).equals(preMap.get(AdapterItem.ItemType.TYPE))) {
                                        category = searchProductModel.getCategoryItemHashMap().get(map.get(AdapterItem.ItemType.CATEGORY));
                                        finalList.add(new AdapterItem(String.valueOf(category.getId()), category.getName(), AdapterItem.ItemType.CATEGORY, venueId, Long.valueOf(shopObject.getId()).longValue()));
                                    }
                                    if (!map.get(AdapterItem.ItemType.FACILITY).equals(preMap.get(AdapterItem.ItemType.FACILITY))
                                            || !map.get(AdapterItem.ItemType.CATEGORY).equals(preMap.get(AdapterItem.ItemType.CATEGORY))
                                            || !map.get(AdapterItem.ItemType.TYPE).equals(preMap.get(AdapterItem.ItemType.TYPE))) {
                                        shopObject = searchProductModel.getShops().get(map.get(AdapterItem.ItemType.FACILITY));
                                        finalList.add(new AdapterItem(String.valueOf(shopObject.getId()), shopObject.getName(), AdapterItem.ItemType.FACILITY, venueId, venueId));
                                    }
                                }
                            }
                        }
                        return finalList;
                    });
        } else {
            view.hideProgressView();
            return Observable.just(new ArrayList<>());
        }
    }

    /**
     * Expands one facility map into one map per category id listed for that shop; a shop with a
     * null or empty category list yields a single empty map, which is filtered out later.
     */
    private Observable<Map<Integer, Long>> getCategoryByShopId(Map<Integer, Long> item, FacilitySearchModel searchProductModel) {
        if (searchProductModel.getShopCategories().get(item.get(AdapterItem.ItemType.FACILITY)) == null
                || searchProductModel.getShopCategories().get(item.get(AdapterItem.ItemType.FACILITY)).size() <= 0) {
            return Observable.just(new HashMap<>());
        } else {
            return Observable.from(searchProductModel.getShopCategories().get(item.get(AdapterItem.ItemType.FACILITY)))
                    .map(id -> {
                        Map<Integer, Long> tempItem = new HashMap<>();
                        tempItem.put(AdapterItem.ItemType.FACILITY, item.get(AdapterItem.ItemType.FACILITY));
                        tempItem.put(AdapterItem.ItemType.CATEGORY, id);
                        return tempItem;
                    });
        }
    }


    /**
     * For each type id of the shop, emits the full triple only when that type's category set
     * contains the map's category, and an empty map otherwise, so a shop with n types always
     * produces n maps, some of them empty.
     */
    private Observable<Map<Integer, Long>> getTypeByShopId(Map<Integer, Long> item, FacilitySearchModel searchProductModel) {
        if (searchProductModel.getShopTypes().get(item.get(AdapterItem.ItemType.FACILITY)) == null
                || searchProductModel.getShopTypes().get(item.get(AdapterItem.ItemType.FACILITY)).size() <= 0) {
            return Observable.just(new HashMap<>());
        } else {
            return Observable.from(searchProductModel.getShopTypes().get(item.get(AdapterItem.ItemType.FACILITY)))
                    .map(id -> {
                                Map<Integer, Long> tempItem;

                                if (searchProductModel.getTypeCategoriesMap().get(id) != null && searchProductModel.getTypeCategoriesMap().get(id).contains(item.get(AdapterItem.ItemType.CATEGORY))) {
                                    tempItem = new HashMap<>();
                                    tempItem.put(AdapterItem.ItemType.FACILITY, item.get(AdapterItem.ItemType.FACILITY));
                                    tempItem.put(AdapterItem.ItemType.CATEGORY, item.get(AdapterItem.ItemType.CATEGORY));
                                    tempItem.put(AdapterItem.ItemType.TYPE, id);
                                } else {
                                    tempItem = new HashMap<>();
                                }
                                return tempItem;
                            }
                    );
        }
    }

    /**
     * Inflates the row layout and stores its four views in a holder tagged under
     * R.id.view_holder_id, so getView can reuse recycled rows without looking the views up again.
     */
    @NonNull
    private View createVenueListView(ViewGroup parent) {
        VenueViewHolder venueViewHolder = new VenueViewHolder();
        View convertView;
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facility_list, null, false);
        venueViewHolder.textViewTypeName = convertView.findViewById(R.id.item_type_text);
        venueViewHolder.textViewCategoryName = convertView.findViewById(R.id.item_category_text);
        venueViewHolder.textViewFacilityName = convertView.findViewById(R.id.item_facility_text);
        venueViewHolder.arrowNextImage = convertView.findViewById(R.id.item_shop_next_arrow);
        convertView.setTag(R.id.view_holder_id, venueViewHolder);
        return convertView;
    }


    /**
     * Adapter over the flat row list; the rows differ only in which of the four views is visible.
     */
    protected class ProductsFacilityListAdapter extends BaseAdapter {
        List<AdapterItem> items;



        public void setItemObjects(List<AdapterItem> objects) {
            // The previous list instance is emptied before the new one is adopted, and the adapter
            // then holds the caller's list directly.
            if (items != null) items.clear();
            this.items = objects;
        }

        public void clear() {
            // Assigns a new list instead of clearing, so a list the adapter held before is not
            // modified.
            this.items = new ArrayList<>();
        }


        @Override
        public int getCount() {
            // Returns 0 before any list has been set.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int groupPosition) {
            return (items != null) ? items.get(groupPosition) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int groupPosition, View convertView, ViewGroup parent) {
            if (convertView == null )
                convertView = createVenueListView(parent);
            VenueViewHolder venueViewHolder = ((VenueViewHolder) convertView.getTag(R.id.view_holder_id));

            // Every view is hidden first because recycled rows keep the visibility they had for
            // their previous item.
            venueViewHolder.textViewTypeName.setVisibility(View.GONE);
            venueViewHolder.textViewCategoryName.setVisibility(View.GONE);
            venueViewHolder.textViewFacilityName.setVisibility(View.GONE);
            venueViewHolder.arrowNextImage.setVisibility(View.GONE);

            AdapterItem current = items.get(groupPosition);

            // PRODUCT, VENUE and SPACE rows match no case and render with every view hidden.
            switch (current.type) {
                case AdapterItem.ItemType.TYPE:
                    venueViewHolder.textViewTypeName.setText(current.title);
                    venueViewHolder.textViewTypeName.setVisibility(View.VISIBLE);
                    break;
                case AdapterItem.ItemType.CATEGORY:
                    venueViewHolder.textViewCategoryName.setText(current.title);
                    venueViewHolder.textViewCategoryName.setVisibility(View.VISIBLE);
                    break;
                case AdapterItem.ItemType.FACILITY:
                    venueViewHolder.textViewFacilityName.setText(current.title);
                    venueViewHolder.textViewFacilityName.setVisibility(View.VISIBLE);
                    // Only facility rows show the arrow, matching the fact that only they respond
                    // to clicks.
                    venueViewHolder.arrowNextImage.setVisibility(View.VISIBLE);
                    break;
            }
            // Drawing any row also hides the progress view.
            view.hideProgressView();
            return convertView;
        }
    }

    /**
     * Caches the views of one row layout for reuse.
     */
    private class VenueViewHolder {
        TextView textViewTypeName;
        TextView textViewCategoryName;
        TextView textViewFacilityName;
        ImageView arrowNextImage;
    }


}
