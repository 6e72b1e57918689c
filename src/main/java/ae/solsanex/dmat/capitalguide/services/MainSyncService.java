/*
 * Android started service that runs data synchronization jobs chosen by an integer command in the
 * start intent. A full sync asks each sync helper created in onCreate for an Rx observable, merges
 * them, runs the merged stream on the IO scheduler and reports start and completion over the event
 * bus. A sync-state flag stored in preferences keeps a second full sync from starting while one is
 * running. Profile and beacon commands restart their helper, and the friend-request command
 * fetches a count from the REST API, stores it, updates the launcher badge and posts an event when
 * it changed.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.beacons.BeaconsListResponse;
import ae.solsanex.dmat.capitalguide.api.model.profile.ProfileResponse;
import ae.solsanex.dmat.capitalguide.api.model.theme.ThemeListResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.subscription.SubscriptionListResponse;
import ae.solsanex.dmat.capitalguide.api.model.version.VersionResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.AppVersionSync;
import ae.solsanex.dmat.capitalguide.data.sync.BeaconSync;
import ae.solsanex.dmat.capitalguide.data.sync.ProfileSync;
import ae.solsanex.dmat.capitalguide.data.sync.SubscriptionsSync;
import ae.solsanex.dmat.capitalguide.data.sync.ThemeSync;
import ae.solsanex.dmat.capitalguide.data.sync.UserProfileSync;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesSync;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FriendRequestCountChangedEvent;
import ae.solsanex.dmat.capitalguide.events.sync.SynchronizationCompletedEvent;
import ae.solsanex.dmat.capitalguide.events.sync.SynchronizationStartEvent;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Master service that synchronizes application data. Which parts of data get updated
 * is chosen by the command passed in the start intent.
 */
public class MainSyncService extends Service {

    /**
     * Intent extra holding one of the COMMAND_ values; onStartCommand reads it with a default of
     * 0, which matches no case and so does nothing.
     */
    public static final String KEY_COMMAND = "key_command";
    public static final String KEY_VENUE_ID = "venue_id";

    /**
     * Command codes dispatched in onStartCommand; the full sync and the profile sync also refresh
     * the friend-request count after starting their own work.
     */
    public static final int COMMAND_SYNC_BEACONS = 101;
    public static final int COMMAND_SYNC_ALL = 102;
    public static final int COMMAND_SYNC_PROFILE = 103;
    public static final int COMMAND_SYNC_FRIEND_REQUEST = 104;

    /**
     * Sync helpers created once per service instance in onCreate and reused by every command: the
     * profile and beacon commands call stop then start on them, and the full sync asks each for an
     * observable.
     */
    BeaconSync beaconSync;
    ProfileSync profileSync;
    ThemeSync themeSync;
    VenuesSync venuesSync;
    SubscriptionsSync subscriptionsSync;
    UserProfileSync userProfileSync;
    AppVersionSync versionSync;

    private static final String TAG = "MainSyncService";

    /**
     * Starts the service, or delivers to the running one, with the profile command, which restarts
     * the profile sync and then refreshes the friend-request count.
     */
    public static void startSyncProfile(Context context) {
        Intent intent = new Intent(context, MainSyncService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_SYNC_PROFILE);
        context.startService(intent);
    }

