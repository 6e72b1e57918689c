/*
 * Copies BLE advertisements that an already registered scan client receives, parses them as
 * iBeacon frames and broadcasts them in batches. connectToScanBeacon starts a 2-second Rx buffer
 * on publishSubject, broadcasts a start action, then reads the private mLeScanClients map by
 * reflection and starts a thread. Above KITKAT the map comes from BluetoothLeScanner, otherwise
 * from BluetoothAdapter. Once a second that thread replaces the lone client's callback with a
 * wrapper that forwards each result and also pushes it into publishSubject. Each window's parsed
 * beacons go out as JSON in a BEACON_SCAN-guarded broadcast. disconnectScanBeacons ends the buffer
 * and clears isConnected so the polling thread leaves its loop.
 */
package ae.solsanex.dmat.capitalguide.navigation.beacons;

import ae.solsanex.dmat.capitalguide.Manifest;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.AltBeaconParser;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.distance.DistanceCalculator;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.altbeacon.beacon.service.RangeState;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class BeaconScanManager {
    private static final String TAG = "BeaconScanManager";
    /**
     * Adapter taken in the constructor; the reflected client maps on both paths are read from it.
     */
    BluetoothAdapter mBluetoothAdapter;
    Context mContext;

    /**
     * Hot subject fed from Bluetooth callback threads; items pushed while no buffer subscription
     * exists reach no one and are lost.
     */
    PublishSubject<BeaconScanWrapper> publishSubject;
    /**
     * Installed process-wide through the static Beacon.setDistanceCalculator, so it affects every
     * Beacon, not just those built here.
     */
    DistanceCalculator defaultDistanceCalculator;

    // iBeacon layout
    BeaconParser beaconParser = new AltBeaconParser()
            .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");

    /**
     * Becomes false if connectToScanBeacon throws, after which every later connect call does
     * nothing.
     */
    boolean isScanCanUse = false;

    /**
     * Milliseconds the polling thread sleeps between callback checks.
     */
    public static final int TIMEOUT_THREAD_CHECK_CALLBACK = 1000;
    /**
     * All four actions are sent with the BEACON_SCAN permission, so only receivers holding it get
     * them.
     */
    public static final String ACTION_START_CONNECT_TO_SYSTEM_BLE_SCAN = "ACTION_START_CONNECT_TO_SYSTEM_BLE_SCAN";
    public static final String ACTION_STOP_CONNECT_TO_SYSTEM_BLE_SCAN = "ACTION_STOP_CONNECT_TO_SYSTEM_BLE_SCAN";
    public static final String ACTION_BEACONS_SCAN_RESULT = "ACTION_BEACONS_SCAN_RESULT";
    public static final String ACTION_BEACONS_SCAN_ERROR = "ACTION_BEACONS_SCAN_ERROR";

    public BeaconScanManager(Context context) {
        mContext = context;
        publishSubject = PublishSubject.create();
        defaultDistanceCalculator = new ModelSpecificDistanceCalculator(context, BeaconManager.getDistanceModelUpdateUrl());
        Beacon.setDistanceCalculator(defaultDistanceCalculator);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        isScanCanUse = true;
    }

    /**
     * buffer emits a list every 2 seconds, empty lists included. Each list is parsed on the
     * computation scheduler with a fresh RangeState, so nothing carries over between windows. For
     * example, 5 buffered wrappers of which 2 don't match the layout give 3 beacons to
     * finalizeBeacons.
     */
    private Subscription creteSubscriptionBeaconBuffer() {
        return publishSubject.buffer(2, TimeUnit.SECONDS).flatMap(new Func1<List<BeaconScanWrapper>, Observable<Collection<Beacon>>>() {
            @Override
            public Observable<Collection<Beacon>> call(List<BeaconScanWrapper> listWrapper) {
                final RangeState rangeState = new RangeState(null);
                // fromScanData gives null for frames that don't fit the iBeacon layout; the filter
                // drops those before addBeacon.
                return Observable.from(listWrapper).map(item -> beaconParser.fromScanData(item.scanRecord, item.rssi, item.device)).filter(item -> item != null)
                        .doOnNext(rangeState::addBeacon).toList().map(listBeacon -> {
                            return rangeState.finalizeBeacons();
                        }).subscribeOn(Schedulers.computation());
            }
        }).subscribe(new Action1<Collection<Beacon>>() {
            @Override
            public void call(Collection<Beacon> beacons) {
                Log.i(TAG, "BeaconScanManager: subscribe" + beacons.size());
                // Empty windows are only logged; a broadcast goes out only when at least one
                // beacon was found.
                if (beacons.size() > 0) {
                    Intent intent = new Intent(ACTION_BEACONS_SCAN_RESULT);
                    intent.putExtra("beacons", new Gson().toJson(beacons));
                    mContext.sendBroadcast(intent, Manifest.permission.BEACON_SCAN);
                }
            }
        }, Throwable::printStackTrace);
    }


    public void connectToScanBeacon() {
        if (isScanCanUse)
            try {
                // The subscription and isConnected must be set before the thread starts, because
                // the run loop checks isConnected first and would exit at once if it were false.
                beaconsBufferSubscription = creteSubscriptionBeaconBuffer();
                isConnected = true;
                mContext.sendBroadcast(new
                        Intent(ACTION_START_CONNECT_TO_SYSTEM_BLE_SCAN), Manifest.permission.BEACON_SCAN);
                int apiVersion = android.os.Build.VERSION.SDK_INT;
                Log.i(TAG, "connectToScanBeacon: ");
                if (apiVersion > android.os.Build.VERSION_CODES.KITKAT) {
                    // A null map, returned when reflection fails, doesn't throw here; the runnable
                    // just returns without swapping anything.
                    Map<ScanCallback, Object> finalMLeScanClients = getScanCallbackLollipop();
                    threadDetectingScan = new Thread(new RunnableTaskProxyCallbackLollipop(finalMLeScanClients));
                } else {
                    Map<BluetoothAdapter.LeScanCallback, Object> finalMLeScanClients = getLeScanCallbackKitkat();
                    threadDetectingScan = new Thread(new RunnableTaskProxyCallbackKitkat(finalMLeScanClients));
                }
                threadDetectingScan.start();

            } catch (Exception e) {
                e.printStackTrace();
                isScanCanUse = false;
            }
    }

    Subscription beaconsBufferSubscription;
    /**
     * Loop condition read by the polling thread on every pass.
     */
    boolean isConnected;
    Thread threadDetectingScan;


    /**
     * The polling thread notices isConnected=false only after its current sleep, so it can run up
     * to about a second longer. Wrappers already installed stay in place and keep pushing into
     * publishSubject, which then has no buffer subscriber.
     */
    public void disconnectScanBeacons() {
        Log.i(TAG, "disconnectScanBeacons: ");
        if (beaconsBufferSubscription != null)
            beaconsBufferSubscription.unsubscribe();
        isConnected = false;
        mContext.sendBroadcast(new
                Intent(ACTION_STOP_CONNECT_TO_SYSTEM_BLE_SCAN), Manifest.permission.BEACON_SCAN);

        threadDetectingScan = null;
    }

    @Nullable
    private Map<BluetoothAdapter.LeScanCallback, Object> getLeScanCallbackKitkat() {
        Map<BluetoothAdapter.LeScanCallback, Object> mLeScanClients = null;
        try {
            Field f = mBluetoothAdapter.getClass().getDeclaredField("mLeScanClients");
            f.setAccessible(true);
            mLeScanClients = (Map<BluetoothAdapter.LeScanCallback, Object>) f.get(mBluetoothAdapter);
        } catch (
                IllegalAccessException e
                )

        {
            e.printStackTrace();
        } catch (
                NoSuchFieldException e
                )

        {
            e.printStackTrace();
        }
        return mLeScanClients;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    private Map<ScanCallback, Object> getScanCallbackLollipop() {
        // A null scanner would throw at getClass; that exception isn't caught here and reaches
        // connectToScanBeacon's catch.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        Map<ScanCallback, Object> mLeScanClients = null;
        try {
            Field f = bluetoothLeScanner.getClass().getDeclaredField("mLeScanClients");
            f.setAccessible(true);
            mLeScanClients = (Map<ScanCallback, Object>) f.get(bluetoothLeScanner);
        } catch (
                IllegalAccessException e
                )

        {
            e.printStackTrace();
        } catch (
                NoSuchFieldException e
                )

        {
            e.printStackTrace();
        }
        return mLeScanClients;
    }

    /**
     * One raw advertisement as handed to a wrapped callback; scanRecord is null when a ScanResult
     * carries no record.
     */
    class BeaconScanWrapper {
        BluetoothDevice device;
        int rssi;
        byte[] scanRecord;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class CustomScanCallback extends ScanCallback {
        ScanCallback scanCallback;

        CustomScanCallback(android.bluetooth.le.ScanCallback scanCallback) {
            this.scanCallback = scanCallback;
            Log.i(TAG, "CustomScanCallback: ");
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            scanCallback.onScanResult(callbackType, result);
            BeaconScanWrapper beaconScanWrapper = new BeaconScanWrapper();
            beaconScanWrapper.device = result.getDevice();
            beaconScanWrapper.rssi = result.getRssi();
            beaconScanWrapper.scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            // Single results go to both the wrapped callback and publishSubject.
            publishSubject.onNext(beaconScanWrapper);
        }

        /**
         * Batch results are only forwarded, never published, so in batch-report mode nothing
         * reaches publishSubject.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.i(TAG, "onBatchScanResults: " + results.size());
            scanCallback.onBatchScanResults(results);
        }
    }

    /**
     * Legacy-API counterpart of CustomScanCallback; device, rssi and record are passed through
     * exactly as received.
     */
    class CustomLeScanCallback implements BluetoothAdapter.LeScanCallback {
        BluetoothAdapter.LeScanCallback scanCallback;

        CustomLeScanCallback(BluetoothAdapter.LeScanCallback scanCallback) {
            this.scanCallback = scanCallback;
            Log.i(TAG, "CustomScanCallback: ");
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            scanCallback.onLeScan(device, rssi, scanRecord);
            BeaconScanWrapper beaconScanWrapper = new BeaconScanWrapper();
            beaconScanWrapper.device = device;
            beaconScanWrapper.rssi = rssi;
            beaconScanWrapper.scanRecord = scanRecord;
            publishSubject.onNext(beaconScanWrapper);
        }
    }

    // Periodically swaps the system scan client's callback for a wrapper that also feeds publishSubject
    private class RunnableTaskProxyCallbackLollipop implements Runnable {
        Map<ScanCallback, Object> finalMLeScanClients;

        RunnableTaskProxyCallbackLollipop(Map<ScanCallback, Object> finalMLeScanClients) {
            this.finalMLeScanClients = finalMLeScanClients;
        }

        @Override
        public void run() {
            // A null map means reflection failed, and the thread ends at once.
            if (finalMLeScanClients == null) {
                return;
            }
            while (isConnected) {
                Log.i(TAG, "run: " + finalMLeScanClients.size() + " thread:" + Thread.currentThread().getId());
                // Acts only when exactly one client is registered; with zero or several clients
                // nothing is swapped on that tick.
                if (finalMLeScanClients.size() == 1) {
                    ScanCallback leScanCallbacks = finalMLeScanClients.keySet().toArray(new ScanCallback[1])[0];
                    // The value is the scanner's internal per-client object whose mScanCallback
                    // field holds the client's callback.
                    Object obj = finalMLeScanClients.get(leScanCallbacks);
                    if (obj != null) {
                        try {
                            Field f = obj.getClass().getDeclaredField("mScanCallback");
                            f.setAccessible(true);
                            ScanCallback mScanCallback = (ScanCallback) f.get(obj);
                            // This check keeps the swap to one layer. Without it, three ticks
                            // would nest three wrappers and each result would be published three
                            // times.
                            if (!(mScanCallback instanceof CustomScanCallback)) {
                                CustomScanCallback scanCallbackCustom = new CustomScanCallback(mScanCallback);
                                f.set(obj, scanCallbackCustom);
                            }

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // Because it polls once a second, results delivered before the next check
                    // after a scan starts aren't captured.
                    Thread.sleep(TIMEOUT_THREAD_CHECK_CALLBACK);
                } catch (InterruptedException e) {
                    // Interruption is swallowed; only isConnected going false ends the loop.
                    e.printStackTrace();
                }
            }
        }
    }

    // Periodically swaps the adapter's LE scan callback for a wrapper that also feeds publishSubject
    private class RunnableTaskProxyCallbackKitkat implements Runnable {
        Map<BluetoothAdapter.LeScanCallback, Object> finalMLeScanClients;

        RunnableTaskProxyCallbackKitkat(Map<BluetoothAdapter.LeScanCallback, Object> finalMLeScanClients) {
            this.finalMLeScanClients = finalMLeScanClients;
        }

        @Override
        public void run() {
            // Same polling as the Lollipop runnable, but it swaps the mLeScanCb field of the
            // adapter's per-client object.
            if (finalMLeScanClients == null) {
                return;
            }
            while (isConnected) {
                Log.i(TAG, "run: " + finalMLeScanClients.size() + " thread:" + Thread.currentThread().getId());
                if (finalMLeScanClients.size() == 1) {
                    BluetoothAdapter.LeScanCallback leScanCallbacks = finalMLeScanClients.keySet().toArray(new BluetoothAdapter.LeScanCallback[1])[0];
                    Object obj = finalMLeScanClients.get(leScanCallbacks);
                    if (obj != null) {
                        try {
                            Field f = obj.getClass().getDeclaredField("mLeScanCb");
                            f.setAccessible(true);
                            BluetoothAdapter.LeScanCallback mScanCallback = (BluetoothAdapter.LeScanCallback) f.get(obj);
                            // As in the Lollipop loop, this check stops wrappers from stacking on
                            // repeated ticks.
                            if (!(mScanCallback instanceof CustomLeScanCallback)) {
                                CustomLeScanCallback scanCallbackCustom = new CustomLeScanCallback(mScanCallback);
                                f.set(obj, scanCallbackCustom);
                            }

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(TIMEOUT_THREAD_CHECK_CALLBACK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
