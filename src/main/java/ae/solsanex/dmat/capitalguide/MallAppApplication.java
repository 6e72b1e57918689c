/*
 * Sets up each app process: it builds the Dagger component, drops sync dates after an update and
 * stores the version code, then branches on the process. The process named after the package sets
 * up socket logging, Fresco, Crashlytics and the activity tracker, subscribes to the event bus and
 * registers network, Bluetooth and battery receivers. Any other process only creates a beacon scan
 * manager, driven by two broadcasts guarded by a permission. Bus events close activities through
 * the tracker, or send the user to Welcome when the API version or token is rejected. onTerminate
 * undoes the main-process registrations, stops services and exits.
 */
package ae.solsanex.dmat.capitalguide;

import ae.solsanex.dmat.capitalguide.dagger.components.AppComponent;
import ae.solsanex.dmat.capitalguide.dagger.components.DaggerAppComponent;
import ae.solsanex.dmat.capitalguide.dagger.modules.AppModule;
import ae.solsanex.dmat.capitalguide.dagger.modules.TextToSpeechModule;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEventExclude;
import ae.solsanex.dmat.capitalguide.events.FinishNavigationStackEvent;
import ae.solsanex.dmat.capitalguide.events.retrofit.RetrofitUnauthorizedEvent;
import ae.solsanex.dmat.capitalguide.events.retrofit.RetrofitUpgradeVersionEvent;
import ae.solsanex.dmat.capitalguide.navigation.beacons.BeaconScanManager;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.services.broadcast.BatteryLevelReceiver;
import ae.solsanex.dmat.capitalguide.services.broadcast.BluetoothReceiver;
import ae.solsanex.dmat.capitalguide.services.broadcast.WifiReceiver;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.WelcomeActivity;
import ae.solsanex.dmat.capitalguide.websockets.AndroidLoggingHandler;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.stetho.Stetho;
import com.indooratlas.android.sdk.IALocationService;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Manager;
import io.socket.client.Socket;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MallAppApplication extends Application {

    public String TAG = "MallAppApplication";

    /**
     * Static so any class can reach it through getAppComponent. It is set in onCreate, so it is
     * null until that runs.
     */
    private static AppComponent appComponent;
    /**
     * Created only in the main process. Elsewhere it stays null, and the bus handlers that use it
     * are never registered there.
     */
    private ActivityLifeCycleCallbacks lifeCycleCallbacks;

    /**
     * Created only in a process other than the main one.
     */
    BeaconScanManager beaconManager;

    /**
     * Kept so that unregisterBroadcasts can undo the registrations; they stay null when
     * registerBroadcasts never ran.
     */
    WifiReceiver receiverWifi;
    BluetoothReceiver bluetoothReceiver;
    BroadcastReceiver batteryReceiver;

    /**
     * Set in onCreate so that onTerminate knows which registrations exist.
     */
    boolean isMainProcess;

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Compares the first-install and last-update times from the package info. They differ once the
     * app has been updated at all, so the result stays true on every later start, not only the
     * first. An unknown package name gives false.
     */
    public static boolean isInstallFromUpdate(Context context) {
        boolean isUpdate = false;
        /** Check whether the app was updated after its first install **/
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            if (firstInstallTime != lastUpdateTime)
                isUpdate = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate start: " + isMainProcess);
        // The process is identified first because the rest of onCreate, and onTerminate, branch on
        // it.
        isMainProcess = isMainProcess();
        appComponent = buildComponent();

        // Enable vector drawable resources in start drawables
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        //Clear data in appPreferences if app installed from update
        if (isInstallFromUpdate(this)) {
            // Drops the stored venue and beacon sync dates; with the check above, this happens on
            // every start after any update.
            PreferencesManager.clearVenueSyncDate(this);
            PreferencesManager.clearBeaconSyncDate(this);
        }


        Stetho.initializeWithDefaults(this);

        // Written on every start, in both branches.
        PreferencesManager.setAppVersionCode(this, BuildConfig.VERSION_CODE);

        // True only when this process's name equals the package name, that is, the default
        // process.
        if (isMainProcess) {
            AndroidLoggingHandler.reset(new AndroidLoggingHandler());
            Logger.getLogger(Socket.class.getName()).setLevel(Level.FINEST);
            Logger.getLogger(io.socket.engineio.client.Socket.class.getName()).setLevel(Level.FINEST);
            Logger.getLogger(Manager.class.getName()).setLevel(Level.FINEST);

            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setDownsampleEnabled(false)
                    .build();

            Fresco.initialize(this, config);

            // Registering with the bus makes the @Subscribe methods below receive events. Each of
            // them uses lifeCycleCallbacks, which exists only in this branch.
            BusProvider.getInstance().register(this);
            lifeCycleCallbacks = new ActivityLifeCycleCallbacks();
            registerActivityLifecycleCallbacks(lifeCycleCallbacks);

            Fabric fabric = new Fabric.Builder(this)
                    .kits(new Crashlytics())
                    .debuggable(true)
                    .build();
            Fabric.with(fabric);

            Crashlytics.setString("build git:", BuildConfig.GIT_COMMIT);
            Crashlytics.setString("build flavor:", BuildConfig.FLAVOR);
            // Receivers are registered only here, and onTerminate unregisters them under the same
            // isMainProcess check.
            registerBroadcasts();
        } else {

            IntentFilter filter = new IntentFilter();
            beaconManager = new BeaconScanManager(this);
            filter.addAction("STAR_CONNECT_TO_SCANNER_BLE");
            filter.addAction("STOP_CONNECT_TO_SCANNER_BLE");
            // The receiver is registered with BEACON_SCAN as the required permission, so only
            // senders holding it can reach it.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "onReceive: " + intent.getAction());
                    // Any action other than the start action, which under this filter can only be
                    // the stop action, disconnects the scan.
                    if (intent.getAction().equals("STAR_CONNECT_TO_SCANNER_BLE")) {
                        beaconManager.connectToScanBeacon();
                    } else {
                        beaconManager.disconnectScanBeacons();
                    }
                }
            }, filter, Manifest.permission.BEACON_SCAN, null);
            Log.i(TAG, "onCreateEnd: " + isMainProcess);
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. If nothing
     * matches, the name stays empty and the result is false.
     */
    public boolean isMainProcess() {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName.equals(getPackageName());
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "onTerminate: ");
        // Only the main process holds the receivers, bus registration and lifecycle callbacks
        // undone here.
        if (isMainProcess) {
            unregisterBroadcasts();
            BusProvider.getInstance().unregister(this);
            unregisterActivityLifecycleCallbacks(lifeCycleCallbacks);

            stopService(new Intent(this, ServiceNotification.class));
            stopService(new Intent(this, MainLocationService.class));
            stopService(new Intent(this, IALocationService.class));
            Crashlytics.log(1, TAG, "onTerminate");

            PreferencesManager.setAdsListVisible(this, false);
            PreferencesManager.setApplicationIsForeground(this, false);
        }
        // Ends the process in both branches.
        System.exit(0);
        super.onTerminate();
    }

    /**
     * Registers receivers for connectivity changes, Bluetooth state and connection changes, and
     * battery low and okay. Each is kept in a field for unregisterBroadcasts.
     */
    private void registerBroadcasts() {
        receiverWifi = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiverWifi, filter);

        bluetoothReceiver = new BluetoothReceiver();
        filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);

        batteryReceiver = new BatteryLevelReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(batteryReceiver, filter);
    }

    private void unregisterBroadcasts() {
        // Each receiver is unregistered only if it was created, so this is a no-op when
        // registerBroadcasts never ran.
        if (receiverWifi != null) unregisterReceiver(receiverWifi);
        if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
        if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    /**
     * Null outside the main process.
     */
    public ActivityLifeCycleCallbacks getLifeCycleCallbacks() {
        return lifeCycleCallbacks;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFinishNumberOfActivities(FinishActivitiesEvent event) {
        // Closes only the listed screens; clearBackStack, below, closes all but the listed ones.
        lifeCycleCallbacks.finishActivitiesWithName(event.getActivitiesNames());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFinishNumberOfActivitiesExclude(FinishActivitiesEventExclude event) {
        lifeCycleCallbacks.clearBackStack(event.getActivitiesNames());
    }

    /**
     * The server answered 426: this API version is retired. Welcome reads the stored version and
     * asks for the update.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onUpgradeVersion(RetrofitUpgradeVersionEvent event) {
        // The version is saved before Welcome starts, so it is already stored when Welcome opens.
        // NEW_TASK allows starting an activity from the application context, and CLEAR_TASK
        // finishes the screens still open.
        PreferencesManager.saveRejectedVersionApi(this, BuildConfig.API_VERSION);
        startActivity(new Intent(this, WelcomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The server answered 401: the stored token is refused. The stored sign-in is cleared, as the
     * side menu's log out does, and Welcome asks the user to sign in again.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onUnauthorized(RetrofitUnauthorizedEvent event) {
        // The user data is cleared before the start, so the new Welcome finds no stored sign-in.
        // CLEAR_TASK finishes every screen that was open.
        PreferencesManager.clearUserData(this);
        startActivity(new Intent(this, WelcomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFinishNavigationStack(FinishNavigationStackEvent event) {
        // Closes route-mode screens and every NavigateActivity, newest first.
        lifeCycleCallbacks.clearBackStackNavigation();
    }


    /**
     * Builds the component from an AppModule bound to this application and a new
     * TextToSpeechModule. onCreate calls it once per process.
     */
    protected AppComponent buildComponent() {
        return DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .textToSpeechModule(new TextToSpeechModule())
                .build();
    }
}
