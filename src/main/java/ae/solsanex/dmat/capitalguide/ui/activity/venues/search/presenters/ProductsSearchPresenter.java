/*
 * Runs a product and space search inside the venue currently selected in preferences and shows the
 * results as a grouped list. setView must come first: it builds the adapter and the
 * VenueSearchUsecase and starts the first load, and every other method relies on the view, adapter
 * and usecase it sets. Each ProductSearchModel emitted by startSearch or loadNext is flattened by
 * mapModelToAdapterItem, with help from productBranch and spaceBranch, into key maps for type,
 * category, shop, product and space. These are sorted and turned into header and leaf AdapterItems
 * that replace the adapter's list. Tapping a product or space row opens the indoor map routed to
 * it or, when map viewing is not available for that venue, offers to open the venue's details.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.search.CategoryItem;
import ae.solsanex.dmat.capitalguide.domain.search.ProductSearchModel;
import ae.solsanex.dmat.capitalguide.domain.search.TypeItem;
import ae.solsanex.dmat.capitalguide.domain.search.VenueSearchUsecase;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds one search at a time: starting a search or loading a page first cancels the matching
 * pending subscription and then subscribes again.
 */
public class ProductsSearchPresenter implements IVenueSearchPresenter {

    /**
     * Supplies the Context for every string, preference and database lookup, so it must be set
     * through setView before any other method runs.
     */
    private IVenueSearchView view;

    /**
     * Query typed by the user. It stays null until searchStart stores one, so the first load from
     * setView searches with null. mapModelToAdapterItem also reads it to drop space and product
     * rows whose names do not contain it.
     */
    protected String searchText;
    /**
     * Built in setView for the venue id stored in preferences at that moment; selecting another
     * venue later does not rebind it.
     */
    private VenueSearchUsecase usecase;

    /**
     * Pending next-page load. It is cancelled before another page is requested and before a new
     * search, so an older page cannot overwrite a newer list.
     */
    private Subscription subscriptionLoadNextSearch;
    /**
     * Pending first-page search, cancelled when a new search starts so that only the latest query
     * fills the adapter.
     */
    private Subscription subscriptionSearch;
    /**
     * Holds the flat list of header and leaf rows; each mapped result replaces its contents rather
     * than appending to them.
     */
    private ProductsFacilityListAdapter adapter;

    @Override
    public void setView(IVenueSearchView view) {
        this.view = view;

        adapter = new ProductsFacilityListAdapter();
        this.view.setAdapter(adapter);
        // The venue id is read from preferences once here, while mapModelToAdapterItem reads the
        // same preference again for each result to tag its rows.
        this.usecase = new VenueSearchUsecase(PreferencesManager.getCurrentSelectedVenueId(view.getContext()), view.getContext());
        // Started last because loadData subscribes to the usecase created above and writes its
        // results into the adapter.
        loadData(view.getContext());
    }

    @Override
    public void setSearchActivityPresenter(ISearchFacilityProductPresenter searchActivityPresenter) {

    }

    @Override
    public void loadData(final Context context) {
        // Shows the wait message, then restarts the search with the stored text, which is still
        // null when called from setView.
        view.showProgressWithText(view.getContext().getString(R.string.loading_wait));
        getNextProductsFacilityPage(searchText);
    }

    @Override
    public void loadNextPage(Context context) {
        // Does nothing when the usecase reports no more data to load.
        if (usecase.hasDataToLoad()) {
            // Cancels an earlier next-page load so only the newest page reaches the adapter. The
            // mapped page replaces the adapter's items, and on error the list is shown as it
            // stands.
            if (subscriptionLoadNextSearch != null && !subscriptionLoadNextSearch.isUnsubscribed()) {
                subscriptionLoadNextSearch.unsubscribe();
            }

            subscriptionLoadNextSearch = usecase.loadNext()
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(this::mapModelToAdapterItem)
                    .subscribe(this::updateAdaptersItem, throwable -> {
                        throwable.printStackTrace();
                        view.showList();
                    });
            // The progress view is hidden as soon as the subscription is set up, not when the page
            // arrives.
            view.hideProgressView();
        }
    }

