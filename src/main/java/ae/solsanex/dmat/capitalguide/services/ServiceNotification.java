/*
 * Service that turns integer command codes into in-app notification dialogs. Static helpers start
 * it with a key_command extra, and onStartCommand hands the whole intent to a
 * NotificationDialogPresenter while the app is in the foreground, or stops the service when it is
 * in the background. The presenter's content is shown in DialogInstructionsActivity:
 * boundDialogIfNeed launches that activity once, a bound client reaches this service through
 * NotificationBinder and can pass the activity to setDialogActivity to give it the presenter, and
 * unbinding clears the presenter's view and the launch flag so the next request opens the activity
 * again.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.ui.dialogs.DialogInstructionsActivity;
import ae.solsanex.dmat.capitalguide.ui.dialogs.presentor.NotificationDialogPresenter;
import ae.solsanex.dmat.capitalguide.ui.dialogs.presentor.NotificationPresenter;
import ae.solsanex.dmat.capitalguide.util.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class ServiceNotification extends Service {


    public String TAG = "ServiceNotification ";
    NotificationPresenter notificationPresenter;
    /**
     * True from launching the dialog activity until unbind or a null activity, so
     * boundDialogIfNeed starts the activity at most once in between.
     */
    boolean isDialogBounded = false;

    /**
     * Each helper only sends a command code under key_command; the intent goes to the presenter
     * unchanged, so the codes must match what NotificationDialogPresenter handles.
     */
    public static void showNotificationLowBattery(Context context) {

        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 107);
        context.startService(intent);
    }

    public static void showNotificationAllowLocationPermission(Context context) {

        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 112);
        context.startService(intent);
    }

    public static void showNotificationSensorsMissing(Context context) {

        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 110);
        context.startService(intent);
    }

    public static void showNotificationGuestRegistration(Context context) {

        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 114);
        context.startService(intent);
    }

    public static void hideNotificationLowBattery(Context context) {

        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 108);
        context.startService(intent);
    }

    /**
     * Besides the command, carries the request id and sender name under FRIEND_REQUEST_ID_KEY and
     * FRIEND_FROM_NAME_KEY, passed with the whole intent to the presenter.
     */
    public static void hideNotificationFriendRequest(Context context, String fromUserName, String requestId) {
        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 109);
        intent.putExtra("FRIEND_REQUEST_ID_KEY", requestId);
        intent.putExtra("FRIEND_FROM_NAME_KEY", fromUserName);
        context.startService(intent);
    }

    public static void showNotificationForAds(Context context){
        Intent intentNoConnection = new Intent(context, ServiceNotification.class);
        intentNoConnection.putExtra("key_command", 111);
        context.startService(intentNoConnection);
    }

    public static void showNewVersionAvailability(Context context) {
        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 113);
        context.startService(intent);
    }

    public static void showSyncLoadingProgress(Context context) {
        Intent intent = new Intent(context, ServiceNotification.class);
        intent.putExtra("key_command", 115);
        context.startService(intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
        // One presenter per service instance, given this service; onDestroy destroys it, so both
        // share one lifetime.
        notificationPresenter = new NotificationDialogPresenter(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: ");
        // Each bind call gets a new binder, and every binder returns this same service instance.
        return new NotificationBinder();
    }

    public void setDialogActivity(DialogInstructionsActivity dialogActivity) {
        // A null activity only clears the launch flag; detaching the presenter from its view is
        // left to onUnbind.
        if (dialogActivity == null) {
            isDialogBounded = false;
        }else {
            dialogActivity.setNotificationPresenter(notificationPresenter);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        // Background starts are dropped: the intent is not passed on and the service stops.
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // killing it.
        if(Utils.isAppIsInBackground(this)) {
            stopSelf();
        }else {
            notificationPresenter.setEvent(intent);
        }
        return START_NOT_STICKY;
    }

    public void boundDialogIfNeed() {
        Log.i(TAG, "boundDialogIfNeed: ");
        if(!Utils.isAppIsInBackground(this)) {
            if (isDialogBounded == false) {
                Intent intentDialog = new Intent(getApplicationContext(), DialogInstructionsActivity.class);
                // NEW_TASK is required because the activity is started from a Service context
                // rather than from an activity.
                intentDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentDialog);
                isDialogBounded = true;
            }
        }
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Resetting the flag lets the next boundDialogIfNeed launch the activity again, and
        // clearing the view keeps the presenter from using the unbound activity.
        isDialogBounded = false;
        notificationPresenter.setView(null);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        notificationPresenter.destroy();
        super.onDestroy();
    }

    public class NotificationBinder extends Binder {
        public ServiceNotification getService() {
            Log.i(TAG, "getService: ");
            return ServiceNotification.this;

        }
    }
}
