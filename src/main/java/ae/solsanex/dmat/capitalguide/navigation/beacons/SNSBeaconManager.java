/*
 * Ranges nearby BLE beacons through the AltBeacon BeaconManager and also accepts beacon lists sent
 * by broadcast, pushing every batch into one PublishSubject. An Rx chain hashes each beacon, looks
 * up its mall and floor in the beacons content provider, groups the matches by floor and picks the
 * floor whose nearest beacons have the smallest summed distance. On the main thread a confirmation
 * counter then decides whether to report that floor to the listener. The chain and the
 * scan-cadence switch in onConcurrencyFloor share the fields startTime, isConcurrencyFloors,
 * countTrust and the two floor wrappers. The constructor sets everything up; resetData tears it
 * all down.
 */
package ae.solsanex.dmat.capitalguide.navigation.beacons;

import ae.solsanex.dmat.capitalguide.Manifest;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.BeaconDBSession;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsManager;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.logging.Loggers;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class SNSBeaconManager {

    // Static
    private static final String TAG = SNSBeaconManager.class.getSimpleName();
    /**
     * Scan windows and the pauses between them, in milliseconds, handed to BeaconManager in the
     * constructor; the CONCURRENCY pause of 2000 replaces the 10000 foreground pause while more
     * than one floor is seen, so foreground scans then repeat about five times as often.
     */
    public static final long BEACONS_SCANNING_PERIOD_FOREGROUND = 1000;
    public static final long BEACONS_SCANNING_FOREGROUND_BEATWEN = 10000;
    public static final long BEACONS_SCANNING_FOREGROUND_BEATEN_CONCURRENCY = 2000;
    public static final long BEACONS_SCANNING_PERIOD_BACKGROUND = 2000;
    public static final long BEACONS_SCANNING_BACKGROUND_BEATWEN = 30000;
    /**
     * Layout given to a new BeaconParser in the constructor and appended to the manager's parser
     * list, so ranged advertisements in that layout are decoded into Beacon objects.
     */
    public static final String RANGING_BEACONS_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    /**
     * Unique id of the single Region used by every start and stop call; null identifiers match any
     * beacon, and reusing the id lets a stop call target the region started elsewhere.
     */
    public static final String BEACON_RANGING_ID = "rangingId";
    /**
     * Marker for an unknown id; a FloorMallWrapper with both ids set to -1 is what the listener
     * gets when no beacon resolved to a floor or the stream failed.
     */
    public static final int VALUE_UNDEFINED = -1;
    // Using to make more accuracy detection floor
    public static int COUNT_TRUTH = 5;

    private BeaconManager beaconManager;
    /**
     * Entry point of the detection stream: batches from both the range notifier and the broadcast
     * receiver arrive here through onNextBeacons.
     */
    PublishSubject<Collection<Beacon>> publishSubject = PublishSubject.create();
    private boolean isInForeground;
    /**
     * Time of the latest non-empty batch, read only for timing logs; since batches can overlap in
     * flatMap, a log may measure from a newer batch.
     */
    long startTime = 0;
    /**
     * Volatile because onConcurrencyFloor writes it on io threads while onNext reads it on the
     * main thread.
     */
    private volatile boolean isConcurrencyFloors;
    /**
     * Held in a field so resetData can remove this same notifier instance.
     */
    private final RangeNotifier rangeNotifier = (beacons, region) -> onNextBeacons(beacons);
    /**
     * Stops ranging when a system scan starts and restarts it on stop or error; for every action
     * except the error one it also parses the "beacons" extra and feeds it into the same path as
     * ranged results.
     */
    BroadcastReceiver beaconsScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("ACTION_START_CONNECT_TO_SYSTEM_BLE_SCAN")) {
                    beaconManager.stopRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
                } else if (intent.getAction().equals("ACTION_STOP_CONNECT_TO_SYSTEM_BLE_SCAN")) {
                    beaconManager.startRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
                }
            if (intent.getAction().equals("ACTION_BEACONS_SCAN_ERROR")) {
                beaconManager.startRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
            } else {
                String beaconsJson = intent.getStringExtra("beacons");
                Gson gson = new Gson();
                // Gson uses the TypeToken's generic List<Beacon> type; a missing extra yields
                // null, which the filter at the head of the stream drops.
                Collection<Beacon> beacons = (Collection<Beacon>) gson.fromJson(beaconsJson, new TypeToken<List<Beacon>>() {
                }.getType());
                onNextBeacons(beacons);
            }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Consecutive results naming the same candidate floor that differs from detectedFloor; cleared
     * whenever the candidate changes or a floor is accepted.
     */
    private int countTrust;
    /**
     * Currently accepted floor, undefined at start so the first result is reported at once;
     * nextDetectedFloor is the candidate being counted.
     */
    private FloorMallWrapper detectedFloor = new FloorMallWrapper(VALUE_UNDEFINED,VALUE_UNDEFINED);
    private FloorMallWrapper nextDetectedFloor = new FloorMallWrapper(VALUE_UNDEFINED,VALUE_UNDEFINED);
    private Context mContext;
    /**
     * Lets bindConsumer bind only once until unbindService or resetData clears it.
     */
    boolean isConsumerBind = false;
    BeaconConsumer beaconConsumer;
    private AdsManager adsManager;
    Subscription subscriptionResult;

    /**
     * Filter receives an ordered chain of batches; the receiver only accepts broadcasts from
     * senders holding BEACON_SCAN.
     */
    public SNSBeaconManager(Context context, OnBeaconLocationListener listener, AdsManager.OnAdsListener adsListener) {
        mContext = context;
        // Silences the beacon library's own logging.
        LogManager.setLogger(Loggers.empty());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_START_CONNECT_TO_SYSTEM_BLE_SCAN");
        intentFilter.addAction("ACTION_STOP_CONNECT_TO_SYSTEM_BLE_SCAN");
        intentFilter.addAction("ACTION_BEACONS_SCAN_RESULT");
        intentFilter.addAction("ACTION_BEACONS_SCAN_ERROR");
        // The null handler means onReceive runs on the main thread.
        context.registerReceiver(beaconsScanReceiver, intentFilter, Manifest.permission.BEACON_SCAN, null);
        beaconManager = BeaconManager.getInstanceForApplication(context);
        beaconManager.setForegroundScanPeriod(BEACONS_SCANNING_PERIOD_FOREGROUND);
        beaconManager.setForegroundBetweenScanPeriod(BEACONS_SCANNING_FOREGROUND_BEATWEN);
        beaconManager.setBackgroundScanPeriod(BEACONS_SCANNING_PERIOD_BACKGROUND);
        beaconManager.setBackgroundBetweenScanPeriod(BEACONS_SCANNING_BACKGROUND_BEATWEN);


        BeaconParser object = new BeaconParser().setBeaconLayout(RANGING_BEACONS_FORMAT);
        beaconManager.getBeaconParsers().add(object);

        // Bridges the library's service binding to the given context; the notifier is attached and
        // ranging started only after the service connects, so no ranged batches arrive before a
        // successful bind.
        beaconConsumer = new BeaconConsumer() {
            @Override
            public void onBeaconServiceConnect() {
                Log.i(TAG, "BeaconService connected");
                beaconManager.addRangeNotifier(rangeNotifier);
                try {
                    beaconManager.startRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void unbindService(ServiceConnection connection) {
                context.unbindService(connection);
                // Clears the flag so a later bindConsumer can bind again.
                isConsumerBind = false;
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
                return context.bindService(intent, connection, mode);
            }
        };
        // Does nothing without location permission; setApplicationInForeground retries the bind
        // later.
        bindConsumer();

        adsManager = new AdsManager(context, adsListener);
        adsManager.subscribeOnBeaconsAds();

        // Null and empty batches are dropped, then each batch becomes a list of hashed wrappers on
        // an io thread; flatMap lets batches run concurrently, so floor results can reach onNext
        // out of order.
        subscriptionResult = publishSubject
                .asObservable()
                .filter(it -> it != null && it.size() > 0)
                .map(beacons -> {
                    // Will using for calculating detect period
                    Log.i(TAG, "beacons come:" + beacons.size() + Thread.currentThread().getName());
                    startTime = System.currentTimeMillis();
                    // Create beaconWrapper items from came beacons
                    return getListHashObservable(beacons).subscribeOn(Schedulers.io());
                }).flatMap(listObservable -> listObservable)
                .flatMap(it -> Observable
                        .zip(Observable.from(it).toMap(b -> b.hash)
                                .subscribeOn(Schedulers.io()),
                                // Create hash values array
                                Observable.from(it).map(b -> String.valueOf(b.hash)).toList().map(objects -> {
                                            // Hashes are converted to strings because content
                                            // provider selection arguments are strings.
                                            String[] strings = objects.toArray(new String[objects.size()]);
                                            // Select <mall_id, floor_id> by hash value
                                            return selectMallsFloors(context, strings);
                                        }
                                ).subscribeOn(Schedulers.io()),
                                (mapBeaconhash, cursor) -> {
                                    List<BeaconWrapper> beaconWrapperList = new ArrayList<>();
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        // extract from cursor mallID, floorID and beacon hash value
                                        do {
                                            long hash = cursor.getLong(2);
                                            if (mapBeaconhash.containsKey(hash)) {
                                                BeaconWrapper wrapper = mapBeaconhash.get(hash);
                                                wrapper.floorId = cursor.getLong(1);
                                                wrapper.mallId = cursor.getLong(0);
                                                beaconWrapperList.add(wrapper);
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    // Closed after both branches; an empty cursor produces an
                                    // empty list and leads to the undefined-floor result below.
                                    cursor.close();
                                    Log.i(TAG, " getCursor collect:" + ((System.currentTimeMillis() - startTime)) + " thread" + Thread.currentThread());
                                    return beaconWrapperList;
                                }
                        )
                        // Calculate the most closest floor place
                        .map(beaconList -> {
                            //Multimap for grouping beacon by position where they stay
                            Map<FloorMallWrapper, Collection<BeaconWrapper>> multimap = Observable.from(beaconList).toMultimap(beacon -> {
                                return new FloorMallWrapper(beacon.floorId, beacon.mallId);
                            }).toBlocking().single();
                            FloorMallWrapper detectedFloorMall = null;
                            // Example: floor A has beacons at 1.0, 2.0 and 6.0 m, floor B at 1.5
                            // and 1.8 m; the smallest group has 2, so A sums 1.0+2.0=3.0, B sums
                            // 3.3, and A wins. Summing the same count per floor stops a floor from
                            // losing merely because more of its beacons were heard.
                            if (multimap.size() > 1) {
                                // Concurrency floors in list
                                onConcurrencyFloor(true);
                                int min = getMinimumFloorGroup(multimap);
                                double tempDistance = Double.MAX_VALUE;
                                for (FloorMallWrapper key : multimap.keySet()) {
                                    Collection<BeaconWrapper> objects = multimap.get(key);
                                    //use the sum distance of N the nearest beacons
                                    double distance = Observable.from(objects).doOnNext(b -> {
                                        b.distance = b.beacon.getDistance();
                                    }).toSortedList((b1, b2) -> {
                                        return Double.compare(b1.distance, b2.distance);
                                    }).flatMap(objects1 -> Observable.from(objects1))
                                            .take(min)
                                            .map(b -> b.distance)
                                            .reduce((aFloat, bFloat) -> aFloat + bFloat).toBlocking().single();
                                    // Keep the floor with the smallest summed distance
                                    if (distance < tempDistance) {
                                        tempDistance = distance;
                                        detectedFloorMall = key;
                                    }
                                }

                            } else if (multimap.size() == 1) {
                                // Only one floor detected
                                onConcurrencyFloor(false);
                                detectedFloorMall = multimap.keySet().toArray(new FloorMallWrapper[multimap.keySet().size()])[0];

                            } else {
                                // No beacon in the batch matched a row; the undefined result still
                                // goes through the confirmation logic in onNext.
                                onConcurrencyFloor(false);
                                detectedFloorMall = new FloorMallWrapper(VALUE_UNDEFINED, VALUE_UNDEFINED);
                            }
                            return detectedFloorMall;
                        })
                        .subscribeOn(Schedulers.io())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FloorMallWrapper>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onError the chain is terminated, so the listener receives this one
                        // undefined result and no further batches are processed.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onBeaconFloorIdDetected(new FloorMallWrapper(VALUE_UNDEFINED, VALUE_UNDEFINED));
                    }

                    @Override
                    public void onNext(FloorMallWrapper floorMallWrapper) {
                        long timeExecute = System.currentTimeMillis() - startTime;
                        Log.i(TAG, "onNext:" + floorMallWrapper + " time execute:" + timeExecute + " count truth" + countTrust);
                        int maxCountTruth = COUNT_TRUTH;
                        if(!isConcurrencyFloors)
                            maxCountTruth = COUNT_TRUTH-2;
                        // The first result, or any result equal to the accepted floor, is reported
                        // immediately, so the listener hears the same floor again on every
                        // matching batch.
                        if (detectedFloor.floorID == VALUE_UNDEFINED || detectedFloor.equals(floorMallWrapper)) {
                            countTrust = 0;
                            detectedFloor = floorMallWrapper;
                            listener.onBeaconFloorIdDetected(detectedFloor);
                        } else {
                            if (!nextDetectedFloor.equals(floorMallWrapper)) {
                                countTrust = 0;
                                nextDetectedFloor = floorMallWrapper;
                            }
                            countTrust++;
                            if (countTrust >= maxCountTruth) {
                                detectedFloor = nextDetectedFloor;
                                countTrust = 0;
                                listener.onBeaconFloorIdDetected(detectedFloor);
                            }
                        }
                    }
                });
    }


    /**
     * Can be called repeatedly; it binds only with location permission and while not already
     * bound.
     */
    public void bindConsumer() {
        if (PermissionManager.checkIsLocationPermissionGranted(mContext) && !isConsumerBind) {
            beaconManager.bind(beaconConsumer);
            isConsumerBind = true;
        }
    }


    /**
     * Acts only when the state changes. Competing floors force foreground mode with 2000 ms pauses
     * so more batches arrive for confirmation; a single floor restores 10000 ms and the background
     * mode matching isInForeground. updateScanPeriods applies the new timing to the running scan.
     */
    private void onConcurrencyFloor(boolean isConcurrent) {
        if (isConcurrencyFloors != isConcurrent) {
            isConcurrencyFloors = isConcurrent;
            if (isConcurrent) {
                beaconManager.setForegroundBetweenScanPeriod(BEACONS_SCANNING_FOREGROUND_BEATEN_CONCURRENCY);
                beaconManager.setBackgroundMode(false);
                try {
                    beaconManager.updateScanPeriods();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                beaconManager.setForegroundBetweenScanPeriod(BEACONS_SCANNING_FOREGROUND_BEATWEN);
                beaconManager.setBackgroundMode(!isInForeground);
                try {
                    beaconManager.updateScanPeriods();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also retries binding, so location permission granted after construction takes effect on the
     * next call. The stored flag is what onConcurrencyFloor restores once floors stop competing.
     */
    public void setApplicationInForeground(boolean inForeground) {
        bindConsumer();
        if (beaconManager != null) {
            beaconManager.setBackgroundMode(!inForeground);
        }
        isInForeground = inForeground;
    }

    /**
     * Called only with at least two groups, each holding at least one wrapper, so the result is at
     * least 1; 9999 also caps how many beacons per floor are summed.
     */
    private int getMinimumFloorGroup(Map<FloorMallWrapper, Collection<BeaconWrapper>> multimap) {
        int min = 9999;
        for (FloorMallWrapper key : multimap.keySet()) {
            Collection<BeaconWrapper> objects = multimap.get(key);
            if (objects.size() < min) {
                min = objects.size();
            }
        }
        return min;
    }


    @NonNull
    private Observable<List<BeaconWrapper>> getListHashObservable(Collection<Beacon> beacons) {
        return Observable.from(beacons)
                .map(beacon -> {
                    BeaconWrapper beaconWrapper = new BeaconWrapper();
                    beaconWrapper.beacon = beacon;
                    //calculating hash from proximity uuid, minor and majour parts
                    String proximityUUID = beacon.getId1().toString().toLowerCase();
                    int major = beacon.getId2().toInt();
                    int minor = beacon.getId3().toInt();
                    beaconWrapper.hash = BeaconDBSession.findHashValue(proximityUUID,major,minor);
                    return beaconWrapper;
                }).toList();
    }

    /**
     * One "?" placeholder per hash keeps the values as bound arguments; the stream only calls this
     * with at least one hash because empty batches are filtered. The projection order fixes the
     * column indices read in the zip stage.
     */
    public Cursor selectMallsFloors(Context context, String[] beaconHashValue) {
        Cursor cursor = context.getContentResolver().query(Contract.BeaconsTable.contentUri,
                new String[]{"mall_id", "floor_id", "hash"},
                "hash IN (" + TextUtils.join(",", Collections.nCopies(beaconHashValue.length, "?")) + ") "
                , beaconHashValue,
                null);
        Log.i("PublishSubscriber", " getCursor time execute:" + (System.currentTimeMillis() - startTime));
        return cursor;
    }



    /**
     * Mutable holder filled across stages: hash when created, mall and floor from the cursor,
     * distance just before sorting.
     */
    class BeaconWrapper {
        long hash;
        long mallId;
        long floorId;
        Beacon beacon;
        double distance;

    }

    /**
     * Used as the grouping key and for comparisons in onNext, so equality covers both ids.
     */
    public static class FloorMallWrapper {
        public long floorID;
        public long mallID;

        public FloorMallWrapper(long floorId, long mallId) {
            floorID = floorId;
            mallID = mallId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FloorMallWrapper that = (FloorMallWrapper) o;

            if (floorID != that.floorID) return false;
            return mallID == that.mallID;

        }

        @Override
        public int hashCode() {
            // Folds each long's high and low halves as Long.hashCode does, combined with the usual
            // 31 multiplier.
            int result = (int) (floorID ^ (floorID >>> 32));
            result = 31 * result + (int) (mallID ^ (mallID >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "FloorMallWrapper{" +
                    "floorID=" + floorID +
                    ", mallID=" + mallID +
                    '}';
        }
    }


    /**
     * Called from the ranging notifier and the broadcast receiver alike; the same batch goes to
     * the floor stream and then to the ads manager.
     */
    public void onNextBeacons(Collection<Beacon> beacons) {
        publishSubject.onNext(beacons);
        if (adsManager != null) {
            adsManager.handleVisibleBeacons(beacons);
        }

    }


    /**
     * Call at most once per instance: unregisterReceiver throws IllegalArgumentException for a
     * receiver that is no longer registered. The subscription is cancelled before the floors are
     * cleared so onNext no longer uses them.
     */
    public void resetData() {
        isConsumerBind = false;
        mContext.unregisterReceiver(beaconsScanReceiver);
        if (subscriptionResult != null && !subscriptionResult.isUnsubscribed()) {
            subscriptionResult.unsubscribe();
        }
        if (adsManager != null) {
            adsManager.unSubscribeFromBeaconsAds();
        }
        detectedFloor = null;
        nextDetectedFloor = null;
        countTrust = 0;
        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(rangeNotifier);
            try {
                // Stops the shared catch-all region before unbinding from the beacon service.
                beaconManager.stopRangingBeaconsInRegion(new Region(BEACON_RANGING_ID, null, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (beaconConsumer != null) {
                beaconManager.unbind(beaconConsumer);
            }
        }

    }

    /**
     * Receives results on the main thread, including the undefined floor for unresolved batches or
     * a stream error.
     */
    public interface OnBeaconLocationListener {
        void onBeaconFloorIdDetected(FloorMallWrapper floorMall);
    }
}
