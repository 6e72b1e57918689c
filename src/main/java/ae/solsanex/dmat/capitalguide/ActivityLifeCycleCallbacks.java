/*
 * Tracks every created activity in one list and works out whether the app is in the foreground or
 * background from counts of resume and pause callbacks. On creation it records whether an ads list
 * or detail screen is open, and on every screen except the splash it requests fine location
 * permission. On start it checks network, location and Bluetooth. A move to the foreground starts
 * ServiceCheckLocationChanged, updates the low-battery flag and notification, posts a state event
 * and starts location tracking when a token is stored. A pause re-checks the counters after half a
 * second and posts the background state. The application calls the finish and back-stack methods
 * from bus events, matching activities by simple class name.
 */
package ae.solsanex.dmat.capitalguide;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusEventApplicationStateChanged;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.NetworkStateChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.LoacationPermissionsEvent;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.ServiceCheckLocationChanged;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.SplashActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsDetailActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateActivity;
import ae.solsanex.dmat.capitalguide.ui.dialogs.DialogInstructionsActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;
import ae.solsanex.dmat.capitalguide.util.RxBus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLifeCycleCallbacks";
    /**
     * Intent extra key. When an activity's intent carries it as true, onActivityStarted skips the
     * network, location and Bluetooth checks.
     */
    public static final String IGNORE_NETWORK = "IGNORE_NETWORK";
    /**
     * Codes returned by getApplicationImportance and compared only within this class; any state
     * that is neither gives -1.
     */
    private static final int IMPORTANCE_FOREGROUND = 100;
    private static final int IMPORTANCE_BACKGROUND = 400;
    /**
     * The last state acted on. It starts at 0, so the first foreground resume always counts as a
     * change. Only the foreground branch compares against it; the background branch just
     * overwrites it.
     */
    @SuppressWarnings("unused")
    private int lastApplicationState;

    /**
     * Counts of resume and pause callbacks since the process started. They are never reset,
     * because only how they compare matters.
     */
    private int paused;
    private int resumed;

    /**
     * Every activity created and not yet destroyed, in creation order. It is created lazily on the
     * first onActivityCreated, so it is null until then.
     */
    private List<Activity> activities;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activities == null) activities = new ArrayList<>();
        activities.add(activity);
        // Recomputed on every creation and destruction, so the stored flag is true exactly while
        // an AdsListActivity or AdsDetailActivity is in the list.
        PreferencesManager.setAdsListVisible(activity.getApplicationContext(), isActivitiesContain(adsInfoActivitiesName()));
        if (!activity.getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions
                    .requestEach(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(perm -> {
                        // A denial with no rationale to show means the system dialog will not
                        // appear again, so a notification asks the user to allow the permission. A
                        // plain denial does nothing here, and the request is made again on the
                        // next activity created.
                        if (!perm.granted && !perm.shouldShowRequestPermissionRationale) {
                            ServiceNotification.showNotificationAllowLocationPermission(activity);
                        } else if (perm.granted) RxBus.getInstance().send(new LoacationPermissionsEvent(true));
                    });
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Crashlytics.log(1, TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
        // True only when the extra is present and set to true. Each null check keeps a missing
        // intent or extras bundle from throwing.
        boolean ignoreNetworkCheck = (activity.getIntent() != null &&
                activity.getIntent().getExtras() != null &&
                activity.getIntent().getExtras().containsKey(IGNORE_NETWORK) &&
                activity.getIntent().getExtras().getBoolean(IGNORE_NETWORK));

        // This runs on every activity start, not only on a move to the foreground, so the
        // no-connection or location dialog can reappear when the user moves between screens.
        if (!(activity instanceof DialogInstructionsActivity) && !ignoreNetworkCheck) {
            if (!ConnectionUtil.isNetworkConnected(activity)) {
                ConnectionUtil.showNoConnectionError(activity);
            } else
                BusProvider.getInstance().post(new NetworkStateChangedEvent(true));

            if (!LocationUtil.checkLocationEnabled(activity)) {
                LocationUtil.showDialogEnableLocation(activity);
            }

            ConnectionUtil.enableBluetoothIfNeed();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Incremented before the state is read, so the activity being resumed already counts. With
        // one pause for each earlier resume, resumed is now one ahead and the state is foreground.
        resumed++;
        int currentApplicationState = getApplicationImportance();
        if (currentApplicationState == IMPORTANCE_FOREGROUND) {
            // Switching screens pauses one activity and resumes the next within 500 ms, so the
            // delayed pause check sees resumed ahead of paused and leaves lastApplicationState at
            // foreground. That keeps this block from running again.
            if (currentApplicationState != lastApplicationState) {
                Log.i("APPLICATION IN STATE", "IMPORTANCE_FOREGROUND");
                Crashlytics.log(1, TAG, "IMPORTANCE_FOREGROUND");
                lastApplicationState = currentApplicationState;
                PreferencesManager.setApplicationIsForeground(activity, true);
                startServiceCheckCarPositionClear(activity);
                float batteryLevel = getBatteryLevel(activity);
                // The two thresholds work as hysteresis: the notification is shown when the level
                // drops below 10 and hidden only once it rises above 10, and at exactly 10 nothing
                // changes. An unknown level reads as 50, which clears a stored low state.
                if (PreferencesManager.isLowBatteryState(activity)) {
                    if (batteryLevel > 10) {
                        PreferencesManager.setLowBatteryState(activity, false);
                        ServiceNotification.hideNotificationLowBattery(activity);
                    }
                } else if (batteryLevel < 10) {
                    PreferencesManager.setLowBatteryState(activity, true);
                    ServiceNotification.showNotificationLowBattery(activity);
                }
                if (BusProvider.getInstance() != null) {
                    BusProvider.getInstance().post(new BusEventApplicationStateChanged(true));
                }
                // Location tracking starts only for a signed-in user, meaning a non-null,
                // non-empty stored token.
                String token = PreferencesManager.getUserToken(activity.getApplicationContext());
                if (token != null && !token.isEmpty()) {
                    MainLocationService.startLocationService(activity.getApplicationContext());
                }
            }
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast; registering a null receiver returns its
     * last intent without subscribing. For example, level 45 on scale 50 gives 45/50*100 = 90.0. A
     * missing intent or a missing extra gives 50.0.
     */
    private float getBatteryLevel(Activity activity) {
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        if (intent != null) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        return (level != -1 && scale != -1) ? ((float) level / (float) scale) * 100.0f : 50.0f;
    }

    /**
     * Sends ServiceCheckLocationChanged a start intent with no key_command extra. It is called
     * from the delayed pause check when the app is found in the background.
     */
    private void stopServiceCheckPositionClear(Activity activity) {
        Intent restartService = new Intent(activity, ServiceCheckLocationChanged.class);
        activity.startService(restartService);
    }

    /**
     * Starts ServiceCheckLocationChanged with key_command 102 on each move to the foreground.
     */
    private void startServiceCheckCarPositionClear(Activity activity) {
        Intent intent = new Intent(activity, ServiceCheckLocationChanged.class);
        intent.putExtra("key_command", 102);
        activity.startService(intent);
    }

    /**
     * Finishes each tracked activity whose simple class name is in names. A null or empty names
     * list does nothing.
     */
    public void finishActivitiesWithName(List<String> names) {
        if (activities == null || names == null || names.size() <= 0) return;
        List<Activity> activityList = new ArrayList<>();
        for (Activity activity : activities) {
            String activityClass = activity.getClass().getSimpleName();
            if (activityClass != null && names.contains(activityClass)) {
                activityList.add(activity);
            }
        }
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity except those named in exclude, which must not be null. An
     * empty exclude list finishes all of them, and once the last one is destroyed
     * onActivityDestroyed ends the app.
     */
    public void clearBackStack(List<String> exclude) {
        if (activities == null) return;
        List<Activity> activityList = new ArrayList<>();
        for (Activity activity : activities) {
            String activityClass = activity.getClass().getSimpleName();
            if (activityClass != null && exclude.contains(activityClass)) {
                continue;
            }
            activityList.add(activity);
        }
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * Walks from newest to oldest and finishes each activity whose intent extras hold
     * KEY_IS_ROUTE_MODE, and each NavigateActivity. The list only shrinks in onActivityDestroyed,
     * so the indexes stay valid during the loop.
     */
    public void clearBackStackNavigation() {
        if (activities == null) return;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            String activityClass = activity.getClass().getSimpleName();
            if ((activity != null &&
                    activity.getIntent() != null &&
                    activity.getIntent().getExtras() != null &&
                    activity.getIntent().getExtras().containsKey("KEY_IS_ROUTE_MODE")) ||
                    activityClass.equals(NavigateActivity.class.getSimpleName()))
                activity.finish();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Crashlytics.log(1, TAG, "onActivityPaused:" + activity.getClass().getSimpleName());
        paused++;
        // The state is checked half a second later on a Handler. A pause followed by the next
        // screen's resume in that window is therefore not taken as going to the background.
        // Example: with one screen, resumed 1 and paused 1 gives background; switching screens
        // gives resumed 2, paused 1 and no change.
        new Handler().postDelayed(() -> {
            int currentApplicationState = getApplicationImportance();
            if (currentApplicationState == IMPORTANCE_BACKGROUND) {
                lastApplicationState = currentApplicationState;
                Crashlytics.log(1, TAG, "IMPORTANCE_BACKGROUND");
                Log.e("APPLICATION IN STATE", "IMPORTANCE_BACKGROUND");

                // These steps run every time the delayed check finds the counts equal, not only
                // when the state changes.
                PreferencesManager.setApplicationIsForeground(activity, false);
                stopServiceCheckPositionClear(activity);
                BusProvider.getInstance().post(new BusEventApplicationStateChanged(false));
            }
        }, 500);
    }

    /**
     * Number of tracked activities; 0 before the first creation.
     */
    public int getActivitiesStackSize() {
        return activities != null ? activities.size() : 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Crashlytics.log(1, TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activities != null) {
            // When the last tracked activity is destroyed, the application's onTerminate is called
            // directly; in MallAppApplication that stops its services and exits the process.
            activities.remove(activity);
            if (activities.size() == 0)
                activity.getApplication().onTerminate();
        }
        PreferencesManager.setAdsListVisible(activity.getApplicationContext(), isActivitiesContain(adsInfoActivitiesName()));
    }

    /**
     * Derives the application state from the resumed/paused counters.
     */
    private int getApplicationImportance() {
        // Background is tested first: equal counts mean background, more resumes than pauses mean
        // foreground, and anything else gives -1.
        int currentApplicationState;
        if (isApplicationInBackground()) {
            currentApplicationState = IMPORTANCE_BACKGROUND;
        } else if (isApplicationInForeground())
            currentApplicationState = IMPORTANCE_FOREGROUND;
        else currentApplicationState = -1;
        return currentApplicationState;
    }

    /**
     * @return A value indicating whether every resumed activity has been paused again.
     */
    private boolean isApplicationInBackground() {
        return paused == resumed;
    }

    /**
     * @return A value indicating whether any of the application activities are in foreground.
     */
    private boolean isApplicationInForeground() {
        return resumed > paused;
    }

    /**
     * True if any tracked activity's simple class name is in the given list; false when nothing is
     * tracked.
     */
    private boolean isActivitiesContain(List<String> containActivities) {
        if (activities == null || activities.isEmpty()) return false;
        for (Activity activity : activities) {
            String activityClass = activity.getClass().getSimpleName();
            if (activityClass != null && containActivities.contains(activityClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list of the two ads screen names on each call.
     */
    private List<String> adsInfoActivitiesName() {
        List<String> activitiesName = new ArrayList<>();
        activitiesName.add(AdsListActivity.class.getSimpleName());
        activitiesName.add(AdsDetailActivity.class.getSimpleName());
        return activitiesName;
    }
}
