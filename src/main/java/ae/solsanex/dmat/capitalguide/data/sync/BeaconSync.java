/*
 * Runs an incremental sync of beacons for the area last saved in preferences. The request sends
 * the user token, the last sync timestamp and that area. The response body is parsed into a
 * BeaconsListResponse with its Date header copied in. Deleted IDs are then removed from the local
 * beacons, updated beacons are saved, and the new sync timestamp is stored under that area.
 * Because timestamps are kept per area, switching areas resumes from that area's own last sync.
 * start runs the chain in the background and stop cancels it.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.beacons.BeaconResponse;
import ae.solsanex.dmat.capitalguide.api.model.beacons.BeaconsListResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.BeaconDBSession;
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

public class BeaconSync extends ObjectSyncUseCase<BeaconsListResponse> {

    Subscription subscriptionBeaconSync;

    public BeaconSync(Context context) {
        super(context);
    }

    @Override
    public long getLastSyncTimeStamp() {
        return PreferencesManager.getBeaconsSyncDate(context, getLastSavedArea());
    }

    @Override
    public void saveLastSyncTimeStamp(long timestamp) {
        PreferencesManager.saveBeaconsSyncDate(context, getLastSavedArea(), timestamp);
    }

    public String getLastSavedArea(){
        return PreferencesManager.getLastSavedArea(context);
    }

    /*****************************
     * Sync with preferences
     ***************************/

    @Override
    public Observable<BeaconsListResponse> getObserverSync(long currentTimestamp) {
        // The area is read once when the chain is built, so the timestamp is saved under the same
        // area the request was made for, even if the saved area changes before the response
        // arrives. saveLastSyncTimeStamp is not used here because it would read the area again.
        final String syncArea = getLastSavedArea();
        // The three steps run in order for each response. If a database step throws, the error
        // ends the stream before the timestamp is written, so the next run asks again from the old
        // timestamp. A server timestamp of 0 falls back to the value start passed in: a server
        // value of 0 with a start time of 1000 stores 1000.
        return createObservableGetBeaconData()

                .doOnNext(beaconsListResponse
                        -> processDeletedSync(beaconsListResponse.getDeletedIdList()))

                .doOnNext(beaconsListResponse ->
                        processUpdateSync(beaconsListResponse.getUpdatedList()))

                .doOnNext(profileResponse
                        -> PreferencesManager.saveBeaconsSyncDate(context, syncArea, profileResponse.getSyncTimeStamp()!=0? profileResponse.getSyncTimeStamp() : currentTimestamp));
    }

    @Override
    public void start() {
        subscriptionBeaconSync = getObserverSync(TimeUtil.getCurrentTimeStamp()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscribeBeaconSync());

    }

    private BeaconsListResponse mapResponseToBeaconObject(Response response) {
        BeaconsListResponse beaconsListResponse = (BeaconsListResponse) RestClient.getBodyAs(response, BeaconsListResponse.class);
        parseHeaderDate(response, beaconsListResponse);
        return beaconsListResponse;
    }

    @Override
    public void stop() {
        if (subscriptionBeaconSync != null && !subscriptionBeaconSync.isUnsubscribed()) {
            subscriptionBeaconSync.unsubscribe();
        }
    }

    @NonNull
    private Subscriber<BeaconsListResponse> createSubscribeBeaconSync() {
        return new Subscriber<BeaconsListResponse>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(BeaconsListResponse o) {

            }
        };
    }

    /*****************************
     * Create OBSERVABLE
     ***************************/

    private Observable<BeaconsListResponse> createObservableGetBeaconData() {
        // The token, timestamp and area are read now, when getObserverSync builds the chain, not
        // later when the request is sent.
        return new RestClient().getApiService()
                .postBeaconsSync(PreferencesManager.getUserToken(context),
                        String.valueOf(getLastSyncTimeStamp()),
                        getLastSavedArea()
                )
                .map(this::mapResponseToBeaconObject);
    }


    /*****************************
     * PROCESSORS DATABASE
     ***************************/
    public void processDeletedSync(List<Long> deletedList) {
        if (deletedList != null && !deletedList.isEmpty()) {
            BeaconDBSession.deleteBeaconsList(context, deletedList);
        }
    }

    public void processUpdateSync(List<BeaconResponse> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            BeaconDBSession.saveSyncBeaconsList(context, updateList);
        }
    }

}
