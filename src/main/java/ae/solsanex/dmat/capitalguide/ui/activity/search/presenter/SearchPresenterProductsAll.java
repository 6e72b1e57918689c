/*
 * Runs a product search for the saved area and turns the response into a flat, grouped list of
 * venue, shop, space and product rows, shown through an inner list adapter. searchStart checks
 * connectivity and the saved area, cancels any earlier request, and runs the REST call on an IO
 * thread with results delivered on the main thread. mapResponseToAdapterItem builds one id map per
 * shop product and per space, splits maps that carry both, sorts them by venue, shop and name,
 * then walks the sorted list and adds a header row whenever the venue or shop changes. setView
 * must run first, since it creates the adapter and supplies the context that later steps use; row
 * clicks go to the presenter given through setSearchActivityPresenter.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.PlacementProducts;
import ae.solsanex.dmat.capitalguide.api.model.venues.ProductPlacements;
import ae.solsanex.dmat.capitalguide.api.model.venues.products.GlobalSearchProductModel;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.models.AdapterItem;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchView;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenterProductsAll implements IVenueSearchPresenter {

    List<ProductPlacements> listPlacements;
    /**
     * Receives the route requests made in onItemListClicked, so it must be set before any row is
     * clicked.
     */
    ISearchFacilityProductPresenter searchPresenter;
    VenueFacilityListAdapter venueFacilityListAdapter;
    private IVenueSearchView view;
    /**
     * Text of the last search started; searchStart compares against it so repeating the same text
     * sends no request, and it is set to null after a failed request so the same text can be
     * retried.
     */
    protected String searchText;

    /**
     * Current request, kept so a newer search can unsubscribe it and an older, slower response
     * cannot overwrite newer results.
     */
    Subscription subscribeSearch;

    @Override
    public void setView(IVenueSearchView view) {
        this.view = view;

        // The adapter is created here, so searchStart and onItemListClicked depend on setView
        // having run first.
        venueFacilityListAdapter = new VenueFacilityListAdapter();
        this.view.setAdapter(venueFacilityListAdapter);
        this.view.showNoData();
        // Starting from empty text means a first searchStart with empty text changes nothing and
        // returns false.
        searchText = "";
    }

    @Override
    public void loadData(Context context) {

    }

    @Override
    public void loadNextPage(Context context) {

    }

    @Override
    public boolean searchStart(String text) {
        // Ends true only when a new request was started; it stays false when offline, when no area
        // is saved, when the text matches the last search, or when the text is empty.
        boolean result = false;
        if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
            ConnectionUtil.showNoConnectionError(view.getContext());
        } else {

            String areaId = PreferencesManager.getLastSavedArea(view.getContext());
            if (TextUtils.isEmpty(areaId)) {
                view.showError(view.getContext().getString(R.string.no_defined_gps_position));
            } else if (searchText == null || !searchText.equals(text)) {
                searchText = text;
                if (subscribeSearch != null) {
                    // The earlier request is cancelled before a new one starts or the list is
                    // cleared.
                    subscribeSearch.unsubscribe();
                }
                if (TextUtils.isEmpty(searchText)) {
                    view.showNoData();
                } else {
                    // The request runs on an IO thread and results arrive on the main thread,
                    // where the adapter and view may be touched.
                    subscribeSearch = getObservabelSearch(searchText, areaId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(items -> {
                                        // The mapper returns null when nothing matched; both null
                                        // and empty lists show the empty state.
                                        if (items != null && items.size() > 0) {
                                            venueFacilityListAdapter.setItemObjects(items);
                                            venueFacilityListAdapter.notifyDataSetChanged();
                                            view.showList();
                                        } else {
                                            view.showNoData();
                                        }
                                    },
                                    throwable -> {
                                        searchText = null;
                                        view.showNoData();
                                        throwable.printStackTrace();
                                    });
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onItemListClicked(int position) {

        // Types follow the map keys of mapResponseToAdapterItem: types 3 and 5 both start a
        // product route, type 2 starts a shop route, and venue header rows (type 4) do nothing on
        // click.
        AdapterItem item = venueFacilityListAdapter.getItem(position);
        if (item.type == 3) {
            ProductObject productObject = new ProductObject(item.id, item.title, null, String.valueOf(item.mapPoint.venueId), String.valueOf(item.parentId));
            searchPresenter.startProductRoutBuild(item.mapPoint.venueId, item.parentId, productObject);
        } else if (item.type == 2) {
            FacilityObject facilityObject = new FacilityObject(item.id, item.title, null, item.parentId);
            searchPresenter.startFacilityRoutBuild(item.mapPoint.venueId, facilityObject);
        } else if (item.type == 5) {
            ProductObject productObject = new ProductObject(item.id, item.title, null, String.valueOf(item.mapPoint.venueId), String.valueOf(item.parentId));
            searchPresenter.startProductRoutBuild(item.mapPoint.venueId, item.parentId, productObject);
        }
    }

    @Override
    public void setSearchActivityPresenter(ISearchFacilityProductPresenter presenter) {
        searchPresenter = presenter;
    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @Override
    public String getSearchHintTitle() {
        return view.getContext().getString(R.string.search);
    }

    private Observable<List<AdapterItem>> getObservabelSearch(String stringToSearch, String areaId) {
        listPlacements = null;

        // The user token and saved area id are sent with the text, and each response is turned
        // into adapter rows by mapResponseToAdapterItem.
        return new RestClient().getApiService().getSearchProducts(PreferencesManager.getUserToken(view.getContext()), areaId, stringToSearch)
                .flatMap(params -> {
                    return mapResponseToAdapterItem(params);
                });
    }

    // Map keys: 2 - shop, 3 - product, 4 - venue, 5 - space
    private Observable<List<AdapterItem>> mapResponseToAdapterItem(GlobalSearchProductModel model) {

        List<Long> placementProductsLinkMap = new ArrayList<>();
        for (PlacementProducts placementProducts : model.getSpaceProducts()) {
            placementProductsLinkMap.add(placementProducts.getPlacementId());
        }

        // Two streams are merged: one map per product of each shop and one map per space, each
        // holding ids under the row-type keys listed above.
        return Observable.merge(
                //get shops
                Observable.from(model.getShops())
                        .map(facilityObject -> {
                            HashMap<Integer, Long> map = new HashMap<>();
                            map.put(2, Long.valueOf(facilityObject.getId()));
                            return map;
                        })
                        .map(map -> {
                            // Scans the shops again to add the shop's venue id under key 4; with
                            // repeated shop ids the last match wins.
                            for (GlobalSearchProductModel.ShopItem facilityObject : model.getShops()) {
                                if (Long.valueOf(facilityObject.getId()).equals(map.get(2))) {
                                    map.put(4, Long.valueOf(facilityObject.getMall_id()));
                                }
                            }
                            return map;
                        }).flatMap(map -> {
                            // Expands the shop into one map per listed product; a shop with no
                            // listed products contributes no map.
                            return getProductsByShopId(map, model);
                        }),
                //get spaces
                Observable.from(model.getPlacements())
                        .map(spaceItem -> {
                            // Space maps carry their shop id and space id; key 3 is absent.
                            Map<Integer, Long> itemMap = new HashMap<>();
                            itemMap.put(2, (long) spaceItem.getShopId());
                            itemMap.put(5, (long) spaceItem.getId());
                            return itemMap;
                        })
                        .map(itemTypeLongMap -> {
                            // Adds the venue id of the space's shop; the venue and shop sorts
                            // below read keys 4 and 2 from every map.
                            for (GlobalSearchProductModel.ShopItem facilityObject : model.getShops()) {
                                if (Long.valueOf(facilityObject.getId()).equals(itemTypeLongMap.get(2))) {
                                    itemTypeLongMap.put(4, Long.valueOf(facilityObject.getMall_id()));
                                }
                            }
                            return itemTypeLongMap;
                        }))

                .flatMap(map -> {
                    // A product placed in a space carries both keys 5 and 3, so it is split into a
                    // space map and a product map that sort and render separately. Example: {4:1,
                    // 2:10, 5:3, 3:7} becomes {4:1, 2:10, 5:3, 3:null} and {4:1, 2:10, 5:null,
                    // 3:7}.
                    if (map.get(5) != null && map.get(3) != null) {
                        List<Map<Integer, Long>> newMapList = new ArrayList<>();

                        Map<Integer, Long> map1 = new HashMap<>();
                        Map<Integer, Long> map2 = new HashMap<>();
                        for (Map.Entry<Integer, Long> entry : map.entrySet()) {
                            map1.put(entry.getKey(), entry.getValue());
                            map2.put(entry.getKey(), entry.getValue());
                        }
                        map1.put(3, null);
                        map2.put(5, null);

                        newMapList.add(map1);
                        newMapList.add(map2);
                        return Observable.from(newMapList);
                    } else {
                        return Observable.just(map);
                    }
                })
                .distinct()
                .sorted((oldMap, newMap) -> {
                    // Orders maps by the lowercased name of the space or product they point at; a
                    // failed lookup yields a placeholder with a blank name, and a pair matching no
                    // branch compares as equal.
                    Integer result = 0;
                    if (oldMap.get(5) != null && newMap.get(5) != null) {
                        result = getSpaceById(String.valueOf(oldMap.get(5)), model).getSpaceName().toLowerCase()
                                .compareTo(getSpaceById(String.valueOf(newMap.get(5)), model).getSpaceName().toLowerCase());
                    } else if (oldMap.get(5) != null && newMap.get(3) != null) {
                        result = getSpaceById(String.valueOf(oldMap.get(5)), model).getSpaceName().toLowerCase()
                                .compareTo(getProductById(String.valueOf(newMap.get(3)), model).getName().toLowerCase());
                    } else if (oldMap.get(3) != null && newMap.get(5) != null) {
                        result = getProductById(String.valueOf(oldMap.get(3)), model).getName().toLowerCase()
                                .compareTo(getSpaceById(String.valueOf(newMap.get(5)), model).getSpaceName().toLowerCase());
                    } else if (oldMap.get(3) != null && newMap.get(3) != null) {
                        result = getProductById(String.valueOf(oldMap.get(3)), model).getName().toLowerCase()
                                .compareTo(getProductById(String.valueOf(newMap.get(3)), model).getName().toLowerCase());
                    }
                    // RxJava's sort keeps equal elements in order, so the shop sort and then the
                    // venue sort give a final order by venue id, then shop id, then this name
                    // order. Example: product Bag and space Atrium in venue 1, shop 10, plus a
                    // product in venue 2, shop 5, come out as Atrium, Bag, then the venue 2
                    // product.
                    return result;
                })
                .sorted((oldMap, newMap) -> oldMap.get(2).compareTo(newMap.get(2)))
                .sorted((oldMap, newMap) -> oldMap.get(4).compareTo(newMap.get(4)))
                .toList()
                .map(listVenueMap -> {
                    // Builds id lookups, adds every row for the first map, then for each later map
                    // adds only the rows whose venue, shop or space differs from the previous map.
                    List<AdapterItem> itemList = new ArrayList<>();
                    if (listVenueMap != null && !listVenueMap.isEmpty()) {
                        HashMap<Long, GlobalSearchProductModel.ShopItem> facilityHashMap = new HashMap<>();
                        for (GlobalSearchProductModel.ShopItem facilityObject : model.getShops()) {
                            facilityHashMap.put(Long.valueOf(facilityObject.getId()), facilityObject);
                        }
                        HashMap<Long, GlobalSearchProductModel.ProductItem> productHashMap = new HashMap<>();
                        for (GlobalSearchProductModel.ProductItem productsObject : model.getProducts()) {
                            productHashMap.put(Long.valueOf(productsObject.getId()), productsObject);
                        }

                        HashMap<Long, GlobalSearchProductModel.SpaceItem> spaceHashMap = new HashMap<>();
                        for (GlobalSearchProductModel.SpaceItem spaceItem : model.getPlacements()) {
                            spaceHashMap.put((long) spaceItem.getId(), spaceItem);
                        }

                        Venue venue;


                        // Venue details come from the local database, not from the response.
                        venue = VenueDBSession.getVenueById(view.getContext(),
                                String.valueOf(listVenueMap.get(0).get(4)));
                        GlobalSearchProductModel.ShopItem facilityObject = facilityHashMap.get(listVenueMap.get(0).get(2));
                        GlobalSearchProductModel.SpaceItem spaceItem = spaceHashMap.get(listVenueMap.get(0).get(5));
                        // For a space map key 3 holds null, so this lookup finds nothing and no
                        // product row is added.
                        GlobalSearchProductModel.ProductItem productObject = productHashMap.get(listVenueMap.get(0).get(3));
                        AdapterItem adapterItem = new AdapterItem(String.valueOf(venue.getId()), venue.getName(), 4, venue.getId(), venue.getId());
                        // Coordinates are kept for the distance that getView shows on venue rows.
                        adapterItem.latlang = new LatLng(Double.valueOf(venue.getLatitude()), Double.valueOf(venue.getLongitude()));

                        itemList.add(adapterItem);
                        itemList.add(new AdapterItem(String.valueOf(facilityObject.getId()), facilityObject.getName(), 2, venue.getId(), venue.getId()));
                        // Spaces are listed only when their trimmed name contains the trimmed
                        // search text, ignoring case: searching shoe keeps Shoe Corner and drops
                        // Hall B.
                        if (spaceItem != null && spaceItem.getSpaceName() != null && spaceItem.getSpaceName().toLowerCase().trim().contains(searchText.toLowerCase().trim())) {
                            itemList.add(new AdapterItem(String.valueOf(spaceItem.getId()), spaceItem.getSpaceName(), 5, venue.getId(), Long.valueOf(facilityObject.getId())));
                        }
                        if (productObject != null) {
                            // The product row's parent is the space when one was found, otherwise
                            // the shop.
                            itemList.add(new AdapterItem(String.valueOf(productObject.getId()), productObject.getName(), 3, venue.getId(), spaceItem != null ? spaceItem.getId() : Long.valueOf(facilityObject.getId())));
                        }


                        for (int i = 1; i < listVenueMap.size(); i++) {
                            Map<Integer, Long> oldMap = listVenueMap.get(i - 1);
                            Map<Integer, Long> newMap = listVenueMap.get(i);
                            // A venue header is added only when the venue id changes, and venue is
                            // updated so the rows after it carry the new venue id.
                            if (!newMap.get(4).equals(oldMap.get(4))) {
                                venue = VenueDBSession.getVenueById(view.getContext(),
                                        String.valueOf(newMap.get(4)));
                                AdapterItem venueAdapter = new AdapterItem(String.valueOf(venue.getId()), venue.getName(), 4, venue.getId(), venue.getId());
                                venueAdapter.latlang = new LatLng(Double.valueOf(venue.getLatitude()), Double.valueOf(venue.getLongitude()));
                                itemList.add(venueAdapter);
                            }
                            // facilityObject keeps the last shop looked up, so later maps in the
                            // same shop reuse it for their parent ids.
                            if (!newMap.get(2).equals(oldMap.get(2))) {
                                facilityObject = facilityHashMap.get(newMap.get(2));
                                itemList.add(new AdapterItem(String.valueOf(facilityObject.getId()), facilityObject.getName(), 2, venue.getId(), venue.getId()));
                            }
                            // Product maps have no space id and skip this; a space repeated in
                            // consecutive maps gets only one row.
                            if (newMap.get(5) != null && !newMap.get(5).equals(oldMap.get(5))) {
                                spaceItem = spaceHashMap.get(newMap.get(5));
                                if (spaceItem != null && spaceItem.getSpaceName() != null && spaceItem.getSpaceName().toLowerCase().trim().contains(searchText.toLowerCase().trim())) {
                                    itemList.add(new AdapterItem(String.valueOf(spaceItem.getId()), spaceItem.getSpaceName(), 5, venue.getId(), Long.valueOf(facilityObject.getId())));
                                }
                            }
                            productObject = productHashMap.get(newMap.get(3));
                            if (productObject != null) {
                                // In this loop the product row's parent is the current shop id,
                                // even when the product came from a space.
                                itemList.add(new AdapterItem(String.valueOf(productObject.getId()), productObject.getName(), 3, venue.getId(), Long.valueOf(facilityObject.getId())));
                            }
                        }
                    } else {
                        // Null rather than an empty list; the subscriber in searchStart treats
                        // both as no results.
                        itemList = null;
                    }
                    return itemList;
                });
    }

    /**
     * Linear search by string id; a miss returns a new placeholder item, so the comparator can
     * read a name without a null check.
     */
    private GlobalSearchProductModel.ProductItem getProductById(String productId, GlobalSearchProductModel model) {
        for (GlobalSearchProductModel.ProductItem productObject : model.getProducts()) {
            if (productId.equals(productObject.getId())){
                Log.e("TAG", "getProductById: ---> " + productObject.getId() );
                return productObject;
            }
        }
        return (new GlobalSearchProductModel()).new ProductItem("","");
    }

    private GlobalSearchProductModel.SpaceItem getSpaceById(String spaceId, GlobalSearchProductModel model) {

        for (GlobalSearchProductModel.SpaceItem spaceItem : model.getPlacements()) {
            // The string id is parsed back to an int and compared with the item's id.
            if (spaceItem.getId() == Integer.valueOf(spaceId)) {
                // A missing name is replaced on the model item itself so the comparator can
                // lowercase it; the change remains for the list-building step.
                if (TextUtils.isEmpty(spaceItem.getSpaceName()))
                    spaceItem.setSpaceName("");
                return spaceItem;
            }
        }
        return (new GlobalSearchProductModel()).new SpaceItem(-1,-1,"");
    }

    /**
     * Emits one map per product id listed for the given shop, copying its shop and venue ids; key
     * 5 holds the product's placement, or null when it is in no placement.
     */
    private Observable<Map<Integer, Long>> getProductsByShopId(Map<Integer, Long> map, GlobalSearchProductModel model) {

        // Rebuilt on every call, mapping product id to placement id; a product listed in several
        // placements keeps only the last one read.
        Map<Long,Long> placementProductsLinkMap = new TreeMap<>();

        for (PlacementProducts placementProducts : model.getSpaceProducts()) {
            for (Long productId : placementProducts.getProductsIds()) {
                placementProductsLinkMap.put(productId, placementProducts.getPlacementId());
            }
        }

        return Observable.from(model.getShopProducts())
                .filter(facilityProducts -> facilityProducts.getShopId().equals(map.get(2)))
                .flatMap(facilityProducts -> Observable.from(facilityProducts.getProductsIds()))
                .map(productId -> {
                    Map<Integer, Long> objectMap = new HashMap<>();
                    objectMap.put(5, placementProductsLinkMap.get(productId));
                    objectMap.put(2, map.get(2));
                    objectMap.put(4, map.get(4));
                    objectMap.put(3, productId);
                    return objectMap;
                });
    }

    /**
     * Shows the flat row list built by mapResponseToAdapterItem, choosing which widgets to show by
     * row type.
     */
    protected class VenueFacilityListAdapter extends BaseAdapter {

        List<AdapterItem> items;

        public void setItemObjects(List<AdapterItem> list) {
            // The caller must notify the adapter afterwards, as searchStart does.
            if (items != null) {
                items.clear();
            }
            items = list;
        }

        public void clear() {
            // Replaces the rows without notifying the list.
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // No rows until the first search that returns results.
            return items != null ? items.size() : 0;
        }

        @Override
        public AdapterItem getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = createVenueListView(parent);
            }
            VenueViewHolder holder = (VenueViewHolder) convertView.getTag(R.id.view_holder_id);
            // Every widget is hidden first, because a recycled row may still show the widgets of
            // another row type.
            holder.textViewVenueName.setVisibility(View.GONE);
            holder.textViewDistanceName.setVisibility(View.GONE);
            holder.textViewFacilityName.setVisibility(View.GONE);
            holder.textViewProductName.setVisibility(View.GONE);
            holder.textViewSpacesName.setVisibility(View.GONE);
            holder.arrowNextImage.setVisibility(View.GONE);
            holder.arrowSpaceNextImage.setVisibility(View.GONE);
            AdapterItem item = items.get(position);
            switch (item.type) {
                case 4:
                    holder.textViewVenueName.setText(item.title);
                    holder.textViewVenueName.setVisibility(View.VISIBLE);
                    // A saved latitude of -200 means no last position, and the distance is then
                    // hidden.
                    if (PreferencesManager.getLastLatitude(view.getContext()) == PreferencesManager.UNDEFINED_LOCATION_GPS || item.latlang == null) {
                        holder.textViewDistanceName.setVisibility(View.GONE);
                    } else {
                        // The distance is computed once and cached on the item, with 0 meaning not
                        // yet computed; view here is the presenter's search view, used for its
                        // context.
                        if (item.distance == 0) {
                            item.distance = MathUtil.distanceInM(PreferencesManager.getLastLatitude(view.getContext()),
                                    PreferencesManager.getLastLongitude(view.getContext()),
                                    item.latlang.latitude,
                                    item.latlang.longitude);
                        }
                        holder.textViewDistanceName.setVisibility(View.VISIBLE);
                        // Under 100 m the text stays 0.1 km; otherwise metres are divided by 1000
                        // and shown with one decimal and a US decimal point, so 2360 m gives 2.4
                        // km and 480 m gives 0.5 km.
                        String distanceStr = "0.1 km";
                        if (item.distance >= 1*100) {
                            distanceStr = String.format(Locale.US, "%.1f km", item.distance/ 1000);
                        }
                        holder.textViewDistanceName.setText(distanceStr);
                    }
                    break;
                // Product and space rows show a forward arrow each, while shop rows show none.
                case 3:
                    holder.textViewProductName.setText(item.title);
                    holder.textViewProductName.setVisibility(View.VISIBLE);
                    holder.arrowNextImage.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.textViewFacilityName.setText(item.title);
                    holder.textViewFacilityName.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.textViewSpacesName.setText(item.title);
                    holder.textViewSpacesName.setVisibility(View.VISIBLE);
                    holder.arrowSpaceNextImage.setVisibility(View.VISIBLE);
                    break;
            }
            return convertView;
        }
    }

    @NonNull
    private View createVenueListView(ViewGroup parent) {
        VenueViewHolder holder = new VenueViewHolder();
        // Inflated without a parent; the holder is stored under view_holder_id so getView can read
        // it back.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_venue_product_list, null, false);
        holder.textViewVenueName = item.findViewById(R.id.item_venue_text);
        holder.textViewDistanceName = item.findViewById(R.id.item_venue_distance);
        holder.textViewProductName = item.findViewById(R.id.item_product_text);
        holder.textViewSpacesName = item.findViewById(R.id.item_spaces_text);
        holder.textViewFacilityName = item.findViewById(R.id.item_facility_text);
        holder.arrowNextImage = item.findViewById(R.id.item_shop_next_arrow);
        holder.arrowSpaceNextImage = item.findViewById(R.id.item_space_next_arrow);
        item.setTag(R.id.view_holder_id, holder);
        return item;
    }

    /**
     * Holds a row's widgets so recycled rows skip repeated findViewById lookups.
     */
    private class VenueViewHolder {
        TextView textViewVenueName;
        TextView textViewDistanceName;
        TextView textViewProductName;
        TextView textViewSpacesName;
        TextView textViewFacilityName;
        ImageView arrowNextImage;
        ImageView arrowSpaceNextImage;
    }
}
