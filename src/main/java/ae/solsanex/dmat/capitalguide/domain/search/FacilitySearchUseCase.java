/*
 * Runs a paged facility search over the local database and emits FacilitySearchModel snapshots as
 * RxJava Observables. startSearch clears the state left by earlier searches and queries the
 * venue's matching shop ids and items. It then calls loadNext, which takes the next slice of up to
 * ITEMS_COUNT ids and copies their items into loadedShopsData. For that slice it fetches shop-type
 * and shop-category relations and, when both are non-empty, type-category relations, merging
 * everything into instance maps. Every emitted model references those same maps, so earlier
 * snapshots grow as pages load and are emptied by the next startSearch. startSearch must run
 * before hasDataToLoad or loadNext, because shopId stays null until it does.
 */
package ae.solsanex.dmat.capitalguide.domain.search;

import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.TypeCategoriesDBSession;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

public class FacilitySearchUseCase {
	/**
	 * Ordered ids of all matching shops; paging reads it by position.
	 */
	private List<Long> shopId;
	private Map<Long, FacilitySearchModel.ShopItem> shopsItemMap;
	private String venueId;
	private HashMap<Long, List<Long>> shopTypes;
	private HashMap<Long, List<Long>> shopCategories;
	private HashMap<Long, List<Long>> typesCategoriesMap;
	private HashMap<Long, TypeItem> typesIdMap;
	private HashMap<Long, CategoryItem> categoriesIdMap;
	private Map<Long, FacilitySearchModel.ShopItem> loadedShopsData;
	/**
	 * The page size, 20 by default; a value of 0 or less loads every remaining id in one page.
	 */
	private int ITEMS_COUNT = 20;
	/**
	 * Position one past the last id handed out; it equals shopId.size() once every page is taken.
	 */
	private int lastLoadedItem = 0;
	private String search;
	private Context context;

	public FacilitySearchUseCase(int itemsCount, String venueId, Context context) {
		this.ITEMS_COUNT = itemsCount;
		this.venueId = venueId;
		this.context = context;
	}

	public FacilitySearchUseCase(String venueId, Context context) {
		this.venueId = venueId;
		this.context = context;
	}

	/**
	 * The database query runs as soon as this method is called, because it is an argument to
	 * Observable.just, not when the result is subscribed. A null pair or null part becomes an
	 * empty collection, so an empty result leads straight to a snapshot with no shops.
	 */
	public Observable<FacilitySearchModel> startSearch(String searchQuery) {
		this.search = searchQuery;
		// Clears the previous result's lists in place before the new ones are assigned.
		resetSearchData();
		return Observable.just(FacilityDBSession.queryVenueShop(context, venueId, searchQuery))
				.map(listMapPair -> {
					shopId = (listMapPair != null && listMapPair.first != null) ?
							listMapPair.first :
							new ArrayList<>();
					shopsItemMap = (listMapPair != null && listMapPair.second != null) ?
							listMapPair.second :
							new HashMap<>();
					return listMapPair;
				})
				.flatMap(longs -> loadNext());
	}

	/**
	 * Uses != rather than <, so it reports true until lastLoadedItem reaches exactly the list
	 * size.
	 */
	public boolean hasDataToLoad() {
		return lastLoadedItem != shopId.size();
	}

	public Observable<FacilitySearchModel> loadNext() {
		return startLoadShopsDetails();
	}

