/*
 * Runs a paged text search over one venue's local database for matching products and spaces, and
 * emits everything gathered so far as a ProductSearchModel. startSearch resets state, fetches the
 * full list of matching product ids and item data and the spaces matched by name with their shops,
 * then hands off to loadNext. Each loadNext call takes the next slice of up to ITEMS_COUNT
 * products and spaces and works through a fixed order: product types, categories and placements,
 * then the shops selling those products, then those shops' types, categories and contained spaces,
 * then the page's spaces and the shops that hold them. Every step merges its query results into
 * instance maps that persist across pages until the next startSearch. The Observable returned by
 * startSearch must be subscribed before loadNext or hasDataToLoad is called, because the id lists
 * are only assigned inside it.
 */
package ae.solsanex.dmat.capitalguide.domain.search;

import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityProductsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.PlacementProductsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.ProductDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SpacesDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.TypeCategoriesDBSession;

import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;

import com.fernandocejas.frodo.annotation.RxLogObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

public class VenueSearchUsecase {

    /**
     * Page size: one loadNext call advances the product cursor and the space cursor by at most
     * this many ids each.
     */
    private int ITEMS_COUNT = 20;
    /**
     * Cursors into productsId and spacesId: ids before them have already been paged in. Both
     * return to 0 in resetSearchData.
     */
    private int lastLoadedItem = 0;
    private int lastLoadedSpaceItem = 0;
    private String venueId,search;
    private Context context;
    /**
     * Ordered ids of every product matching the query, and of every space matched by name; paging
     * slices these two lists.
     */
    private List<Long> productsId;
    private List<Long> spacesId;
    /**
     * Shop id to product ids gathered across pages, merged as sets so an id appears once per shop.
     */
    private Map<Long,List<Long>> shopProductsIds;
    /**
     * shopsItemMap starts with the shops of name-matched spaces and grows with shops of each
     * page's products. allSpacesItemMap holds every space known so far, including spaces found
     * inside related shops.
     */
    private Map<Long,ProductSearchModel.ShopItem> shopsItemMap;
    private Map<Long, ProductSearchModel.SpaceItem> allSpacesItemMap;
    private Map<Long,ProductSearchModel.ProductItem> productItemHashMap;
    /**
     * Only the items of pages already served, taken from productItemHashMap and allSpacesItemMap.
     */
    private Map<Long,ProductSearchModel.ProductItem> loadedProductsData;
    private Map<Long,ProductSearchModel.SpaceItem> loadedSpacesData;
    private HashMap<Long,TypeItem> typesIdMap;
    private HashMap<Long,CategoryItem> categoriesIdMap;
    private HashMap<Long,List<Long>> typesCategoriesMap;
    /**
     * Relation maps keyed by shop, space or product id, each value a deduplicated list of type,
     * category or space ids accumulated across pages.
     */
    private HashMap<Long,List<Long>> shopCategories, shopTypes, spaceTypesMap,spaceCategoriesMap,prodTypesMap,prodCategoriesMap,prodSpacesMap;



    public VenueSearchUsecase(String venueId, Context context) {
        this.venueId = venueId;
        this.context = context;
    }
    @RxLogObservable
    public Observable<ProductSearchModel> startSearch(String search) {
        this.search = search;
        resetSearchData();
        // queryVenueProducts runs as soon as startSearch is called, because its result is the
        // argument to Observable.just. The two map steps run only on subscription, so productsId
        // and spacesId stay unassigned until the returned Observable is subscribed.
        return Observable.just(ProductDBSession.queryVenueProducts(context,venueId,search))
                .map(listMapPair -> {
                    // A null pair or a null half becomes an empty collection, so the size checks
                    // in paging see 0 instead of failing.
                    productsId = listMapPair != null && listMapPair.first != null ? listMapPair.first: new ArrayList<>();
                    productItemHashMap = listMapPair != null && listMapPair.second != null ? listMapPair.second :new HashMap<>();
                    return listMapPair;
                })
                .map(listMapPair -> {
                    // The space query's first map supplies both the ids to page through, in its
                    // HashMap key order, and the item lookup. Its second map seeds shopsItemMap
                    // with the shops of the matched spaces.
                    Pair<HashMap<Long,ProductSearchModel.SpaceItem>,HashMap<Long,ProductSearchModel.ShopItem>> spacesData = SpacesDBSession.querySpacesByName(context,venueId,search);
                    spacesId = spacesData != null && spacesData.first != null ? new ArrayList<>(spacesData.first.keySet()) :new ArrayList<>();
                    allSpacesItemMap = spacesData != null && spacesData.first != null ? spacesData.first :new HashMap<>();
                    shopsItemMap = spacesData != null && spacesData.second != null ? spacesData.second:new HashMap<>();
                    return spacesData;
                })
                .flatMap(longs -> loadNext());
    }
    @RxLogObservable
    public Observable<ProductSearchModel> loadNext() {
        // Each call returns the next page, or the unchanged snapshot once both lists are
        // exhausted.
        return startLoadProductsDetails();
    }

