/*
 * Syncs themes with the server incrementally. The request sends the user token and the last theme
 * sync timestamp. The body is parsed into a ThemeListResponse with its Date header attached.
 * Deleted theme IDs are removed locally, updated themes are saved, and the new sync timestamp is
 * stored. start runs the chain in the background and stop cancels it if it is still active.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.theme.ThemeListResponse;
import ae.solsanex.dmat.capitalguide.api.model.theme.ThemeObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.ThemeDBSession;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;

import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThemeSync extends ObjectSyncUseCase<ThemeListResponse> {

    Subscription subscriptionThemeSync;

    public ThemeSync(Context c) {
        super(c);
    }

    @Override
    public long getLastSyncTimeStamp() {
        return PreferencesManager.getThemeSyncTimestamp(context);
    }

    @Override
    public void saveLastSyncTimeStamp(long timestamp) {
        PreferencesManager.saveThemeSyncTimeStamp(context, timestamp);
    }

    /*****************************
     * Sync with preferences
     ***************************/

    @Override
    public Observable<ThemeListResponse> getObserverSync(long currentTimestamp) {
        // Deletions run before updates, and both run before the timestamp write. A throwing
        // database step therefore ends the stream and leaves the old timestamp for the next run to
        // retry from. A server timestamp of 0 is replaced by the time start captured before
        // subscribing: a server value of 0 with a start time of 1000 stores 1000.
        return createObservableSyncData()

                .doOnNext(themeListResponse
                        -> processDeletedSync(themeListResponse.getDeletedIdList()))

                .doOnNext(themeListResponse ->
                        processUpdateSync(themeListResponse.getUpdatedList()))

                .doOnNext(profileResponse
                        -> saveLastSyncTimeStamp(profileResponse.getSyncTimeStamp()!=0? profileResponse.getSyncTimeStamp() : currentTimestamp));
    }

    @Override
    public void start() {
        subscriptionThemeSync = getObserverSync(TimeUtil.getCurrentTimeStamp()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscribeThemeLoadSync());
    }

    @Override
    public void stop() {
        // Calling stop before start, or after the stream has ended, does nothing.
        if (subscriptionThemeSync != null && !subscriptionThemeSync.isUnsubscribed()) {
            subscriptionThemeSync.unsubscribe();
        }
    }

    private Subscriber<ThemeListResponse> createSubscribeThemeLoadSync() {
        return new Subscriber<ThemeListResponse>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(ThemeListResponse o) {}
        };
    }

    /*****************************
     * PROCESSORS DATABASE
     ***************************/

    public void processDeletedSync(List<Long> deletedList) {
        // Null or empty lists skip the database call entirely.
        if (deletedList != null && !deletedList.isEmpty()) {
            ThemeDBSession.deleteThemesWithId(context, deletedList);
        }
    }

    public void processUpdateSync(List<ThemeObject> updateList) {
        if (updateList != null && !updateList.isEmpty()) {
            ThemeDBSession.saveTheme(context, updateList);
        }
    }

    /*****************************
     * Create OBSERVABLE
     ***************************/

    private Observable<ThemeListResponse> createObservableSyncData() {
        // The timestamp argument is read when getObserverSync builds the chain, and the second
        // argument is sent as null.
        return new RestClient().getApiService()
                .getThemeSyncList(PreferencesManager.getUserToken(context), null,
                        String.valueOf(getLastSyncTimeStamp()))
                .map(this::mapResponseToProfileObject);
    }

    private ThemeListResponse mapResponseToProfileObject(Response response) {
        // The Date header from the raw response is copied into the parsed object before it
        // continues down the chain.
        ThemeListResponse themeResponse = (ThemeListResponse) RestClient.getBodyAs(response, ThemeListResponse.class);
        parseHeaderDate(response, themeResponse);
        return themeResponse;
    }
}