	private Observable<FacilitySearchModel> startLoadShopsDetails() {
		Observable facilityObservable;
		// Once every id has been paged, the current snapshot is emitted again without new queries.
		if (lastLoadedItem == shopId.size()) {
			facilityObservable = Observable.just(getShopsSearchResult());
		} else {
			//get subList
			int startPosition = lastLoadedItem;
			int endPosition;

			// Example: 45 ids with ITEMS_COUNT 20 give the pages [0,20), [20,40) and [40,45),
			// after which lastLoadedItem is 45.
			if (ITEMS_COUNT > 0) {
				if (shopId.size() > startPosition + ITEMS_COUNT) {
					endPosition =  startPosition + ITEMS_COUNT;
				} else {
					endPosition =  shopId.size();
				}
			} else {
				endPosition =  shopId.size();
			}

			// A view backed by shopId, not a copy.
			List<Long> subList = shopId.subList(startPosition, endPosition);

			// Advanced while the Observable is built, before any subscription, so the page counts
			// as taken even if the Observable is never subscribed or fails.
			lastLoadedItem = endPosition;

			// The timer starts at build time, so the logged duration includes any delay before
			// subscription.
			long initTime = System.currentTimeMillis();
			facilityObservable = Observable.just(subList)
					.flatMap(longs -> {
						if (loadedShopsData == null) {
							loadedShopsData = new HashMap<>();
						}
						for (long id : longs) {
							// An id absent from shopsItemMap is stored with a null value.
							loadedShopsData.put(id, shopsItemMap.get(id));
						}
						return Observable.just(longs);
					})
					.flatMap(this::shopsRelationsObservable)
					.flatMap(longs -> Observable.just(getShopsSearchResult()))
					.doOnCompleted(() -> Log.i("TAG", "Complete Load Products detail time = " + (System.currentTimeMillis() - initTime)));
		}

		return facilityObservable;
	}

	/**
	 * Queries the slice's shop-type relations and merges each shop's type ids into shopTypes. It
	 * adds the type items to typesIdMap and emits this slice's type map, which may be null or
	 * empty.
	 */
	private Observable<Map<Long, TypeItem>> shopsTypesDataObservable(List<Long> shopsIds) {
		return Observable.just(shopsIds)
				.map(longs -> FacilityDBSession.queryShopTypesRelations(context, longs))
				.flatMap(hashMapHashMapPair -> {
					HashMap<Long, List<Long>> shopTypesIds = hashMapHashMapPair.first;
					HashMap<Long, TypeItem> typesMap = hashMapHashMapPair.second;

					if (shopTypes == null) {
						shopTypes = new HashMap<>();
					}

					//shops ids
					for (Long shopId : shopTypesIds.keySet()) {
						// Example: stored [1, 2] and new [2, 3] merge to {1, 2, 3}; the HashSet
						// removes duplicates but does not keep the order.
						Set<Long> longs = new HashSet<>();
						List<Long> currentShopTypes = shopTypes.get(shopId);
						if (currentShopTypes == null) {
							currentShopTypes = new ArrayList<>();
						}

						longs.addAll(currentShopTypes);

						List<Long> newShopTypes = shopTypesIds.get(shopId);

						if (newShopTypes != null && !newShopTypes.isEmpty()) {
							longs.addAll(newShopTypes);
						}
						shopTypes.put(shopId, new ArrayList<>(longs));
					}

					if (typesIdMap == null) {
						typesIdMap = new HashMap<>();
					}

					if (typesMap != null && !typesMap.isEmpty()) {
						typesIdMap.putAll(typesMap);
					}

					return Observable.just(typesMap);
				});
	}

	/**
	 * Mirrors the types step for categories, using map instead of flatMap, and emits this slice's
	 * category map.
	 */
	private Observable<Map<Long, CategoryItem>> shopsCategoriesDataObservable(List<Long> shopsIds) {
		return Observable.just(shopsIds)
				.map(longs -> FacilityDBSession.queryShopCategoriesRelations(context, longs))
				.map(hashMapHashMapPair -> {
					HashMap<Long, List<Long>> shopCategoriesIds = hashMapHashMapPair.first;
					HashMap<Long, CategoryItem> categoriesMap = hashMapHashMapPair.second;

					if (shopCategories == null) {
						shopCategories = new HashMap<>();
					}

					//shops ids
					for (Long shopId : shopCategoriesIds.keySet()) {
						Set<Long> longs = new HashSet<>();
						List<Long> currentShopCategories = shopCategories.get(shopId);
						if (currentShopCategories == null) {
							currentShopCategories = new ArrayList<>();
						}

						longs.addAll(currentShopCategories);

						List<Long> newShopCategories = shopCategoriesIds.get(shopId);

						if (newShopCategories != null && !newShopCategories.isEmpty()) {
							longs.addAll(newShopCategories);
						}
						shopCategories.put(shopId, new ArrayList<>(longs));
					}

					if (categoriesIdMap == null) {
						categoriesIdMap = new HashMap<>();
					}

					if (categoriesMap != null && !categoriesMap.isEmpty()) {
						categoriesIdMap.putAll(categoriesMap);
					}

					return categoriesMap;
				});
	}