    public boolean hasDataToLoad() {
        // True while either cursor is short of its list's end. For example, with 45 products and
        // 10 spaces it stays true until three pages have been loaded.
        return lastLoadedItem!=productsId.size() || lastLoadedSpaceItem!=spacesId.size();
    }
    @RxLogObservable
    private Observable<ProductSearchModel> startLoadProductsDetails() {
        // When both lists are exhausted, no query runs and the snapshot of what has been
        // accumulated is emitted again.
        if ((lastLoadedItem==productsId.size()) && (lastLoadedSpaceItem==spacesId.size())) {
            return Observable.just(getProductSearchResult());
        } else {
            // Load the next page of at most ITEMS_COUNT products and spaces
            int startItem = lastLoadedItem;
            // The end index is capped at the list size. With 45 product ids and ITEMS_COUNT 20,
            // successive calls take 0–20, 20–40 and 40–45, after which lastLoadedItem equals 45.
            int endItem =  productsId.size()>(ITEMS_COUNT+startItem) ? (startItem+ITEMS_COUNT) : productsId.size();
            int startSpacesItem = lastLoadedSpaceItem;
            int endSpaceItem = spacesId.size()>(ITEMS_COUNT+startSpacesItem) ? (startSpacesItem+ITEMS_COUNT) : spacesId.size();
            List<Long> prodSubList = productsId.subList(startItem, endItem);
            List<Long> spacesSubList = spacesId.subList(startSpacesItem, endSpaceItem);
            // The cursors advance here, at call time rather than on subscription, so every call
            // claims a new slice.
            lastLoadedItem = endItem;
            lastLoadedSpaceItem = endSpaceItem;
            long startTime = System.currentTimeMillis();
            return Observable.just(prodSubList)
                    .flatMap(prodsIds -> {
                        if (loadedProductsData == null) {
                            loadedProductsData = new HashMap<>();
                        }
                        for (Long id : prodsIds) {
                            // Copies this page's products from the full lookup; an id missing from
                            // the lookup is stored with a null value.
                            loadedProductsData.put(id, productItemHashMap.get(id));
                        }
                        return Observable.just(prodsIds);
                    })
                    .flatMap(this::productsRelationsObservable)
                    .map(prodIds -> FacilityProductsDBSession.queryShopsForProducts(context, prodIds))
                    .flatMap(shopResult -> {
                        Set<Long> shopIds = new HashSet<>();
                        if (shopsItemMap == null) {
                            shopsItemMap = new HashMap<>();
                        }
                        Map<Long, ProductSearchModel.ShopItem> shopsMap = shopResult.first;
                        Map<Long, List<Long>> shopProdsMap = shopResult.second;
                        // Shops are merged into shopsItemMap, and their ids are also collected so
                        // that only this page's shops go on to relation loading.
                        if (shopResult.first != null) {
                            for (long shopId : shopsMap.keySet()) {
                                ProductSearchModel.ShopItem shop = shopResult.first.get(shopId);
                                shopsItemMap.put(shopId, shop);
                                shopIds.add(shopId);
                            }
                        }
                        if (shopProductsIds == null) {
                            shopProductsIds = new HashMap<>();
                        }
                        if (shopProdsMap != null) {
                            for (long shopId : shopProdsMap.keySet()) {
                                List<Long> previouslyAddedIds = shopProductsIds.get(shopId);
                                if (previouslyAddedIds == null) {
                                    previouslyAddedIds = new ArrayList<>();
                                }
                                // Union with earlier pages: a shop holding [3, 5] that now reports
                                // [5, 7] ends with the three ids 3, 5 and 7. Order is not kept
                                // because the values pass through a HashSet.
                                Set<Long> allProdsIds = new HashSet<>(previouslyAddedIds);
                                List<Long> prodsIds = shopProdsMap.get(shopId);
                                if (prodsIds == null) {
                                    prodsIds = new ArrayList<>();
                                }
                                allProdsIds.addAll(prodsIds);
                                shopProductsIds.put(shopId, new ArrayList<>(allProdsIds));
                            }
                        }
                        return Observable.just(new ArrayList<>(shopIds));
                    })
                    .flatMap(this::shopsRelationsObservable)
                    .flatMap(longs -> getSpaceSearchObservable(spacesSubList))
                    .flatMap(ids -> Observable.just(getProductSearchResult()))
                    .doOnCompleted(() -> Log.i("TAG", "Complete Load Products detail time = " + (System.currentTimeMillis() - startTime)));
        }
    }

