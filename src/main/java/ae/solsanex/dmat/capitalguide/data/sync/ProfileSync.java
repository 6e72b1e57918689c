/*
 * Syncs the signed-in user's friends, cars and children with the server in one request. The
 * request sends the user token and the last profile sync timestamp. The body is parsed into a
 * ProfileResponse with its Date header attached. For each of the three groups, deleted IDs are
 * removed and updated rows saved locally, and then the new sync timestamp is stored. start runs
 * the chain in the background and stop cancels it, and both log their call.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendResponse;
import ae.solsanex.dmat.capitalguide.api.model.profile.ProfileResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileSync extends ObjectSyncUseCase<ProfileResponse> {

    private Subscription subscriptionProfileSync;

    public ProfileSync(Context c) {
        super(c);
    }

    @Override
    public long getLastSyncTimeStamp() {
        return PreferencesManager.getProfileSyncTimestamp(context);
    }

    @Override
    public void saveLastSyncTimeStamp(long timestamp) {
        PreferencesManager.saveProfileSyncTimestamp(context, timestamp);
    }

    /*****************************
     * Sync with preferences
     ***************************/

    @Override
    public Observable<ProfileResponse> getObserverSync(long currentTimeStamp) {
        // processObjects runs before the timestamp is saved, so if any database step throws, the
        // error ends the stream and the old timestamp is kept. The next run then fetches the same
        // changes again. A server timestamp of 0 falls back to the value passed in, which start
        // takes from the current time just before subscribing.
        return createObservableGetProfileSyncData()
                .doOnNext(this::processObjects)
                .doOnNext(profileResponse
                        -> saveLastSyncTimeStamp(profileResponse.getSyncTimeStamp()!=0? profileResponse.getSyncTimeStamp() : currentTimeStamp));
    }

    private void processObjects(ProfileResponse profileResponse) {
        // The friend, car and children objects must all be present in the response. The groups run
        // in the fixed order friends, cars, children, and within each group deletions are applied
        // before updates.
        processDeletedFriendSync(profileResponse.getFriendObject().getDeletedIdList());
        processUpdateFriendSync(profileResponse.getFriendObject().getUpdatedList());

        processDeletedCarListSync(profileResponse.getCarObject().getDeletedIdList());
        processUpdateCarSync(profileResponse.getCarObject().getUpdatedList());

        processDeletedChildListSync(profileResponse.getChildrenObject().getDeletedIdList());
        processUpdateChildSync(profileResponse.getChildrenObject().getUpdatedList());
    }

    @Override
    public void start() {
        Log.i("Profile sync", "START");

        // subscribeOn keeps the request and the database work off the main thread. observeOn moves
        // only the subscriber's callbacks to the main thread.
        subscriptionProfileSync = getObserverSync(TimeUtil.getCurrentTimeStamp()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscribeBeaconSync());
    }

    @Override
    public void stop() {
        Log.i("Profile sync", "STOP");
        if (subscriptionProfileSync != null && !subscriptionProfileSync.isUnsubscribed()) {
            subscriptionProfileSync.unsubscribe();
        }
    }

    @NonNull
    private Subscriber<ProfileResponse> createSubscribeBeaconSync() {
        return new Subscriber<ProfileResponse>() {
            @Override
            public void onCompleted() {
                Log.i("Profile sync", "COMPLETED");

            }

            @Override
            public void onError(Throwable e) {
                // Errors from the request, the parsing or any database step arrive here and are
                // only printed; nothing is retried.
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(ProfileResponse o) {

            }
        };
    }

    /*****************************
     * Create OBSERVABLE
     ***************************/

    private Observable<ProfileResponse> createObservableGetProfileSyncData() {
        // The timestamp is read when getObserverSync builds the chain, so it is the value from
        // before this run.
        return new RestClient().getApiService()
                .postProfileDataSync(PreferencesManager.getUserToken(context),
                        String.valueOf(getLastSyncTimeStamp()))
                .map(this::mapResponseToProfileObject);
    }

    private ProfileResponse mapResponseToProfileObject(Response response) {
        ProfileResponse profileResponse = (ProfileResponse) RestClient.getBodyAs(response, ProfileResponse.class);
        parseHeaderDate(response, profileResponse);
        return profileResponse;
    }

    /*****************************
     * PROCESSORS DATABASE
     ***************************/
    private void processDeletedFriendSync(List<Long> deletedList) {
        if (deletedList != null && !deletedList.isEmpty()) {
            // Friend deletes and saves, and car and child saves, are scoped to the user ID stored
            // in preferences. Car and child deletes take only the ID list.
            FriendDBSession.deleteFriendsList(context, deletedList, PreferencesManager.getUserId(context));
        }
    }

    private void processDeletedCarListSync(List<Long> deletedList) {
        if (deletedList != null && !deletedList.isEmpty()) {
            CarDBSession.deleteCarList(context, deletedList);
        }
    }

    private void processDeletedChildListSync(List<Long> deletedList) {
        if (deletedList != null && !deletedList.isEmpty()) {
            ChildDBSession.deleteChildrenList(context, deletedList);
        }
    }

    private void processUpdateFriendSync(List<FriendResponse> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            FriendDBSession.saveFriendResponseList(context, updateList, PreferencesManager.getUserId(context));
        }
    }

    private void processUpdateCarSync(List<CarObject> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            CarDBSession.saveCar(context, updateList, PreferencesManager.getUserId(context));
        }
    }

    private void processUpdateChildSync(List<ChildObject> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            ChildDBSession.saveSyncChildList(context, updateList, PreferencesManager.getUserId(context));
        }
    }
}
