/*
 * Syncs subscriptions with the server incrementally. The request sends the user token and the last
 * subscription sync timestamp. The body is parsed into a SubscriptionListResponse with its Date
 * header attached. Deleted IDs are removed from the local store, updated entries are saved, and
 * then the new sync timestamp is stored. start runs the chain in the background, keeping the
 * Subscription so stop can cancel it.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.subscription.SubscriptionListResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.subscription.SubscriptionObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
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

public class SubscriptionsSync extends ObjectSyncUseCase<SubscriptionListResponse> {

    Subscription subscription;

    public SubscriptionsSync(Context context) {
        super(context);
    }

    @Override
    public long getLastSyncTimeStamp() {
        return PreferencesManager.getSubscriptionSyncTimestamp(context);
    }

    @Override
    public void saveLastSyncTimeStamp(long syncTimeStamp) {
        PreferencesManager.saveSubscriptionsSyncTimestamp(context, syncTimeStamp);
    }

    /*****************************
     * Sync with preferences
     ***************************/

    @Override
    public Observable<SubscriptionListResponse> getObserverSync(long currentTimestamp) {
        // The steps run in order for each response, so the timestamp is written only after both
        // database steps finish without throwing. A failure ends the stream, and the next run
        // repeats the request from the old timestamp. If the server returns 0, the time passed in
        // by start is saved instead: a server value of 0 with a start time of 1000 stores 1000.
        return createSubscriptionsSyncObservable()
                .doOnNext(listResponse -> processDeletedSync(listResponse.getDeletedIdList()))
                .doOnNext(listResponse -> processUpdateSync(listResponse.getUpdatedList()))
                .doOnNext(profileResponse -> saveLastSyncTimeStamp(profileResponse.getSyncTimeStamp() != 0 ? profileResponse.getSyncTimeStamp() : currentTimestamp));
    }

    @Override
    public void start() {
        // The request and the database writes happen off the main thread. Only the subscriber
        // callbacks are delivered on the main thread, and they do nothing but print errors.
        subscription = getObserverSync(TimeUtil.getCurrentTimeStamp()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscriberSync());
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @NonNull
    private Subscriber<SubscriptionListResponse> createSubscriberSync() {
        return new Subscriber<SubscriptionListResponse>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(SubscriptionListResponse o) {

            }
        };
    }

    /*****************************
     * Create OBSERVABLE
     ***************************/

    private Observable<SubscriptionListResponse> createSubscriptionsSyncObservable() {
        // The timestamp is read when getObserverSync builds the chain, before any new value is
        // saved.
        return new RestClient().getApiService()
                .postSubscriptionsSync(PreferencesManager.getUserToken(context),
                        String.valueOf(getLastSyncTimeStamp()))
                .map(this::mapResponseToSubscriptionsList);
    }

    /*****************************
     * PROCESSORS DATABASE
     ***************************/

    public void processDeletedSync(List<Long> deletedList) {
        // Null or empty lists are skipped, so no database call is made when nothing changed.
        if (deletedList != null && !deletedList.isEmpty()) {
            SubscriptionsDBSession.deleteSubscriptionsList(context, deletedList);
        }
    }

    public void processUpdateSync(List<SubscriptionObject> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            SubscriptionsDBSession.saveSubscriptionsList(context, updateList);
        }
    }

    private SubscriptionListResponse mapResponseToSubscriptionsList(Response response) {
        SubscriptionListResponse listResponse = (SubscriptionListResponse) RestClient.getBodyAs(response, SubscriptionListResponse.class);
        parseHeaderDate(response, listResponse);
        return listResponse;
    }
}