    /**
     * Marks the given space ids as loaded, loads their types and categories, then loads relations
     * for the shops that contain them, and finally re-emits the same id list.
     */
    private Observable<List<Long>> getSpaceSearchObservable(List<Long> spacesIds) {
        return Observable.just(spacesIds).flatMap(spaceIds -> {
            if (loadedSpacesData == null) {
                loadedSpacesData = new HashMap<>();
            }
            for(Long id : spaceIds) {
                // Space data comes from allSpacesItemMap, which holds both name-matched spaces and
                // spaces found inside related shops.
                loadedSpacesData.put(id, allSpacesItemMap.get(id));
            }
            return Observable.just(spaceIds);
        })
        .flatMap(this::spaceRelationsObservable)
        .flatMap(longs -> {
            Set<Long> shopIds = new HashSet<>();
            for(Long spaceId : longs) {
                // Each space is looked up in allSpacesItemMap for its shop id. The set ensures
                // that several spaces in one shop trigger that shop's relations only once.
                long shopId = allSpacesItemMap.get(spaceId).getShopId();
                shopIds.add(shopId);
            }

            return Observable.just(new ArrayList<>(shopIds));
        })
        .flatMap(this::shopsRelationsObservable)
        .flatMap(longs -> Observable.just(spacesIds));
    }

