/*
 * Turns batches of visible beacons into throttled ad notifications for the current user.
 * handleVisibleBeacons feeds a batch into a subject, but only while the loaded user accepts ads.
 * The pipeline built by subscribeOnBeaconsAds then maps each beacon to an AdsWrapper through its
 * hash and stored beacon row. It drops ads with no text or image and ads whose hash was delivered
 * within the notify interval, stamps receive and expire times, and saves the list before handing
 * it to the listener. adsHashTimeMap holds the delivery times that drive the throttling, and
 * excludeVenueList caches venue ids and is emptied whenever a sync completes.
 */
package ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.AdsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.BeaconDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.ads.ClearOldViewedAds;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.sync.SynchronizationCompletedEvent;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.altbeacon.beacon.Beacon;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class AdsManager {

    public interface OnAdsListener {
        void newAdsReceived(List<AdsWrapper> newAdsList);
    }

    private Context context;
    /**
     * Keyed by the beacon hash as a decimal string, valued by the millisecond time that hash was
     * last delivered or stored; filterAdsNeedToShow reads it to throttle repeats.
     */
    private HashMap<String, Long> adsHashTimeMap;
    private PublishSubject<Collection<Beacon>> beaconsAdsSubject = PublishSubject.create();
    private Subscription beaconsAdsSubscription;
    /**
     * Venue ids currently judged not accessible; isBeaconInNotAccessedVenue adds to and removes
     * from it, and onSyncCompleted empties it.
     */
    private List<Long> excludeVenueList;
    private OnAdsListener listener;

    private UserContentObserver observer;
    private UserObject userObject;
    /**
     * GMT millisecond time of the last cleanup of old viewed ads, compared against the notify
     * interval in onCompleted.
     */
    private long lastAdsClearTimeInMS;

    /**
     * Observer which reloads the current user when the users table changes.
     */
    private class UserContentObserver extends ContentObserver {

        public UserContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadCurrentUserData();
        }
    }

    /**
     * The map is filled from stored ads before the cleanup task starts, so ads already delivered
     * stay throttled right after construction.
     */
    public AdsManager(Context context, OnAdsListener listener) {
        this.context = context;
        adsHashTimeMap = new HashMap<>();
        excludeVenueList = new ArrayList<>();
        loadLocallyStoredAds();
        deleteOldViewedAds();
        this.listener = listener;
    }

    private void observeUserProfileChanges() {
        observer = new UserContentObserver();
        context.getContentResolver().registerContentObserver(Contract.UsersTable.contentUri, true,
                observer);
    }

    private void unSubscribeUserProfileChanges() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private void loadCurrentUserData() {
        if (PreferencesManager.getUserId(context) != null) {
            userObject = UserDBSession.getUserById(context, PreferencesManager.getUserId(context));
        }
    }

    /**
     * Must run before handleVisibleBeacons has any effect, because userObject is only loaded here
     * and the PublishSubject does not replay earlier batches. It also registers the user-table
     * observer and the bus subscriber, which unSubscribeFromBeaconsAds undoes.
     */
    public void subscribeOnBeaconsAds() {
        loadCurrentUserData();
        observeUserProfileChanges();
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty batches are filtered twice: once as raw beacons, and again after mapping, because
        // toList in getListAdsObservable emits a list even when every beacon was dropped.
        beaconsAdsSubscription = beaconsAdsSubject.asObservable()
                .filter(beacons -> beacons != null && beacons.size() > 0)
                .flatMap(this::getListAdsObservable)
                .filter(adsWrapperList -> adsWrapperList != null && !adsWrapperList.isEmpty())
                .flatMap(this::filterAdsNeedToShow)
                .flatMap(adsWrapperList -> {
                    Log.i("TAG", "Display Ads wrapper list" + adsWrapperList);
                    if (adsWrapperList != null) {
                        for (AdsWrapper adsWrapper : adsWrapperList) {
                            // Example: with a 30 minute interval, expireTimeMS is currentMs plus
                            // 30 * 60 * 1000 = 1,800,000 ms.
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            long currentMs = calendar.getTimeInMillis();
                            adsWrapper.receiveTimeInMS = currentMs;
                            adsWrapper.expireTimeMS = PreferencesManager
                                    .getAdsNotifyIntervalInMinutes(context)
                                    * 60
                                    * 1000
                                    + currentMs;
                            // Recording the delivery time here makes checkLastNotifyInterval
                            // reject this hash until the interval has passed.
                            adsHashTimeMap.put(String.valueOf(adsWrapper.hash), currentMs);
                        }
                    }
                    return Observable.just(adsWrapperList);
                })
                .subscribe(new Subscriber<List<AdsWrapper>>() {

                    @Override
                    public void onCompleted() {
                        // Cleanup runs at most once per notify interval, measured from the last
                        // time deleteOldViewedAds stamped lastAdsClearTimeInMS.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        long currentMilliseconds = calendar.getTimeInMillis();
                        if (currentMilliseconds - lastAdsClearTimeInMS > PreferencesManager
                                .getAdsNotifyIntervalInMinutes(context) * 60 * 1000) {
                            lastAdsClearTimeInMS = currentMilliseconds;
                            deleteOldViewedAds();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Under the Rx contract no further lists reach this subscriber after an
                        // error, so later beacon batches are ignored until a new subscription is
                        // made.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<AdsWrapper> adsWrapperList) {
                        // The list is saved before the listener is called, so stored ads match
                        // what was announced.
                        if (listener != null && adsWrapperList != null && !adsWrapperList.isEmpty()) {
                            AdsDBSession adsDBSession = new AdsDBSession();
                            adsDBSession.saveAdsList(context, adsWrapperList);
                            listener.newAdsReceived(adsWrapperList);
                        }
                    }
                });
    }

    public void unSubscribeFromBeaconsAds() {
        unSubscribeUserProfileChanges();
        if (beaconsAdsSubscription != null && !beaconsAdsSubscription.isUnsubscribed()) {
            beaconsAdsSubscription.unsubscribe();
        }
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleVisibleBeacons(Collection<Beacon> collection) {
        // Batches are dropped while no user is loaded or the user has declined ads; the user is
        // reloaded whenever the users table changes.
        if (userObject != null && userObject.isAccept_ads()) {
            beaconsAdsSubject.onNext(collection);
        }
    }

    private void deleteOldViewedAds() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Stamping the clear time here keeps onCompleted from starting another cleanup within one
        // interval.
        lastAdsClearTimeInMS = calendar.getTimeInMillis();
        new ClearOldViewedAds(context, calendar.getTimeInMillis())
                .execute(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    private void loadLocallyStoredAds() {
        List<AdsWrapper> recentAds = AdsDBSession.queryAllRecentAds(context);
        if (recentAds != null && !recentAds.isEmpty()) {
            for (AdsWrapper adsWrapper : recentAds) {
                adsHashTimeMap.put(String.valueOf(adsWrapper.hash), adsWrapper.receiveTimeInMS);
            }
        }
    }

    /**
     * Each beacon is resolved separately; the resulting single list can be empty when no beacon
     * has ad content.
     */
    public Observable<List<AdsWrapper>> getListAdsObservable(Collection<Beacon> collection) {
        return Observable.from(collection).map(beacon -> {
            AdsWrapper adsWrapper = new AdsWrapper();
            // The UUID is lower-cased before the hash lookup, so ids that differ only in letter
            // case map to the same hash.
            String proximityUUID = beacon.getId1().toString().toLowerCase();
            int major = beacon.getId2().toInt();
            int minor = beacon.getId3().toInt();
            long hash = BeaconDBSession.findHashValue(proximityUUID, major, minor);
            adsWrapper.hash = hash;

            ae.solsanex.dmat.capitalguide.database.create.Beacon beaconData =
                    BeaconDBSession.getBeaconData(context, hash);
            // Ad text and image are copied only for beacons tied to a positive mall id whose venue
            // is accessible; other wrappers keep null fields and are removed by the filter that
            // follows.
            if (beaconData != null && beaconData.getMall_id() > 0 && !isBeaconInNotAccessedVenue(
                    beaconData.getMall_id())) {
                adsWrapper.adsTitle = beaconData.getAd_text();
                adsWrapper.adsImageUrl = beaconData.getAd_image_url();
            }
            return adsWrapper;
        }).filter(adsWrapper -> (adsWrapper.adsTitle != null && !adsWrapper.adsTitle.isEmpty()) ||
                (adsWrapper.adsImageUrl != null && !adsWrapper.adsImageUrl.isEmpty()))
                .doOnError(Throwable::printStackTrace)
                .toList();
    }

    /**
     * A null or empty input yields one empty list, which the next filter in the pipeline removes.
     */
    private Observable<List<AdsWrapper>> filterAdsNeedToShow(List<AdsWrapper> adsWrapperList) {
        return adsWrapperList != null && !adsWrapperList.isEmpty()
               ? Observable.from(adsWrapperList)
                       .filter(adsWrapper -> {
                           // -1 means the hash has no recorded delivery, and
                           // checkLastNotifyInterval accepts any value at or below zero.
                           long notifyTime = -1;
                           if (adsHashTimeMap != null) {
                               String hash = String.valueOf(adsWrapper.hash);
                               if (adsHashTimeMap.containsKey(hash)) {
                                   notifyTime = adsHashTimeMap.get(hash);
                               }
                           }
                           return checkLastNotifyInterval(notifyTime);
                       })
                       .doOnError(Throwable::printStackTrace)
                       .toList()
               : Observable.just(new ArrayList<>());
    }

    /**
     * Example: with a 30 minute interval and a last delivery 10 minutes ago, 600,000 ms is less
     * than 1,800,000 ms, so the ad is held back; after 30 minutes or more it passes.
     */
    private boolean checkLastNotifyInterval(long lastNotifyTimeInMilliseconds) {
        boolean result = true;
        if (lastNotifyTimeInMilliseconds > 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long currentMilliseconds = calendar.getTimeInMillis();
            result = currentMilliseconds - lastNotifyTimeInMilliseconds
                    >= PreferencesManager.getAdsNotifyIntervalInMinutes(context) * 60 * 1000;
        }
        return result;
    }

    @Subscribe
    public void onSyncCompleted(SynchronizationCompletedEvent event) {
        // Emptying the cache forces each venue to be looked up again against the freshly synced
        // venue and subscription rows.
        excludeVenueList.clear();
    }

    /**
     * Returns true when no venue row exists for the id, or its subscription has push notifications
     * off. Any other existing venue yields false and leaves its id out of excludeVenueList.
     */
    private boolean isBeaconInNotAccessedVenue(long venueId) {
        // The cached entry only seeds the result; the venue and subscription are still read each
        // time, so the checks below can overturn it.
        boolean result = excludeVenueList.contains(venueId);
        Venue venue = VenueDBSession.getVenueById(context, String.valueOf(venueId));
        VenueSubscription venueSubscription = null;
        if (venue != null) {
            venueSubscription = SubscriptionsDBSession
                    .getSubscriptionById(context, venue.getSubscriptionId());
        }

        if (venue == null || (venueSubscription != null && !venueSubscription
                .isPushNotificationsOn())) {
            if (!result) {
                result = true;
                excludeVenueList.add(venueId);
            }
        }

        // This branch clears a stale exclusion when a cached venue now exists with notifications
        // on or has no subscription.
        if (result && venue != null && (venueSubscription == null || venueSubscription
                .isPushNotificationsOn())) {
            excludeVenueList.remove(venueId);
            result = false;
        }
        return result;
    }
}
