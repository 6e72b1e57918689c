/*
 * Downloads the changes for one venue since that venue's stored sync timestamp, using two requests
 * that combineLatest joins. One request covers floors, shops, spaces, products and their links;
 * the other covers types, categories and their links. Each response is written to the database in
 * its own doOnNext, and each step adds to a running percentage that is pushed to the subscriber
 * given to the constructor. The venue side always adds 59 and the type side 41, so a complete run
 * reaches 100. Both sides must succeed before the venue timestamp moves forward, and a final 100
 * is then emitted; start() or startSync() subscribe, and stop() cancels the start() run.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.sync.TypesCategoriesSync;
import ae.solsanex.dmat.capitalguide.api.model.venues.sync.VenueSyncModel;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityProductsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.PlacementProductsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.ProductDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SpacesDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.TypeCategoriesDBSession;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VenuesDetailsSync extends ObjectSyncUseCase<Integer> {

    /**
     * Identifies the venue being synced; it keys the stored timestamp and is sent, as a string,
     * with both requests.
     */
    private long selectedVenueId;
    private Subscription subscriptionVenueSync;
    /**
     * Running progress total shared by both responses; it is reset by getObserverSync and raised
     * only through increaseLoadProgress.
     */
    private int loadProgress;
    /**
     * Receives both the intermediate progress values and the final 100; increaseLoadProgress skips
     * it when it is null.
     */
    private Subscriber<Integer> subscriber;

    /**
     * Labels for the data groups a venue sync covers; convertToProgressEvaluationModel pairs each
     * label with its part of the responses.
     */
    public enum SyncItem {
        SyncItemTypes,
        SyncItemCategories,
        SyncItemTypeCategoryRelation,
        SyncItemFloors,
        SyncItemShops,
        SyncItemSpaces,
        SyncItemProducts,
        SyncItemShopProductRelation,
        SyncItemSpaceProductRelation
    }

    public VenuesDetailsSync(Context context, long venueId, Subscriber<Integer> progressSubscriber) {
        super(context);
        selectedVenueId = venueId;
        subscriber = progressSubscriber;
    }

    @Override
    public long getLastSyncTimeStamp() {
        // Stored per venue, so each venue keeps its own point from which changes are requested.
        return PreferencesManager.getVenueDetailSyncTimestamp(context, selectedVenueId);
    }

    @Override
    public void saveLastSyncTimeStamp(long timestamp) {
        PreferencesManager.saveVenueDetailSyncTimestamp(context, selectedVenueId, timestamp);
    }

    @Override
    public Observable<Integer> getObserverSync(long currentTimeStamp) {
        // Reset so that a repeated sync counts up from 0 again instead of continuing past 100.
        loadProgress = 0;
        // combineLatest emits only after both requests have emitted and their data has been saved.
        // The combiner keeps both responses, and only the venue timestamp is stored, and only when
        // both responses were successful. A timestamp of 0 or less keeps the old one, so the next
        // run asks again from the same point.
        return Observable.combineLatest(createObservableSyncVenueData(),
                createObservableSyncTypeCategoryData(),
                (areaPerShops, typesCategoriesSync) -> Pair.create(areaPerShops, typesCategoriesSync)).asObservable()
                .doOnNext(results -> {
                    VenueSyncModel areAndShops = results.first;
                    TypesCategoriesSync typesCategories = results.second;
                    if (areAndShops != null && areAndShops.isSuccess()
                            && typesCategories != null && typesCategories.isSuccess()
                            && areAndShops.getTimestamp() > 0) {
                        saveLastSyncTimeStamp(areAndShops.getTimestamp());
                    }
                })
                .map(areaPerShops-> 100);

    }

    /**
     * Builds the same chain as start(), but returns the Subscription to the caller without storing
     * it, so stop() does not cancel it and the caller must unsubscribe.
     */
    public Subscription startSync() {
        return getObserverSync(TimeUtil.getCurrentTimeStamp())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    @Override
    public void start() {
        // Reuses the constructor's subscriber, so one object gets both the progress values and the
        // final 100; this Subscription replaces any earlier one, which stop() can then no longer
        // reach.
        subscriptionVenueSync = getObserverSync(TimeUtil.getCurrentTimeStamp())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void stop() {
        if (subscriptionVenueSync != null && !subscriptionVenueSync.isUnsubscribed()) {
            subscriptionVenueSync.unsubscribe();
        }
    }

    @NonNull
    private Subscriber<Integer> createSubscribeVenuesLoadSync() {
        return new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(Integer o) {
                // Do nothing
            }
        };
    }

    /**
     * Applies the venue response to the database in a fixed order: floors, shops, spaces,
     * space-product links, shop-product links, then products. Every path adds the same 59: 23 on
     * arrival plus 6 for each of the six groups, or 36 at once when the response is null or
     * unsuccessful. For example, present floors add 3 after updates and 3 after deletions, while
     * null floors add 6 in one step.
     */
    private Observable<VenueSyncModel> createObservableSyncVenueData() {
        return getVenueDataSyncObject()
                .doOnNext(venueObject -> {
                    // Added before the success check, so it counts for every response, including a
                    // null or unsuccessful one.
                    increaseLoadProgress(23);

                    if (venueObject != null && venueObject.isSuccess()) {

                        // Push floors to database
                        Log.i("SYNC", "Save floors start");
                        // Each group is optional: a null group or a null list is skipped, but its
                        // share of progress is still added.
                        if (venueObject.getFloorList() != null) {

                            if (venueObject.getFloorList().getUpdatedList() != null) {
                                Log.i("SYNC", "Save floors update");
                                // Save all floors
                                FloorDBSession.saveFloors(context, venueObject.getFloorList().getUpdatedList(), selectedVenueId);
                            }
                            increaseLoadProgress(3);

                            if (venueObject.getFloorList().getDeletedIdList() != null) {
                                FloorDBSession.deleteSpacesList(context, venueObject.getFloorList().getDeletedIdList());
                            }
                            increaseLoadProgress(3);
                        } else {
                            increaseLoadProgress(6); // If no data is supplied
                        }
                        // Process shops
                        Log.i("SYNC", "Save venue facilities start");
                        if (venueObject.getShops() != null) {

                            if (venueObject.getShops().getUpdatedList() != null) {
                                Log.i("SYNC", "Save venue facilities update");
                                // Save shops to venue
                                FacilityDBSession.saveVenueFacilities(context,
                                        selectedVenueId,
                                        venueObject.getShops().getUpdatedList());
                            }
                            increaseLoadProgress(3);

                            // The same deleted shop ids are passed to removeShopProductsData, so
                            // the shop rows and their product data are cleared with one list.
                            if (venueObject.getShops().getDeletedIdList() != null) {
                                FacilityDBSession.deleteFacilitiesWithIds(context, venueObject.getShops().getDeletedIdList());
                                FacilityProductsDBSession.removeShopProductsData(context, venueObject.getShops().getDeletedIdList());
                            }
                            increaseLoadProgress(3);

                        } else {
                            increaseLoadProgress(6); // If no data is supplied
                        }
                        Log.i("SYNC", "Save venue facilities stop");
                        // Process Spaces
                        if (venueObject.getSpaces() != null) {

                            if (venueObject.getSpaces().getUpdatedList() != null) {
                                SpacesDBSession.saveSpaces(context, venueObject.getSpaces().getUpdatedList());
                            }
                            increaseLoadProgress(3);

                            if (venueObject.getSpaces().getDeletedIdList() != null) {
                                // Deleted space ids are passed on the same way to
                                // removePlacementProductData.
                                SpacesDBSession.deleteSpacesList(context, venueObject.getSpaces().getDeletedIdList());
                                PlacementProductsDBSession.removePlacementProductData(context, venueObject.getSpaces().getDeletedIdList());
                            }
                            increaseLoadProgress(3);

                        } else {
                            increaseLoadProgress(6); // If no data is supplied
                        }

                        // Process spaces - product identification codes, if any
                        if (venueObject.getPlacementProducts() != null) {
                            PlacementProductsDBSession.savePlacementProductsLink(context, venueObject.getPlacementProducts());
                        }
                        increaseLoadProgress(6); // MUST BE OUTSIDE OF NULL CHECK

                        // Process shops - product identification codes, if any
                        if (venueObject.getFacilityProducts() != null) {
                            // Persist facility products data
                            FacilityProductsDBSession.saveShopProducts(context, venueObject.getFacilityProducts());
                        }
                        increaseLoadProgress(6); // MUST BE OUTSIDE OF NULL CHECK

                        // Process product data
                        if (venueObject.getProducts() != null) {

                            if (venueObject.getProducts().getUpdatedList() != null) {
                                // Products are keyed by the venue id as a string, while floors and
                                // shops take the long id.
                                ProductDBSession.saveVenueProducts(context, venueObject.getProducts().getUpdatedList(),
                                        String.valueOf(selectedVenueId));
                            }
                            increaseLoadProgress(3);

                            if (venueObject.getProducts().getDeletedIdList() != null) {
                                ProductDBSession.deleteVenueProducts(context, venueObject.getProducts().getDeletedIdList());
                            }
                            increaseLoadProgress(3);

                        } else {
                            increaseLoadProgress(6);
                        }
                    } else {
                        // Save as if data is empty and unsuccessful
                        increaseLoadProgress(36);
                    }
                });
    }

    /**
     * The stored timestamp is read when getObserverSync builds this request and is saved only
     * after both responses are processed, so both requests ask from the same point. The raw
     * Retrofit Response is then parsed into a VenueSyncModel.
     */
    private Observable<VenueSyncModel> getVenueDataSyncObject() {
        return new RestClient().getApiService()
                .getVenueSync(PreferencesManager.getUserToken(context),
                        String.valueOf(selectedVenueId),
                        String.valueOf(getLastSyncTimeStamp()))
                .map(this::mapResponseToVenueModel);
    }

    /**
     * Adds to the shared total and pushes it straight to the subscriber, so these values skip
     * observeOn and arrive on the thread running the doOnNext, not on the main thread. For
     * example, if the venue response is handled first with every group null, the values are 23,
     * 29, 35, 41, 47, 53 and 59, and the types response then starts at 82.
     */
    private void increaseLoadProgress(int growValue) {
        loadProgress += growValue;
        if (subscriber != null) {
            subscriber.onNext(loadProgress);
        }
    }

    private VenueSyncModel mapResponseToVenueModel(Response response) {
        // Parses the body as a VenueSyncModel and passes the raw response, together with the
        // parsed model, to the base class's parseHeaderDate.
        VenueSyncModel venueSyncResponse = (VenueSyncModel) RestClient.getBodyAs(response, VenueSyncModel.class);
        parseHeaderDate(response, venueSyncResponse);
        return venueSyncResponse;
    }

    /**
     * Applies the types and categories response in this order: type updates and deletions,
     * category updates and deletions, then type-category links for this venue. Every path adds 41:
     * 23 on arrival plus 3+3+3+3+6 on success, or 18 at once when the response is null or
     * unsuccessful.
     */
    private Observable<TypesCategoriesSync> createObservableSyncTypeCategoryData() {
        return getTypeCategoryDataSyncObject()
                .doOnNext(typesCategoriesSync -> {
                    increaseLoadProgress(23);

                    if (typesCategoriesSync != null && typesCategoriesSync.isSuccess()) {

                        if (typesCategoriesSync.getTypesSyncModel().getUpdatedList() != null) {
                            TypeCategoriesDBSession.saveTypeData(context, typesCategoriesSync.getTypesSyncModel().getUpdatedList());
                        }
                        increaseLoadProgress(3);

                        // Deletions here are skipped when the list is empty as well as when it is
                        // null, whereas the venue groups pass on any non-null list.
                        if (typesCategoriesSync.getTypesSyncModel().getDeletedIdList() != null &&
                                !typesCategoriesSync.getTypesSyncModel().getDeletedIdList().isEmpty()) {
                            TypeCategoriesDBSession.removeTypeData(context, typesCategoriesSync.getTypesSyncModel().getDeletedIdList());
                        }
                        increaseLoadProgress(3);

                        if (typesCategoriesSync.getCategorySyncModel().getUpdatedList() != null) {
                            TypeCategoriesDBSession.saveCategoryData(context, typesCategoriesSync.getCategorySyncModel().getUpdatedList());
                        }
                        increaseLoadProgress(3);

                        if (typesCategoriesSync.getCategorySyncModel().getDeletedIdList() != null &&
                                !typesCategoriesSync.getCategorySyncModel().getDeletedIdList().isEmpty()) {
                            TypeCategoriesDBSession.removeCategoryData(context, typesCategoriesSync.getCategorySyncModel().getDeletedIdList());
                        }
                        increaseLoadProgress(3);

                        if (typesCategoriesSync.getTypeCategoriesList() != null &&
                                !typesCategoriesSync.getTypeCategoriesList().isEmpty()) {
                            // Links are saved with the selected venue id, so they are stored for
                            // this venue.
                            TypeCategoriesDBSession.saveTypeCategoriesLink(context, selectedVenueId, typesCategoriesSync.getTypeCategoriesList());
                        }
                        increaseLoadProgress(6);
                    } else {
                        increaseLoadProgress(18);
                    }

                });
    }

    private Observable<TypesCategoriesSync> getTypeCategoryDataSyncObject() {
        // Unlike the venue request, this one already returns a parsed TypesCategoriesSync, and no
        // header handling is applied.
        return new RestClient().getApiService()
                .syncTypesCategoriesForVenue(PreferencesManager.getUserToken(context),
                        String.valueOf(selectedVenueId),
                        String.valueOf(getLastSyncTimeStamp()));
    }

    /**
     * Pairs each SyncItem with its part of the two responses, or with null when that response is
     * missing. The order here differs from both the enum order and the order in which the data is
     * saved.
     */
    private List<Pair<SyncItem, Object>> convertToProgressEvaluationModel(VenueSyncModel venueSyncModel, TypesCategoriesSync typesCategories) {
        List<Pair<SyncItem, Object>> progressItems = new ArrayList<>();
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemFloors, venueSyncModel != null ? venueSyncModel.getFloorList() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemShops, venueSyncModel != null ? venueSyncModel.getShops() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemProducts, venueSyncModel != null ? venueSyncModel.getProducts() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemSpaces, venueSyncModel != null ? venueSyncModel.getSpaces() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemShopProductRelation, venueSyncModel != null ? venueSyncModel.getFacilityProducts() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemSpaceProductRelation, venueSyncModel != null ? venueSyncModel.getPlacementProducts() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemTypes, typesCategories != null ? typesCategories.getTypesSyncModel() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemCategories, typesCategories != null ? typesCategories.getCategorySyncModel() : null));
        progressItems.add(new Pair<SyncItem, Object>(SyncItem.SyncItemTypeCategoryRelation, typesCategories != null ? typesCategories.getTypeCategoriesList() : null));
        return progressItems;
    }
}