    /**
     * Queries type ids per shop along with the type items, merges both into shopTypes and
     * typesIdMap, and emits only this query's type items.
     */
    private Observable<Map<Long,TypeItem>> shopsTypesDataObservable(List<Long> shopIds) {
        return Observable.just(shopIds)
                .map(ids -> FacilityDBSession.queryShopTypesRelations(context, ids))
                .map(relations -> {
                    HashMap<Long,List<Long>> shopTypesIds = relations.first;
                    HashMap<Long,TypeItem> typesMap = relations.second;
                    if (shopTypes == null) {
                        shopTypes = new HashMap<>();
                    }
                    for(Long shopId : shopTypesIds.keySet()) {
                        List<Long> types = shopTypes.get(shopId);
                        if (types == null) {
                            types = new ArrayList<>();
                        }
                        // Existing and new type ids are unioned through a set, so repeated pages
                        // do not duplicate entries for a shop.
                        Set<Long> typesSet = new HashSet<>(types);
                        List<Long> newShopTypes = shopTypesIds.get(shopId);
                        if (newShopTypes != null && newShopTypes.isEmpty() == false) {
                            typesSet.addAll(newShopTypes);
                        }
                        shopTypes.put(shopId, new ArrayList<>(typesSet));
                    }
                    if (typesIdMap == null) {
                        typesIdMap = new HashMap<>();
                    }
                    if (typesMap != null && typesMap.isEmpty() == false) {
                        typesIdMap.putAll(typesMap);
                    }
                    // Returns this query's map, possibly null or empty. The zip in
                    // shopsRelationsObservable relies on it to decide whether to query
                    // type–category links.
                    return typesMap;
                });
    }
    /**
     * Same merge pattern as shopsTypesDataObservable, applied to categories: it fills
     * shopCategories and categoriesIdMap and emits this query's category items.
     */
    private Observable<Map<Long,CategoryItem>> shopsCategoriesDataObservable(List<Long> shopIds) {
        return Observable.just(shopIds)
                .map(ids -> FacilityDBSession.queryShopCategoriesRelations(context, ids))
                .map(relations -> {
                    HashMap<Long,List<Long>> shopCategoriesIds = relations.first;
                    HashMap<Long,CategoryItem> categoriesMap = relations.second;
                    if (shopCategories == null) {
                        shopCategories = new HashMap<>();
                    }
                    for(Long shopId : shopCategoriesIds.keySet()) {
                        List<Long> categories = shopCategories.get(shopId);
                        if (categories == null) {
                            categories = new ArrayList<>();
                        }
                        Set<Long> categoriesSet = new HashSet<>(categories);
                        List<Long> newShopCategories = shopCategoriesIds.get(shopId);
                        if (newShopCategories != null && newShopCategories.isEmpty() == false) {
                            categoriesSet.addAll(newShopCategories);
                        }
                        shopCategories.put(shopId, new ArrayList<>(categoriesSet));
                    }
                    if (categoriesIdMap == null) {
                        categoriesIdMap = new HashMap<>();
                    }
                    if (categoriesMap != null && categoriesMap.isEmpty() == false) {
                        categoriesIdMap.putAll(categoriesMap);
                    }
                    return categoriesMap;
                });
    }
    /**
     * Adds the spaces located in the given shops to allSpacesItemMap, then loads types and
     * categories for spaces.
     */
    private Observable<List<Long>> shopSpacesRelationsObservable(List<Long> shops) {
        return Observable.just(shops)
                .map(ids -> {
                    // The space query is skipped for a null or empty shop list.
                    if (ids != null && ids.isEmpty() == false) {
                        LongSparseArray<ProductSearchModel.SpaceItem> spaces = SpacesDBSession.querySpacesInShops(context, ids);
                        if (allSpacesItemMap == null) {
                            allSpacesItemMap = new HashMap<>();
                        }
                        for (int i = 0; i < spaces.size(); i++) {
                            long spaceId = spaces.keyAt(i);
                            ProductSearchModel.SpaceItem spaceItem = spaces.get(spaceId);
                            allSpacesItemMap.put(spaceId, spaceItem);
                        }
                    }
                    // Emits every key in allSpacesItemMap, not just the spaces in these shops, so
                    // space relations are queried again for all spaces known so far.
                    return new ArrayList<>(allSpacesItemMap.keySet());
                })
                .flatMap(this::spaceRelationsObservable);

    }

    private Observable<List<Long>> shopsRelationsObservable(List<Long> shops) {
        // zip waits for all three single-item streams and calls the combiner once with their
        // results. The combiner then emits the input shop ids unchanged.
        return Observable.zip(shopsTypesDataObservable(shops),shopsCategoriesDataObservable(shops),shopSpacesRelationsObservable(shops),(typeMap,categoryMap,spacesIds) -> {
            // Type–category links are queried only when both this round's type map and category
            // map are non-empty; otherwise typesCategoriesMap is left as is.
            if (typeMap != null && typeMap.isEmpty() == false && categoryMap != null && categoryMap.isEmpty() == false) {
                if (typesCategoriesMap == null) {
                    typesCategoriesMap = new HashMap<>();
                }
                // The lookup is limited to this venue and to the type and category ids found in
                // this round.
                HashMap<Long,List<Long>> typeCatMap = TypeCategoriesDBSession.queryTypesCategoriesRelations(context,venueId, new ArrayList<>(typeMap.keySet()), new ArrayList<>(categoryMap.keySet()));
                if (typeCatMap!=null && typeCatMap.isEmpty() == false) {
                    for (Long typeId : typeCatMap.keySet()) {
                        List<Long> catIds = typesCategoriesMap.get(typeId);
                        if(catIds==null) {
                            catIds = new ArrayList<>();
                        }
                        Set<Long> catSet = new HashSet<>(catIds);
                        // Merged as a set, so a category already linked to a type in an earlier
                        // page is not repeated.
                        catSet.addAll(typeCatMap.get(typeId));
                        typesCategoriesMap.put(typeId,new ArrayList<>(catSet));
                    }
                }
            }
            return shops;
        });
    }