	/**
	 * zip waits for both relation queries. Type-category relations for the venue are queried only
	 * when both of the slice's maps are non-empty, and the query is limited to their type and
	 * category ids. The slice ids are emitted unchanged so the chain can go on to build the
	 * snapshot.
	 */
	private Observable<List<Long>> shopsRelationsObservable(List<Long> shopsIds) {
		return Observable.zip(shopsTypesDataObservable(shopsIds), shopsCategoriesDataObservable(shopsIds),
				(longs, longs2) -> {
					if (longs != null && !longs.isEmpty() && longs2!= null && !longs2.isEmpty()) {
						if (typesCategoriesMap == null) {
							typesCategoriesMap = new HashMap<>();
						}

						HashMap<Long, List<Long>> typesCategoriesId =
								TypeCategoriesDBSession.queryTypesCategoriesRelations(context, venueId,
										new ArrayList<>(longs.keySet()), new ArrayList<>(longs2.keySet()));

						if (typesCategoriesId != null && !typesCategoriesId.isEmpty()) {
							for (Long typeId : typesCategoriesId.keySet()) {
								List<Long> currentTypeCategories = typesCategoriesMap.get(typeId);
								if (currentTypeCategories == null) {
									currentTypeCategories = new ArrayList<>();
								}

								Set<Long> categoriesIdSet = new HashSet<>(currentTypeCategories);
								categoriesIdSet.addAll(typesCategoriesId.get(typeId));
								typesCategoriesMap.put(typeId, new ArrayList<>(categoriesIdSet));
							}
						}
					}
					return shopsIds;
				});
	}

	/**
	 * The model receives references to this use case's own maps, not copies. If the first loadNext
	 * has nothing to load, the lazily created fields are still null, so the setters replace the
	 * model's empty maps with null.
	 */
	private FacilitySearchModel getShopsSearchResult() {
		FacilitySearchModel shopSearchModel = new FacilitySearchModel();
		shopSearchModel.setShops(loadedShopsData);
		shopSearchModel.setCategoryItemHashMap(categoriesIdMap);
		shopSearchModel.setTypesMap(typesIdMap);
		shopSearchModel.setShopCategories(shopCategories);
		shopSearchModel.setShopTypes(shopTypes);
		shopSearchModel.setTypeCategoriesMap(typesCategoriesMap);

		return shopSearchModel;
	}

	/**
	 * Maps are cleared rather than reassigned, so models emitted earlier also lose their contents.
	 */
	private void resetSearchData() {
		lastLoadedItem = 0;
		if (typesCategoriesMap != null) {
			typesCategoriesMap.clear();
		}
		if (shopTypes != null) {
			shopTypes.clear();
		}
		if (shopCategories != null) {
			shopCategories.clear();
		}
		if (typesIdMap != null) {
			typesIdMap.clear();
		}
		if (categoriesIdMap != null) {
			categoriesIdMap.clear();
		}
		if (shopsItemMap != null) {
			shopsItemMap.clear();
		}
		if (loadedShopsData != null) {
			loadedShopsData.clear();
		}
		if (shopId != null) {
			shopId.clear();
		}
	}
}