    /**
     * Replaces the adapter list with the mapped rows and switches between list and empty state by
     * the new count. An empty model yields an empty list here and so shows the no-data view.
     */
    private void updateAdaptersItem(List<AdapterItem> items) {
        adapter.setItemObjects(items);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            view.showList();
        } else {
            view.showNoData();
        }
    }

    /**
     * Returns false and does nothing when the new text equals the stored non-null text, e.g.
     * stored "tea" and new "tea". Any other text, including null while nothing is stored, is
     * stored, clears the list and starts a fresh search, and the method returns true.
     */
    @Override
    public boolean searchStart(String searchText) {
        boolean hasChanges = true;

        if(this.searchText != null && this.searchText.equals(searchText)) {
            hasChanges = false;
        } else {
            this.searchText = searchText;
            view.showProgressWithText(view.getContext().getString(R.string.loading_wait));
            // Emptied before searching so that rows from the previous query do not stay visible
            // while the new one runs.
            adapter.clear();
            adapter.notifyDataSetChanged();
            getNextProductsFacilityPage(searchText);
        }

        return hasChanges;
    }

    @Override
    public void onItemListClicked(int position) {
        AdapterItem item = (AdapterItem) adapter.getItem(position);

        // 3 = product, 5 = space
        if (item.type == 3 || item.type == 5) {
            // The row's parentId is read as the shop id. It finds the facility, whose floor
            // supplies the level that the map route needs.
            ProductObject productObject = new ProductObject(item.id, item.title, null, null, String.valueOf(item.parentId));
            FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(view.getContext(), String.valueOf(productObject.getShopId()));
            int level = FloorDBSession.getFloorData(view.getContext(), facilityObject.getFloorId()).getLevel();
            Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(item.mapPoint.venueId));

            productObject.level = level;

            // The map opens only when the subscription allows map viewing for the row's venue;
            // otherwise the dialog below explains the limit.
            if (SubscriptionUtil.checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypeViewMap, String.valueOf(item.mapPoint.venueId))) {
                PointRouteObject<ProductObject> endPointRouteObject = SearchPresenter.buildPointRouteObjectProduct(venue, productObject);

                // True only when the target has an indoor point and the venue where the user is
                // located indoors, per preferences, is the target's own venue.
                boolean isRouteFromCurrentPosition = endPointRouteObject.indoorPoint != null && PreferencesManager.getIndoorLocationVenue(view.getContext()) == endPointRouteObject.indoorPoint.venueId;

                AppRouter.openIndoorMapScreen(view.getContext(), null, endPointRouteObject, false, isRouteFromCurrentPosition);
            } else {
                Venue venueItem = VenueDBSession.getVenueById(view.getContext(), String.valueOf(item.mapPoint.venueId));
                // The cast requires the view's context to be an Activity. The first button stores
                // the row's venue as the selected venue and opens VenueActivity; the second only
                // closes the dialog.
                DialogUtil.showYesNoAlert((Activity) view.getContext(),
                        view.getContext().getString(R.string.info),
                        view.getContext().getString(R.string.map_limited_for_venue_message, venueItem.getName()),
                        view.getContext().getString(R.string.venue_details),
                        view.getContext().getString(android.R.string.ok),
                        (dialog, which) -> {
                            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(item.mapPoint.venueId));
                            VenueActivity.startActivity(view.getContext());
                        },
                        (dialog, which) ->
                                dialog.dismiss());
            }
        }
    }

    @Override
    public String getSearchText() {
        return this.searchText;
    }

    @Override
    public String getSearchHintTitle() {
        return view.getContext().getString(R.string.products_search_hint);
    }

    /**
     * Starts a first-page search for the given text. Both pending subscriptions are cancelled
     * first, so neither an earlier next page nor an earlier search can replace the new results.
     */
    protected void getNextProductsFacilityPage(String searchText) {
        if(subscriptionLoadNextSearch != null && !subscriptionLoadNextSearch.isUnsubscribed()) {
            subscriptionLoadNextSearch.unsubscribe();
        }

        if (subscriptionSearch != null && !subscriptionSearch.isUnsubscribed()) {
            subscriptionSearch.unsubscribe();
        }
        subscriptionSearch = usecase.startSearch(searchText)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::mapModelToAdapterItem)
                .subscribe(this::updateAdaptersItem, throwable -> {
                    throwable.printStackTrace();
                    // On error, the choice between list and no-data view depends on rows the
                    // adapter already holds; after searchStart has cleared it, a failed search
                    // shows the no-data view.
                    if (adapter.getCount() > 0) view.showList();
                    else view.showNoData();
                    view.hideProgressView();
                });
        view.hideProgressView();
    }

    // Map keys and adapter item types: 0 = type, 1 = category, 2 = shop, 3 = product, 5 = space.
    private Observable<List<AdapterItem>> mapModelToAdapterItem(ProductSearchModel searchModel) {
        // Turns one search model into the flat row list. It emits an empty list when the model or
        // its types map is null or empty. Otherwise the returned observable emits one list of
        // header rows (type, category, shop), each followed by the space and product rows under
        // it.
        Observable<List<AdapterItem>> adapterItemObservable;
        List<AdapterItem> result = new ArrayList<AdapterItem>();
        // Every row carries the selected venue id; Long.valueOf throws NumberFormatException when
        // the stored id is not numeric.
        long venueId = Long.valueOf(PreferencesManager.getCurrentSelectedVenueId(view.getContext()));

        if (searchModel != null && searchModel.getTypesMap() != null && !searchModel.getTypesMap().isEmpty()) {
            // Builds key maps level by level. Each type becomes {0: type}, each category listed
            // for it becomes {0, 1}, and each shop whose type and category sets contain both
            // becomes {0, 1, 2}. A type with no category list yields an empty map, whose missing
            // keys are looked up as null. Each shop triple is then expanded by productBranch and
            // spaceBranch, and only maps holding a product or a space survive, which drops the
            // empty maps both steps can produce.
            Observable typesTree = Observable.from(
                    searchModel.getTypesMap().values()
            ).subscribeOn(Schedulers.trampoline())
                    .map(item -> {
                        Map<Integer, Long> tempItem = new HashMap<Integer, Long>();
                        tempItem.put(0, item.getId());

                        return tempItem;
                    }).flatMap(item ->
                            searchModel.getTypeCategoriesMap().get(item.get(0)) != null ?
                            Observable.from(searchModel.getTypeCategoriesMap().get(item.get(0))).map(item1 -> {
                                Map<Integer, Long> tempItem = new HashMap<Integer, Long>();
                                long temp = item.get(0);
                                tempItem.put(0, temp);
                                tempItem.put(1, item1);

                                return tempItem;
                            }) : Observable.just(new HashMap<Integer, Long>())
                    ).flatMap(item ->
                                Observable.from(searchModel.getShops().values())
                                        .subscribeOn(Schedulers.trampoline())
                                        .filter(shop -> searchModel.getShopTypes().get(Long.valueOf(shop.getId())) != null && searchModel.getShopTypes().get(Long.valueOf(shop.getId())).contains(item.get(0)))
                                        .filter(shop -> searchModel.getShopCategories().get(Long.valueOf(shop.getId())) != null && searchModel.getShopCategories().get(Long.valueOf(shop.getId())).contains(item.get(1)))
                                        .map(shop -> {
                                            Map<Integer, Long> tempItem = new HashMap<Integer, Long>();
                                            tempItem.put(0, item.get(0));
                                            tempItem.put(1, item.get(1));
                                            tempItem.put(2, Long.valueOf(shop.getId()));

                                            return tempItem;
                                        })
                    ).flatMap(item ->
                                    Observable.merge(
                                            productBranch(item, searchModel),
                                            spaceBranch(item, searchModel)
                                    ).subscribeOn(Schedulers.trampoline())
                            ).filter(item ->
                                     item.get(3) !=  null ||
                                    item.get(5) != null
                            ).flatMap(item -> {
                                     Observable<Map<Integer, Long>> result1 =null;

                                     // A product placed in a space carries both keys 5 and 3. It
                                     // is split into a space copy and a product copy, e.g.
                                     // {0:t,1:c,2:s,3:p,5:x} becomes {..,3:null,5:x} and
                                     // {..,3:p,5:null}. The removed key stays present with a null
                                     // value: get treats it as absent, but distinct still compares
                                     // it as a key.
                                     if (item.get(5) != null  && item.get(3) != null) {
                                        ArrayList<Map<Integer, Long>> itemList = new ArrayList<>();

                                        Map<Integer,Long> productItem = new HashMap<Integer,Long>();
                                        Map<Integer,Long> spaceItem = new HashMap<Integer,Long>();
                                        for (Map.Entry<Integer, Long> entry : item.entrySet()) {
                                            productItem.put(entry.getKey(), entry.getValue());
                                            spaceItem.put(entry.getKey(), entry.getValue());
                                        }
                                        productItem.put(5, null);
                                        spaceItem.put(3, null);
                                        itemList.add(spaceItem);
                                        itemList.add(productItem);

                                        result1 = Observable.from(itemList);
                                    } else {
                                        result1 = Observable.just(item);
                                    }

                                    return result1;
                            }).distinct().sorted((e1, e2) ->
                                    e1.get(5) !=  null && e2.get(5) != null ?
                                        searchModel.getPlacements().get(e1.get(5)).getSpaceName().toLowerCase()
                                            .compareTo(searchModel.getPlacements().get(e2.get(5)).getSpaceName().toLowerCase()) :
                                    (e1.get(5) !=  null && e2.get(3) != null ?
                                        searchModel.getPlacements().get(e1.get(5)).getSpaceName().toLowerCase()
                                            .compareTo(searchModel.getProductsMap().get(e2.get(3)).getName().toLowerCase()) :
                                    (e1.get(3) !=  null && e2.get(5) != null ?
                                        searchModel.getProductsMap().get(e1.get(3)).getName().toLowerCase()
                                            .compareTo(searchModel.getPlacements().get(e2.get(5)).getSpaceName().toLowerCase()) :
                                     (e1.get(3) != null && e2.get(3) != null ?
                                        searchModel.getProductsMap().get(e1.get(3)).getName().toLowerCase()
                                            .compareTo(searchModel.getProductsMap().get(e2.get(3)).getName().toLowerCase()) : new Integer(0)
                                    )))

                            ).sorted((e1, e2) -> searchModel.getShops().get(e1.get(2)).getName().toLowerCase()
                                    .compareTo(searchModel.getShops().get(e2.get(2)).getName().toLowerCase())
                            ).sorted((e1, e2) -> searchModel.getCategoryItemHashMap().get(e1.get(1)).getName().toLowerCase()
                                    .compareTo(searchModel.getCategoryItemHashMap().get(e2.get(1)).getName().toLowerCase())
                            ).sorted((e1, e2) -> searchModel.getTypesMap().get(e1.get(0)).getName().toLowerCase()
                                    .compareTo(searchModel.getTypesMap().get(e2.get(0)).getName().toLowerCase())
                            ).toList().map(items -> {
                                // Rows arrive here after four sorts: by leaf name (space or
                                // product, lower case, 0 when a side has neither), then by shop,
                                // category and type name. Each sort orders the whole stream as one
                                // list with a stable sort, so the last sort dominates and earlier
                                // sorts break ties. Rows therefore end up ordered by type,
                                // category, shop and leaf. For example, pear at shop A and apple
                                // at shop B, under one type and category, end up as pear, then
                                // apple.
                                List<AdapterItem> result1 = new ArrayList<>();
                                if (items != null && !items.isEmpty()) {
                                    TypeItem type;
                                    CategoryItem category;
                                    ProductSearchModel.ShopItem shop;
                                    ProductSearchModel.SpaceItem space;
                                    ProductSearchModel.ProductItem product;

                                    // Repeats the emptiness filter, so entry 0 of filtered is the
                                    // first sorted row and seeds the first headers and leaves.
                                    ArrayList<Map<Integer, Long>> filtered = new ArrayList<>();
                                    for (Map<Integer, Long> item: items) {
                                        if (!item.isEmpty()) {
                                            filtered.add(item);
                                        }
                                    }

                                    // Resolves the first row's ids to model objects; the checks
                                    // below treat a null space or product as that leaf being
                                    // absent.
                                    type = searchModel.getTypesMap().get(filtered.get(0).get(0));
                                    category = searchModel.getCategoryItemHashMap().get(filtered.get(0).get(1));
                                    shop = searchModel.getShops().get(filtered.get(0).get(2));
                                    space = searchModel.getPlacements().get(filtered.get(0).get(5));
                                    product = searchModel.getProducts().get(filtered.get(0).get(3));

                                    if (space != null && !TextUtils.isEmpty(space.getSpaceName()) ||
                                            product != null ||
                                            (filtered.size() > 1 &&
                                                    filtered.get(1).get(0).equals(filtered.get(0).get(0)) &&
                                                    filtered.get(1).get(1).equals(filtered.get(0).get(1)) &&
                                                    filtered.get(1).get(2).equals(filtered.get(0).get(2)))) {
                                        // Headers for the first row are added only when that row
                                        // will show a named space or a product, or when the next
                                        // row belongs to the same shop. Header rows use the venue
                                        // id as their parent.
                                        result1.add(new AdapterItem(String.valueOf(type.getId()), type.getName(), 0, venueId, venueId));
                                        result1.add(new AdapterItem(String.valueOf(category.getId()), category.getName(), 1, venueId, venueId));
                                        result1.add(new AdapterItem(String.valueOf(shop.getId()), shop.getName(), 2, venueId, venueId));
                                    }

                                    // When search text is set, it is matched case-insensitively as
                                    // a substring, e.g. "cof" keeps "Coffee Corner". With no text,
                                    // only named spaces are listed. The product below follows the
                                    // same rule, with the space id as parent when a space was
                                    // found and the shop id otherwise.
                                    if (space != null) {
                                        if (!TextUtils.isEmpty(searchText)) {
                                            if (space.getSpaceName() != null && space.getSpaceName().toLowerCase().contains(searchText.toLowerCase())) {
                                                result1.add(new AdapterItem(String.valueOf(space.getId()), space.getSpaceName(), 5, venueId, Long.valueOf(shop.getId())));
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(space.getSpaceName())) {
                                                result1.add(new AdapterItem(String.valueOf(space.getId()), space.getSpaceName(), 5, venueId, Long.valueOf(shop.getId())));
                                            }
                                        }
                                    }

                                    if (product != null) {
                                        if (!TextUtils.isEmpty(searchText)) {
                                            if (product.getName() != null && product.getName().toLowerCase().contains(searchText.toLowerCase())) {
                                                result1.add(new AdapterItem(String.valueOf(product.getId()), product.getName(), 3, venueId,
                                                        space != null ? space.getId() : Long.valueOf(shop.getId())));
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(product.getName())) {
                                                result1.add(new AdapterItem(String.valueOf(product.getId()), product.getName(), 3, venueId,
                                                        space != null ? space.getId() : Long.valueOf(shop.getId())));
                                            }
                                        }
                                    }

                                    // Each later row is compared with the row before it. A header
                                    // is emitted for the level that changed and every level below
                                    // it, so consecutive rows of one shop share one set of
                                    // headers. For example, rows (T,C,S,P1), (T,C,S,P2) and
                                    // (T,C2,S,X) give T, C, S, P1, P2, C2, S, X. Headers are added
                                    // whether or not the leaf passes the text filter.
                                    for (int i = 1; i < filtered.size(); i++) {
                                        Map<Integer, Long> lastItem = filtered.get(i - 1);
                                        Map<Integer, Long> item = filtered.get(i);
                                        if (!item.get(0).equals(lastItem.get(0))) {
                                            type = searchModel.getTypesMap().get(item.get(0));

                                            result1.add(new AdapterItem(String.valueOf(type.getId()), type.getName(), 0, venueId, venueId));
                                        }
                                        if (!item.get(1).equals(lastItem.get(1)) ||
                                                !item.get(0).equals(lastItem.get(0))) {
                                            category = searchModel.getCategoryItemHashMap().get(item.get(1));

                                            result1.add(new AdapterItem(String.valueOf(category.getId()), category.getName(), 1, venueId, Long.valueOf(shop.getId())));
                                        }
                                        if (!item.get(2).equals(lastItem.get(2)) ||
                                                !item.get(1).equals(lastItem.get(1)) ||
                                                !item.get(0).equals(lastItem.get(0))) {
                                            shop = searchModel.getShops().get(item.get(2));

                                            result1.add(new AdapterItem(String.valueOf(shop.getId()), shop.getName(), 2, venueId, venueId));
                                        }
                                        // A space row is added only when the space id differs from
                                        // the previous row's or a higher level changed. A space
                                        // repeated in adjacent rows, as from spaceBranch and the
                                        // split product copy, is therefore listed once.
                                        if (item.get(5) != null && (
                                                    !item.get(5).equals(lastItem.get(5)) ||
                                                    !item.get(2).equals(lastItem.get(2)) ||
                                                    !item.get(1).equals(lastItem.get(1)) ||
                                                    !item.get(0).equals(lastItem.get(0)))) {
                                            space = searchModel.getPlacements().get(item.get(5));
                                            if (space != null) {
                                                // This branch runs only when searchText is null. An
                                                // empty string goes to the else branch, where
                                                // contains("") matches every non-null name, so the
                                                // result differs only in that empty names are kept.
                                                if (searchText == null && TextUtils.isEmpty(searchText)) {
                                                    if (!TextUtils.isEmpty(space.getSpaceName())) {
                                                        result1.add(new AdapterItem(String.valueOf(space.getId()), space.getSpaceName(), 5, venueId, Long.valueOf(shop.getId())));
                                                    }
                                                } else {
                                                    if (space.getSpaceName() != null && space.getSpaceName().toLowerCase().contains(searchText.toLowerCase())) {
                                                        result1.add(new AdapterItem(String.valueOf(space.getId()), space.getSpaceName(), 5, venueId, Long.valueOf(shop.getId())));
                                                    }
                                                }
                                            }
                                        }

                                        // Products get no change check: every row carrying a
                                        // product adds a product row, with the current shop as its
                                        // parent.
                                        product = searchModel.getProducts().get(item.get(3));
                                        if (product != null) {
                                            if (searchText == null && TextUtils.isEmpty(searchText)) {
                                                if (!TextUtils.isEmpty(product.getName())) {
                                                    result1.add(new AdapterItem(String.valueOf(product.getId()), product.getName(), 3, venueId, Long.valueOf(shop.getId())));
                                                }
                                            } else {
                                                if (product.getName() != null && product.getName().toLowerCase().contains(searchText.toLowerCase())) {
                                                    result1.add(new AdapterItem(String.valueOf(product.getId()), product.getName(), 3, venueId, Long.valueOf(shop.getId())));
                                                }
                                            }
                                        }

                                    }

                                }

                                return result1;
                    });

            adapterItemObservable = typesTree;
        } else {
            // An empty model hides the progress view here and yields an empty list, which
            // updateAdaptersItem turns into the no-data view.
            view.hideProgressView();
            adapterItemObservable = Observable.just(result);
        }

        return adapterItemObservable;
    }

    /**
     * Emits {0, 1, 2, 5} for each placement that belongs to the triple's shop and whose type and
     * category sets contain the triple's type and category. It emits nothing when no placement
     * matches.
     */
    private Observable<Map<Integer, Long>> spaceBranch(Map<Integer, Long> item, ProductSearchModel searchModel) {
        return Observable.from(searchModel.getPlacements().values())
                .subscribeOn(Schedulers.trampoline())
                .filter(space -> item.get(2).equals(space.getShopId()))
                .filter(space -> searchModel.getSpaceTypes().get(space.getId()) != null && searchModel.getSpaceTypes().get(space.getId()).contains(item.get(0)))
                .filter(space -> searchModel.getSpaceCategories().get(space.getId()) != null && searchModel.getSpaceCategories().get(space.getId()).contains(item.get(1)))
                .map(space -> {
                    Map<Integer, Long> tempItem = new HashMap<Integer, Long>();
                    tempItem.put(0, item.get(0));
                    tempItem.put(1, item.get(1));
                    tempItem.put(2, item.get(2));
                    tempItem.put(5, space.getId());

                    return tempItem;
                });
    }

    /**
     * Emits {0, 1, 2, 3} for each product of the triple's shop whose type and category sets
     * contain the triple's. When the shop has no product list, it emits one empty map, which the
     * caller's filter on keys 3 and 5 discards.
     */
    private Observable<Map<Integer, Long>> productBranch(Map<Integer, Long> item, ProductSearchModel searchModel) {
        Observable<Map<Integer, Long>> result;
        if (searchModel.getShopProductsMap().get(item.get(2)) != null) {
            result = Observable.from(searchModel.getShopProductsMap().get(item.get(2)))
                    .subscribeOn(Schedulers.trampoline())
                    .filter(productId -> searchModel.getProductTypes().get(productId) != null && searchModel.getProductTypes().get(productId).contains(item.get(0)))
                    .filter(productId -> searchModel.getProductCategories().get(productId) != null && searchModel.getProductCategories().get(productId).contains(item.get(1)))
                    .map(productId -> {
                        Map<Integer, Long> tempItem = new HashMap<Integer, Long>();
                        tempItem.put(0, item.get(0));
                        tempItem.put(1, item.get(1));
                        tempItem.put(2, item.get(2));
                        tempItem.put(3, productId);

                        return tempItem;
                    }).flatMap(item1 ->
                            searchModel.getProductSpaces().get(item1.get(3)) == null ? Observable.just(item1) :
                            Observable.from(searchModel.getProductSpaces().get(item1.get(3)))
                            .filter(spaceId -> searchModel.getPlacements().get(spaceId) != null &&
                                    item1.get(2).equals(searchModel.getPlacements().get(spaceId).getShopId()) &&
                                    searchModel.getSpaceTypes().get(spaceId) != null && searchModel.getSpaceTypes().get(spaceId).contains(item.get(0)) &&
                                    searchModel.getSpaceCategories().get(spaceId) != null && searchModel.getSpaceCategories().get(spaceId).contains(item.get(1)))
                            .toList().map(spacesIds -> {
                                // A product linked to spaces gets key 5 set to the first of its
                                // spaces that lies in the same shop and matches the type and
                                // category. With no match, or no space list, it stays
                                // product-only. The map is changed in place before it is emitted.
                                if(spacesIds.size() > 0) {
                                    item1.put(5, spacesIds.get(0));
                                }
                                return item1;
                            })
                    );
        } else {
            result = Observable.just(new HashMap());
        }

        return result;
    }


    /**
     * Flat list adapter: the row position serves as the item id, and each AdapterItem's type picks
     * which single text view, and possibly arrow, is visible.
     */
    protected class ProductsFacilityListAdapter extends BaseAdapter {

        List<AdapterItem> items;

        /**
         * Clears the previous list object before taking the new one, so a list handed in earlier
         * is emptied; updateAdaptersItem passes a freshly built list each time.
         */
        public void setItemObjects(List<AdapterItem> items) {
            if (this.items != null) {
                this.items.clear();
            }
            this.items = items;
        }

        /**
         * Swaps in a new empty list instead of clearing the old one, so a list passed earlier to
         * setItemObjects keeps its contents.
         */
        public void clear() {
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only before any list is set; a position outside the list throws from
            // List.get.
            return items != null ? items.get (position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = createVenueListView(parent);
            }

            VenueViewHolder venueViewHolder = (VenueViewHolder) convertView.getTag(R.id.view_holder_id);

            // Every part is hidden first because a recycled convertView may still show the views
            // of another row type.
            venueViewHolder.textViewTypeName.setVisibility(View.GONE);
            venueViewHolder.textViewCategoryName.setVisibility(View.GONE);
            venueViewHolder.textViewFacilityName.setVisibility(View.GONE);
            venueViewHolder.textViewProductName.setVisibility(View.GONE);
            venueViewHolder.arrowNextImage.setVisibility(View.GONE);
            venueViewHolder.textViewSpacesName.setVisibility(View.GONE);
            venueViewHolder.arrowSpaceNextImage.setVisibility(View.GONE);

            AdapterItem adapterItem = items.get(position);

            // Types 3 and 5 also show an arrow, marking the rows that onItemListClicked acts on;
            // any other type leaves the row blank.
            switch (adapterItem.type) {
                case 0: {
                    venueViewHolder.textViewTypeName.setText(adapterItem.title);
                    venueViewHolder.textViewTypeName.setVisibility(View.VISIBLE);

                    break;
                }
                case 1: {
                    venueViewHolder.textViewCategoryName.setText(adapterItem.title);
                    venueViewHolder.textViewCategoryName.setVisibility(View.VISIBLE);

                    break;
                }
                case 2: {
                    venueViewHolder.textViewFacilityName.setText(adapterItem.title);
                    venueViewHolder.textViewFacilityName.setVisibility(View.VISIBLE);

                    break;
                }
                case 3: {
                    venueViewHolder.textViewProductName.setText(adapterItem.title);
                    venueViewHolder.textViewProductName.setVisibility(View.VISIBLE);
                    venueViewHolder.arrowNextImage.setVisibility(View.VISIBLE);

                    break;
                }
                case 5: {
                    venueViewHolder.textViewSpacesName.setText(adapterItem.title);
                    venueViewHolder.textViewSpacesName.setVisibility(View.VISIBLE);
                    venueViewHolder.arrowSpaceNextImage.setVisibility(View.VISIBLE);

                    break;
                }
            }

            return convertView;
        }
    }

    @NonNull
    private View createVenueListView(ViewGroup parent) {
        VenueViewHolder venueViewHolder = new VenueViewHolder();
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        View convertView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_products_list, null, false);

        venueViewHolder.textViewTypeName = ((TextView) convertView.findViewById(R.id.item_type_text));
        venueViewHolder.textViewCategoryName = ((TextView) convertView.findViewById(R.id.item_category_text));
        venueViewHolder.textViewFacilityName = ((TextView) convertView.findViewById(R.id.item_facility_text));
        venueViewHolder.textViewProductName = ((TextView) convertView.findViewById(R.id.item_product_text));
        venueViewHolder.arrowNextImage = ((ImageView) convertView.findViewById(R.id.item_shop_next_arrow));
        venueViewHolder.itemLayout = ((RelativeLayout) convertView.findViewById(R.id.item_product_layout));
        venueViewHolder.textViewSpacesName = ((TextView) convertView.findViewById(R.id.item_spaces_text));
        venueViewHolder.arrowSpaceNextImage = ((ImageView) convertView.findViewById(R.id.item_space_next_arrow));


        // Stored under a keyed tag so that getView can fetch the holder from recycled views
        // without calling findViewById again.
        convertView.setTag(R.id.view_holder_id, venueViewHolder);

        return convertView;
    }

    /**
     * Caches the row's views after the single lookup done in createVenueListView.
     */
    private class VenueViewHolder{
        TextView textViewTypeName;
        TextView textViewCategoryName;
        TextView textViewFacilityName;
        TextView textViewProductName;
        TextView textViewSpacesName;
        RelativeLayout itemLayout;
        ImageView arrowNextImage;
        ImageView arrowSpaceNextImage;
    }
}