    private Observable<List<Long>> spaceRelationsObservable(List<Long> spaces) {
        // Both helpers run their queries while being called, so the maps are already updated when
        // zip subscribes. The combiner just passes the space ids through.
        return Observable.zip(spaceTypesObservable(spaces),spaceCategoriesObservable(spaces),(t1,t2) -> {
            return spaces;
        });
    }
    private Observable<List<Long>> spaceCategoriesObservable(List<Long> ids) {
        // Runs synchronously at call time and merges category ids per space into
        // spaceCategoriesMap using a set union.
        HashMap<Long,List<Long>> spaceCatIds = SpacesDBSession.queryCategoriesIdsForSpaces(context,ids);
        if (spaceCategoriesMap==null) {
            spaceCategoriesMap = new HashMap<>();
        }
        for (long spaceId : spaceCatIds.keySet()) {
            List<Long> categories = spaceCategoriesMap.get(spaceId);
            if (categories==null) {
                categories = new ArrayList<>();
            }
            Set<Long> allCategoriesIds = new HashSet<>(categories);
            List<Long> newSpaceCat = spaceCatIds.get(spaceId);
            if (newSpaceCat != null && newSpaceCat.isEmpty() == false) {
                allCategoriesIds.addAll(newSpaceCat);
            }
            spaceCategoriesMap.put(spaceId,new ArrayList<>(allCategoriesIds));
        }
        return Observable.just(ids);
    }
    private Observable<List<Long>> spaceTypesObservable(List<Long> ids) {
        // Same pattern as spaceCategoriesObservable, filling spaceTypesMap with type ids per
        // space.
        HashMap<Long,List<Long>> spaceTypeIds = SpacesDBSession.queryTypesIdsForSpaces(context,ids);
        if (spaceTypesMap==null) {
            spaceTypesMap = new HashMap<>();
        }
        for (long spaceId : spaceTypeIds.keySet()) {
            List<Long> types = spaceTypesMap.get(spaceId);
            if (types==null) {
                types = new ArrayList<>();
            }
            Set<Long> allTypesIds = new HashSet<>(types);
            List<Long> newSpaceTypes = spaceTypeIds.get(spaceId);
            if (newSpaceTypes != null && newSpaceTypes.isEmpty() == false) {
                allTypesIds.addAll(newSpaceTypes);
            }
            spaceTypesMap.put(spaceId,new ArrayList<>(allTypesIds));
        }
        return Observable.just(ids);
    }

