/*
 * Keeps the local list of venues in step with the server by fetching everything that changed since
 * the stored venues sync date. The response is applied in a fixed order: deleted venues are
 * removed, updated venues are saved, venues the user lost access to are removed, and only then is
 * the new sync date stored. start() runs the chain on an IO thread with a subscriber that only
 * prints errors, and stop() cancels that run.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.sync.VenueSyncModel;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VenuesSync extends ObjectSyncUseCase<VenueSyncResponse> {

    /**
     * Package-private; holds the latest start() run so that stop() can cancel it.
     */
    Subscription subscriptionChildSync;

    public VenuesSync(Context context) {
        super(context);
    }

    @Override
    public long getLastSyncTimeStamp() {
        return PreferencesManager.getVenuesSyncDate(context);
    }

    @Override
    public void saveLastSyncTimeStamp(long timestamp) {
        PreferencesManager.saveVenuesSyncDate(context, timestamp);
    }

    @Override
    public Observable<VenueSyncResponse> getObserverSync(long currentTimeStamp) {
        // Each step is a separate doOnNext, so an exception in any database step ends the stream
        // with onError and skips the later steps, including the date save. The next run then asks
        // again from the old date.
        return createObservableSyncData()
                .doOnNext(venueSyncResponse -> processDeletedSync(venueSyncResponse.getDeletedIdList()))
                .doOnNext(venueSyncResponse -> processUpdateSync(venueSyncResponse.getUpdatedList()))
                .doOnNext(venueSyncResponse -> processLostSync(venueSyncResponse.getLostAccessIdList()))
                .doOnNext(venueSyncResponse -> saveLastSyncTimeStamp(venueSyncResponse.getSyncTimeStamp() != 0 ? venueSyncResponse.getSyncTimeStamp() : currentTimeStamp));
    }

    @Override
    public void start() {
        subscriptionChildSync = getObserverSync(TimeUtil.getCurrentTimeStamp())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscribeVenuesLoadSync());
    }

    @Override
    public void stop() {
        if (subscriptionChildSync != null && !subscriptionChildSync.isUnsubscribed()) {
            subscriptionChildSync.unsubscribe();
        }
    }

    @NonNull
    private Subscriber<VenueSyncResponse> createSubscribeVenuesLoadSync() {
        return new Subscriber<VenueSyncResponse>() {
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
            public void onNext(VenueSyncResponse o) {
                // Do nothing
            }
        };
    }

    public void processDeletedSync(List<Long> deletedList) {
        if (deletedList != null && !deletedList.isEmpty()) {
            VenueDBSession.deleteVenuesList(context, deletedList);
        }
    }

    public void processUpdateSync(List<VenueSyncObject> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            VenueDBSession.saveSyncVenuesList(context, updateList);
        }
    }

    /**
     * Lost-access ids go to the same delete call as deleted ids, so those venues leave the local
     * list in the same way.
     */
    public void processLostSync(List<Long> lostIds) {
        if (lostIds != null && !lostIds.isEmpty()) {
            VenueDBSession.deleteVenuesList(context, lostIds);
        }
    }

    /**
     * Sends the stored sync date as a string, then parses the raw Response with
     * mapResponseToVenueObject.
     */
    private Observable<VenueSyncResponse> createObservableSyncData() {
        return new RestClient().getApiService()
                .getVenuesSyncList(PreferencesManager.getUserToken(context), String.valueOf(getLastSyncTimeStamp()))
                .map(this::mapResponseToVenueObject);
    }

    private VenueSyncResponse mapResponseToVenueObject(Response response) {
        // Parses the body as a VenueSyncResponse and passes the raw response, together with the
        // parsed object, to the base class's parseHeaderDate.
        VenueSyncResponse venueSyncResponse = (VenueSyncResponse) RestClient.getBodyAs(response, VenueSyncResponse.class);
        parseHeaderDate(response, venueSyncResponse);
        return venueSyncResponse;
    }

    private VenueSyncModel mapResponseToVenueModel(Response response) {
        VenueSyncModel venueSyncResponse = (VenueSyncModel) RestClient.getBodyAs(response, VenueSyncModel.class);
        parseHeaderDate(response, venueSyncResponse);
        return venueSyncResponse;
    }
}