    /**
     * Asks the service to refresh only the friend-request count; the push message handler calls
     * this when a friend request arrives.
     */
    public static void startSyncFriendRequest(Context context) {
        Intent intent = new Intent(context, MainSyncService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_SYNC_FRIEND_REQUEST);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Crashlytics.log(Log.VERBOSE, TAG, "onCreate");

        // The flag lives in preferences and outlives the service, so resetting it to NONE on each
        // creation clears a START value left by an instance that ended mid-sync; otherwise
        // COMMAND_SYNC_ALL would keep being skipped.
        PreferencesManager.setCurrentSyncState(this, SyncAllState.NONE.ordinal());

        this.profileSync = new ProfileSync(this);
        this.themeSync = new ThemeSync(this);
        this.beaconSync = new BeaconSync(this);
        this.venuesSync = new VenuesSync(this);
        this.subscriptionsSync = new SubscriptionsSync(this);
        this.userProfileSync = new UserProfileSync(this);
        this.versionSync = new AppVersionSync(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without extras is ignored, and the call still falls through to the
        // base return value.
        if (intent != null && intent.getExtras() != null) {
            int command = intent.getIntExtra(KEY_COMMAND, 0);

            Crashlytics.log(Log.VERBOSE, TAG, "onStartCommand:" + command);

            switch (command) {
                case COMMAND_SYNC_ALL:
                    // Only one full sync at a time: startSyncAll sets the flag to START and the
                    // merged stream resets it to NONE on completion or error, so a
                    // COMMAND_SYNC_ALL arriving meanwhile only refreshes friend requests.
                    if (PreferencesManager.getCurrentSyncState(this) == SyncAllState.NONE.ordinal()) {
                        startSyncAll();
                    }
                    startSyncFriendRequest();
                    break;
                case COMMAND_SYNC_PROFILE:
                    startSyncProfile();
                    startSyncFriendRequest();
                    break;
                case COMMAND_SYNC_BEACONS:
                    startSyncBeacon();
                    break;
                case COMMAND_SYNC_FRIEND_REQUEST:
                    startSyncFriendRequest();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stored in preferences by ordinal, so reordering these constants changes the meaning of
     * values already saved.
     */
    public enum SyncAllState {
        NONE,
        START
    }

    private void startSyncAll() {

        // Without a network the method returns quietly, leaving the flag at NONE and posting
        // neither a start nor a completion event.
        if(ConnectionUtil.isNetworkConnected(this)) {
            PreferencesManager.setCurrentSyncState(this, SyncAllState.START.ordinal());
            BusProvider.getInstance().post(new SynchronizationStartEvent());

            // One timestamp is passed to every helper so all parts of this sync share the same
            // reference time.
            long currentTime = TimeUtil.getCurrentTimeStamp();

            Observable<BeaconsListResponse> beaconsObservable = beaconSync.getObserverSync(currentTime);
            Observable<ProfileResponse> profileObservable = profileSync.getObserverSync(currentTime);
            Observable<ThemeListResponse> themeObservable = themeSync.getObserverSync(currentTime);
            Observable<VenueSyncResponse> venuesObservable = venuesSync.getObserverSync(currentTime);
            Observable<SubscriptionListResponse> subscriptionsObservable = subscriptionsSync.getObserverSync(currentTime);
            Observable<UserResponse> userProfileObservable = userProfileSync.getObserverSync(currentTime);
            Observable<VersionResponse> appVersionObservable = versionSync.getObserverSync();

            // mergeDelayError subscribes to all sources and holds back any error until the others
            // finish, so one failing part does not cancel the rest; the guest stream leaves out
            // the profile source.
            Observable<Object> guestModeObservable = Observable.mergeDelayError(
                    beaconsObservable,
                    themeObservable,
                    venuesObservable,
                    subscriptionsObservable,
                    userProfileObservable,
                    appVersionObservable);

            Observable<Object> authModeObservable = Observable.mergeDelayError(
                    beaconsObservable,
                    profileObservable,
                    themeObservable,
                    venuesObservable,
                    subscriptionsObservable,
                    userProfileObservable,
                    appVersionObservable);

            // Guest mode is read once here and picks which merged stream is subscribed; the other
            // one is built but never subscribed.
            boolean isGuestMode = PreferencesManager.isGuestMode(this);

            (isGuestMode ? guestModeObservable : authModeObservable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(obj -> {
                    })
                    .doOnCompleted(() -> {
                        // Posting the completed event and resetting the flag to NONE releases
                        // listeners and lets the next COMMAND_SYNC_ALL run; observeOn puts this on
                        // the main thread.
                        BusProvider.getInstance().post(new SynchronizationCompletedEvent());
                        PreferencesManager.setCurrentSyncState(this, SyncAllState.NONE.ordinal());

                        // The preference flag is cleared before the notification service is
                        // started, so the new-version notice is shown once and later syncs skip it
                        // until the flag is set again.
                        if (4 < PreferencesManager.getRecentAppVersionOnWeb(this) &&
                                PreferencesManager.needShowUpdatesNotification(MainSyncService.this)) {
                            PreferencesManager.setShowUpdatesNotification(MainSyncService.this, false);
                            ServiceNotification.showNewVersionAvailability(MainSyncService.this);
                        }
                    })
                    .doOnError(e -> {

                        if(e != null) {
                            e.printStackTrace();
                        }

                        // Same cleanup as on completion; with mergeDelayError this runs only after
                        // every source has finished.
                        BusProvider.getInstance().post(new SynchronizationCompletedEvent());
                        PreferencesManager.setCurrentSyncState(this, SyncAllState.NONE.ordinal());

                        if (4 < PreferencesManager.getRecentAppVersionOnWeb(this) &&
                                PreferencesManager.needShowUpdatesNotification(MainSyncService.this)) {
                            PreferencesManager.setShowUpdatesNotification(MainSyncService.this, false);
                            ServiceNotification.showNewVersionAvailability(MainSyncService.this);
                        }
                    })
                    .subscribe(obj -> {
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Stop is called before start, so each profile command restarts the single helper created in
     * onCreate.
     */
    private void startSyncProfile() {
        this.profileSync.stop();
        this.profileSync.start();
    }

    /**
     * Same stop-then-start restart as the profile sync, applied to the beacon helper.
     */
    private void startSyncBeacon() {
        this.beaconSync.stop();
        this.beaconSync.start();
    }

    /**
     * Requests the incoming friend-request count for the stored user token and id on the IO
     * scheduler and handles the reply on the main thread; errors are only printed, leaving the
     * stored count and badge as they were.
     */
    private void startSyncFriendRequest() {
        new RestClient().getApiService()
                .getFriendsRequestToMeCount(PreferencesManager.getUserToken(this), PreferencesManager.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The old count is read before being overwritten so the check below can
                    // compare: old 2, new 3 stores 3, sets the badge to 3 and posts the event,
                    // while old 3, new 3 updates storage and badge but posts nothing.
                    int oldInviteCount = PreferencesManager.getFriendRequestCount(this);
                    PreferencesManager.setFriendRequestCount(this, response.getCount());
                    ShortcutBadger.applyCount(this, response.getCount());

                    if(oldInviteCount != response.getCount()){
                        RxBus.getInstance().send(new FriendRequestCountChangedEvent());
                    }
                }, Throwable::printStackTrace);

    }
}