    private Observable<List<Long>> productsRelationsObservable(List<Long> prods) {
        // All three queries run while the arguments are evaluated. zip then emits the product ids
        // once.
        return Observable.zip(prodTypesObservable(prods),prodCategoriesObservable(prods),prodSpacesObservable(prods),(t1,t2,t3) -> {
            return prods;
        });
    }
    private Observable<List<Long>> prodCategoriesObservable(List<Long> prods) {
        // Merges category ids per product into prodCategoriesMap. Products absent from the query
        // result keep whatever they held before.
        HashMap<Long,List<Long>> prodCatIds = ProductDBSession.queryCategoriesIdsForProducts(context,prods);
        if (prodCategoriesMap==null) {
            prodCategoriesMap = new HashMap<>();
        }
        for (long prodId : prodCatIds.keySet()) {
            List<Long> categories = prodCategoriesMap.get(prodId);
            if (categories==null) {
                categories = new ArrayList<>();
            }
            Set<Long> categoriesSet = new HashSet<>(categories);
            List<Long> newProdCategories = prodCatIds.get(prodId);
            if (newProdCategories !=null && newProdCategories.isEmpty() == false) {
                categoriesSet.addAll(newProdCategories);
            }
            prodCategoriesMap.put(prodId,new ArrayList<>(categoriesSet));
        }
        return Observable.just(prods);
    }
    private Observable<List<Long>> prodSpacesObservable(List<Long> prodIds) {
        Set<Long> spacesIds = new HashSet<>();
        // Records the space ids where each product is placed, merged per product into
        // prodSpacesMap. The local spacesIds set is never filled or returned.
        HashMap<Long,List<Long>> prodSpaces = PlacementProductsDBSession.querySpaceForProducts(context,prodIds);
        if (prodSpacesMap==null) {
            prodSpacesMap = new HashMap<>();
        }
        for (long prodId : prodSpaces.keySet()) {
            List<Long> spaces = prodSpacesMap.get(prodId);
            if(spaces==null) {
                spaces = new ArrayList<>();
            }
            Set<Long> allProdSpaces = new HashSet<>(spaces);
            List<Long> newSpaces = prodSpaces.get(prodId);
            if(newSpaces != null && newSpaces.isEmpty() == false) {
                allProdSpaces.addAll(newSpaces);
            }
            prodSpacesMap.put(prodId,new ArrayList<>(allProdSpaces));
        }
        return Observable.just(prodIds);
    }
    private Observable<List<Long>> prodTypesObservable(List<Long> prods) {
        // Merges type ids per product into prodTypesMap with the same set-union rule as the other
        // relation maps.
        HashMap<Long,List<Long>> prodTypeIds = ProductDBSession.queryTypesIdsForProducts(context,prods);
        if (prodTypesMap==null) {
            prodTypesMap = new HashMap<>();
        }
        for (long prodId : prodTypeIds.keySet()) {
            List<Long> types = prodTypesMap.get(prodId);
            if (types==null) {
                types = new ArrayList<>();
            }
            Set<Long> allTypes = new HashSet<>(types);
            List<Long> newProdTypes = prodTypeIds.get(prodId);
            if (newProdTypes != null && newProdTypes.isEmpty() == false) {
                allTypes.addAll(newProdTypes);
            }
            prodTypesMap.put(prodId,new ArrayList<>(allTypes));
        }
        return Observable.just(prods);
    }
    /**
     * A new model is built on every call, but it receives the instance's own map references. Any
     * map still null at this point is passed as null.
     */
    private ProductSearchModel getProductSearchResult() {
        ProductSearchModel  productSearchModel = new ProductSearchModel();
        productSearchModel.setProductsMap(loadedProductsData);
        productSearchModel.setShops(shopsItemMap);
        productSearchModel.setPlacements(loadedSpacesData);
        productSearchModel.setShopProductsMap(shopProductsIds);
        productSearchModel.setCategoryItemHashMap(categoriesIdMap);
        productSearchModel.setTypesMap(typesIdMap);
        productSearchModel.setShopCategories(shopCategories);
        productSearchModel.setShopTypes(shopTypes);
        productSearchModel.setTypeCategoriesMap(typesCategoriesMap);
        productSearchModel.setProductTypes(prodTypesMap);
        productSearchModel.setProductCategories(prodCategoriesMap);
        productSearchModel.setSpaceTypes(spaceTypesMap);
        productSearchModel.setSpaceCategories(spaceCategoriesMap);
        productSearchModel.setProductSpaces(prodSpacesMap);
        return productSearchModel;
    }
    /**
     * Clears collections in place rather than replacing them and rewinds both cursors. productsId
     * and spacesId are reassigned by startSearch right after this runs.
     */
    private void resetSearchData() {
        lastLoadedItem = 0;
        lastLoadedSpaceItem = 0;
        if (typesCategoriesMap != null)
            typesCategoriesMap.clear();
        if (shopTypes != null)
           shopTypes.clear();
        if (shopCategories != null)
            shopCategories.clear();
        if (typesIdMap != null)
            typesIdMap.clear();
        if (categoriesIdMap != null)
            categoriesIdMap.clear();
        if (shopsItemMap != null)
            shopsItemMap.clear();
        if (allSpacesItemMap != null)
            allSpacesItemMap.clear();
        if (loadedSpacesData != null)
            loadedSpacesData.clear();
        if (loadedProductsData != null)
            loadedProductsData.clear();
        if (productItemHashMap != null)
            productItemHashMap.clear();
        if (shopProductsIds != null)
           shopProductsIds.clear();
        if (productsId != null)
           productsId.clear();
        if (prodTypesMap != null)
            prodTypesMap.clear();
        if (prodCategoriesMap != null)
            prodCategoriesMap.clear();
        if (spaceTypesMap != null)
            spaceTypesMap.clear();
        if (spaceCategoriesMap != null)
            spaceCategoriesMap.clear();
        if (prodSpacesMap != null)
            prodSpacesMap.clear();
    }
}
