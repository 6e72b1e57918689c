/*
 * Hosts the dialogs for notification events. onCreate binds to ServiceNotification, and once
 * connected the service receives this activity, while setNotificationPresenter registers it as the
 * presenter's view so the presenter can drive the show and hide methods. Each show method builds a
 * dialog from its factory method only when the cached field is null or no longer showing. Most
 * buttons, cancels and settings round trips end by calling removeCurrentEvent on the presenter, so
 * notificationPresenter must be set before any dialog button runs, since the listeners call it
 * without a null check. Wi-Fi and location settings are opened for result, and onActivityResult
 * then either reshows the instructions or closes the event.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.AdsDBSession;
import ae.solsanex.dmat.capitalguide.domain.ads.UpdateAdsUseCase;
import ae.solsanex.dmat.capitalguide.domain.friend.FriendInteractor;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsWrapper;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.BaseSignActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.SignSelectTypeActivity;
import ae.solsanex.dmat.capitalguide.ui.dialogs.presentor.NotificationPresenter;
import ae.solsanex.dmat.capitalguide.ui.dialogs.view.NotificationView;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity which shows the dialogs for the notification events.
 * It binds to ServiceNotification, which hands itself this activity to display the events.
 */
public class DialogInstructionsActivity extends AppCompatActivity implements NotificationView {
    public String TAG = DialogInstructionsActivity.class.getSimpleName();
    /**
     * Request codes for the two settings screens opened with startActivityForResult.
     * onActivityResult tells the two round trips apart by these values, so they must stay
     * distinct.
     */
    private static final int ACTION_WI_FI_SETTINGS = 111;
    private static final int ACTION_GPS_SETTINGS = 112;

    /**
     * Each event kind has one cached dialog. The show methods replace a field with a new dialog
     * once the old one is no longer showing, and the hide methods dismiss through the same field.
     */
    Dialog permissionDialog;
    Dialog dialogBattery;
    Dialog dialogGps;
    Dialog dialogWifi;
    Dialog dialogGuestRegistration;
    Dialog dialogServerNotResponse;
    Dialog dialogUpdates;
    /**
     * Typed as AlertDialog so that showAdsInfo can call setMessage on the instance it reuses.
     * Unlike the other fields, it is built once and kept.
     */
    AlertDialog dialogAdsInfo;
    Dialog loadingDialog;
    Dialog dialogNoSensors;

    /**
     * The same connection instance must be passed to unbindService that was passed to bindService,
     * which is why it is kept in a field.
     */
    MyConnection serviceConn;
    /**
     * True from a successful bindService until an unbind or a disconnect; it guards unbindService,
     * which throws IllegalArgumentException when called on a connection that is not bound.
     */
    boolean mBound;
    /**
     * Null until setNotificationPresenter is called from outside this activity.
     */
    NotificationPresenter notificationPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConn = new MyConnection();
        // bindService returns whether the bind request was accepted, and BIND_AUTO_CREATE starts
        // the service if it is not running. The service instance only arrives later, in
        // MyConnection.onServiceConnected.
        mBound = bindService(new Intent(this, ServiceNotification.class), serviceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers this activity as the presenter's view so that presenter calls reach these dialogs.
     * destroy undoes this with setView(null).
     */
    public void setNotificationPresenter(NotificationPresenter notificationPresenter) {
        this.notificationPresenter = notificationPresenter;
        notificationPresenter.setView(this);
    }

    @Override
    public void showLowBattery() {
        // A new dialog is built only when none exists or the previous one has been dismissed. A
        // dialog that is already showing is left alone, so repeated events do not stack copies.
        if (dialogBattery == null || !dialogBattery.isShowing()) {
            dialogBattery = getDialogBatteryLow();
            dialogBattery.show();
        }
    }

    @Override
    public void hideLowBattery() {
        if (dialogBattery != null && dialogBattery.isShowing()) {
            // dismiss() detaches the dialog window, as in the other hide methods. The next
            // showLowBattery() builds a new dialog.
            dialogBattery.dismiss();
        }
    }

    @Override
    public void showWifiInstructions() {
        // Same guard as the other show methods. Because the Wi-Fi dialog's buttons dismiss it, a
        // later call after the settings round trip builds a fresh dialog.
        if(dialogWifi == null || !dialogWifi.isShowing()) {
            dialogWifi = getDialogWifiDisconnect();
            dialogWifi.show();
        }
    }

    @Override
    public void showShowGuestMode() {
        if(dialogGuestRegistration == null || !dialogGuestRegistration.isShowing()) {
            dialogGuestRegistration = getDialogGuestRegistration();
            dialogGuestRegistration.show();
        }
    }

    @Override
    public void hideWifiInstructions() {
        if (dialogWifi != null && dialogWifi.isShowing()) {
            dialogWifi.dismiss();
        }
    }

    @Override
    public void showGPSInstructions() {
        if(dialogGps == null || !dialogGps.isShowing()) {
            dialogGps = getDialogGpsEnable();
            dialogGps.show();
        }
    }

    /**
     * Has an empty body, so this presenter call has no visible effect in this activity.
     */
    @Override
    public void showOldGPSCheckProvidersInstructions(){

    }

    @Override
    public void hideGPSInstructions() {
        if(dialogGps != null && dialogGps.isShowing()) {
            dialogGps.dismiss();
        }
    }

    @Override
    public void showServerNotResponse() {
        if (dialogServerNotResponse == null || !dialogServerNotResponse.isShowing()) {
            dialogServerNotResponse = getDialogServerNotResponse();
            dialogServerNotResponse.show();
        }
    }

    @Override
    public void hideServerNotResponse() {
        if (dialogServerNotResponse != null && dialogServerNotResponse.isShowing()) {
            dialogServerNotResponse.dismiss();
        }
    }

    @Override
    public void showDialogFriendRequest(String fromUserName, String friendRequestId) {
        // This dialog is not cached. Each call shows another dialog, even if one for the same
        // request is already visible.
        Dialog dialogAcceptFriendRequest = getDialogAcceptFriendRequest(fromUserName, friendRequestId);
        dialogAcceptFriendRequest.show();
    }

    @Override
    public void showDialogNoSensors() {
        if (dialogNoSensors == null || !dialogNoSensors.isShowing()) {
            dialogNoSensors = getDialogNoSensors();
            dialogNoSensors.show();
        }
    }

    @Override
    public void showAdsInfo() {
        // Built once and reused: each call changes only the message, so a call while the dialog is
        // visible just updates its text.
        if (dialogAdsInfo == null) {
            dialogAdsInfo = getDialogAdsInfo();
        }
        List<AdsWrapper> adsWrapperList = AdsDBSession.queryNotViewedAds(this);
        // When the query returns null or an empty list, nothing is shown and the dialog is left as
        // it was.
        if (adsWrapperList != null && !adsWrapperList.isEmpty()) {
            int adsCount = adsWrapperList.size();
            String message = null;
            // With 3 unseen ads, the message is promotions_dialog_message formatted with "3". With
            // exactly 1 ad, the message is that ad's title, or promotion_dialog_message when the
            // title is null or empty.
            if (adsCount > 1) {
                message = getString(R.string.promotions_dialog_message, String.valueOf(adsCount));
            } else if (adsCount == 1) {
                AdsWrapper adsWrapper = adsWrapperList.get(0);
                message = adsWrapper.adsTitle;
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.promotion_dialog_message);
                }
            }
            Log.i("TAG", "Ads message show" + message);
            dialogAdsInfo.setMessage(message);
            // Calling show() only when the dialog is not already showing avoids re-showing a
            // visible dialog; setMessage has already updated its text.
            if (!dialogAdsInfo.isShowing()) {
                dialogAdsInfo.show();
            }
        }
    }

    @Override
    public void destroy() {
        // Detaches from the presenter first, so no further view calls reach a finishing activity.
        // It then unbinds if still bound and finishes. When onDestroy runs later, it finds mBound
        // false and skips a second unbindService, which would throw.
        notificationPresenter.setView(null);
        if (mBound) {
            unbindService(serviceConn);
            mBound = false;
        }
        finish();
    }

    @Override
    public void showLocationPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = getDialogLocationPermissionEnable();
            permissionDialog.show();
        }
    }

    @Override
    public void showUpdatesAvailableDialog() {
        if(dialogUpdates == null || !dialogUpdates.isShowing()) {
            dialogUpdates = getUpdatesAvailableDialog();
            dialogUpdates.show();
        }
    }

    @Override
    public void showSyncLoadingProgress() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = getLoadingProgressDialog();
            loadingDialog.show();
        }
    }

    @Override
    public void hideSyncLoadingProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Also covers destruction that does not go through destroy(). In both paths the presenter
        // is told through viewDestroyedItSelf, guarded because the presenter may never have been
        // set.
        if (mBound) {
            unbindService(serviceConn);
            mBound = false;
        }
        if (notificationPresenter != null) {
            notificationPresenter.viewDestroyedItSelf();
        }
        super.onDestroy();
    }

    /**
     * Custom layout with a sign-up button and a cancel text. Both handlers dismiss through the
     * dialogGuestRegistration field rather than a local, which works because showShowGuestMode
     * stores the returned dialog there before any click can happen.
     */
    public Dialog getDialogGuestRegistration() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_guest_mode, null);

        AppCompatButton signUpButton = (AppCompatButton) view.findViewById(R.id.dialog_button_sign_up);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_action);
        signUpButton.setOnClickListener((v)-> {
            dialogGuestRegistration.dismiss();
            notificationPresenter.removeCurrentEvent();
            // Opens the sign-type screen in registration mode, passed under the "Sign type" extra
            // key.
            Intent intent = new Intent(this, SignSelectTypeActivity.class)
                    .putExtra("Sign type", BaseSignActivity.Types.REGISTRATION);
            startActivity(intent);
        });
        cancel.setOnClickListener((v)-> {
            dialogGuestRegistration.dismiss();
            notificationPresenter.removeCurrentEvent();
        });


        // Not cancelable, so the back key and outside taps cannot close it; only the two actions
        // can.
        builder.setCancelable(false);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Message prompting the user to grant location permission. The positive button opens the
     * system details page for this package, and every exit path (settings, cancel button, cancel)
     * removes the current event. The dismiss listener does nothing.
     */
    public Dialog getDialogLocationPermissionEnable() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Please grant \"Location Permission\" to use application.");
        dialogBuilder.setPositiveButton(getString(R.string.settings), (dialogInterface, which) -> {
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + getPackageName()));
            // NEW_TASK starts the settings page in its own task. NO_HISTORY keeps it off the back
            // stack once the user leaves it, and EXCLUDE_FROM_RECENTS hides it from the recent
            // apps list.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i);
            notificationPresenter.removeCurrentEvent();
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });
        dialogBuilder.setOnDismissListener(dialogInterface -> {
        });
        dialogBuilder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return dialogBuilder.create();
    }

    public Dialog getUpdatesAvailableDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.updates_available_text));
        dialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            Log.i("TAG", "Redirect to store");
            // The event is removed before launching the store, so it is closed even if both
            // launches below fail.
            notificationPresenter.removeCurrentEvent();
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ae.solsanex.dmat.capitalguide"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=ae.solsanex.dmat.capitalguide")));
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });

        dialogBuilder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return dialogBuilder.create();
    }

    /**
     * The positive button opens the location settings for result without removing the event.
     * onActivityResult with ACTION_GPS_SETTINGS then decides whether to ask again or close the
     * event.
     */
    public Dialog getDialogGpsEnable() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.gps_network_not_enabled));
        dialogBuilder.setPositiveButton(getString(R.string.open_location_settings), (dialogInterface, which) -> {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(myIntent, ACTION_GPS_SETTINGS);
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });
        dialogBuilder.setOnDismissListener(dialogInterface -> {
        });
        dialogBuilder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return dialogBuilder.create();
    }

    public Dialog getDialogBatteryLow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button closes it. The cancel listener fires only on a
        // cancel() made from code.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.low_battery_location_detection_off));
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });
        builder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return builder.create();
    }

    /**
     * Accept and Reject each remove the event at once and then send the approve or reject request
     * with the stored user token. The request runs on the IO scheduler, and its result is observed
     * on the main thread. On success, MainSyncService friend-request sync is started; errors are
     * only printed.
     */
    public Dialog getDialogAcceptFriendRequest(String fromUserName, final String requestId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // The friend request string resource is expected to hold one format placeholder, which
        // fromUserName fills.
        builder.setMessage(String.format(getString(R.string.somebody_sent_friend_request), fromUserName));
        builder.setPositiveButton(R.string.accept, (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
            new FriendInteractor()
                    .getObserverApproveFriendRequest(PreferencesManager.getUserToken(this), requestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        MainSyncService.startSyncFriendRequest(this);
                    }, Throwable::printStackTrace);
        });
        builder.setNegativeButton(R.string.reject, (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
            new FriendInteractor()
                    .getObserverRejectFriendRequest(PreferencesManager.getUserToken(this), requestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        MainSyncService.startSyncFriendRequest(this);
                    }, Throwable::printStackTrace);
        });
        builder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return builder.create();
    }

    public Dialog getDialogWifiDisconnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.wi_fi_title);
        builder.setMessage(getString(R.string.wi_fi_msg));
        // Opens the Wi-Fi settings for result and leaves the event open. onActivityResult with
        // ACTION_WI_FI_SETTINGS inspects the Wi-Fi state when the user returns.
        builder.setPositiveButton(R.string.wi_fi_connect, (dialogInterface, i) -> {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), ACTION_WI_FI_SETTINGS);
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });

        builder.setOnDismissListener(dialogInterface -> {
        });

        builder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return builder.create();
    }

    public Dialog getDialogServerNotResponse() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_server_response);
        builder.setMessage(getString(R.string.dialog_server_response_msg));
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });
        builder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return builder.create();
    }

    public Dialog getDialogNoSensors() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.error_required_sensors_missing));
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            notificationPresenter.removeCurrentEvent();
        });
        builder.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return builder.create();
    }

    /**
     * Used only from onActivityResult while Wi-Fi is enabling or enabled. It is stored in
     * dialogWifi, so hideWifiInstructions also dismisses this progress dialog.
     */
    public Dialog getDialogProgressWifi() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wi_fi_progress_connecting));
        progressDialog.setOnCancelListener(dialogInterface -> {
            notificationPresenter.removeCurrentEvent();
        });
        return progressDialog;
    }

    /**
     * Title-less dialog with a transparent window background, so only the progress layout is
     * visible. It ignores the back key and outside taps, so only hideSyncLoadingProgress closes
     * it, and it never removes an event.
     */
    public Dialog getLoadingProgressDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress_bar);
        dialog.findViewById(R.id.sync_progress_bar).setVisibility(View.VISIBLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Built without a message, because showAdsInfo sets the message on every call. Open shows
     * AdsListActivity limited to new ads through the only_new_ads extra.
     */
    public AlertDialog getDialogAdsInfo() {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.info))
                .setPositiveButton(getString(R.string.open), (dialogInterface, which) -> {
                    Intent adsIntent = new Intent(this, AdsListActivity.class);
                    adsIntent.putExtra("only_new_ads", true);
                    startActivity(adsIntent);
                    notificationPresenter.removeCurrentEvent();
                })
                .setNeutralButton(getString(R.string.close), (dialogInterface, i) -> {
                    notificationPresenter.removeCurrentEvent();
                    // Runs UpdateAdsUseCase with an empty subscriber, so its results and errors
                    // are ignored here.
                    UpdateAdsUseCase updateAdsUseCase = new UpdateAdsUseCase(this, true);
                    updateAdsUseCase.execute(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                        }
                    });
                })
                .setCancelable(false)
                .create();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_WI_FI_SETTINGS) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WIFI_STATE_ENABLING or WIFI_STATE_ENABLED replaces dialogWifi with the connecting
            // progress dialog. DISABLING or DISABLED shows the instructions again. Any other
            // state, such as WIFI_STATE_UNKNOWN, closes the event.
            if ((wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
                    || (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) {
                dialogWifi  = getDialogProgressWifi();
                dialogWifi.show();
            } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING
                    || wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                showWifiInstructions();
            } else {
                notificationPresenter.removeCurrentEvent();
            }
        } else if (requestCode == ACTION_GPS_SETTINGS) {
            // If location is still off when the user returns from settings, the GPS dialog is
            // rebuilt and shown again; otherwise the event is closed.
            if (!LocationUtil.checkLocationEnabled(this)) {
                showGPSInstructions();
            } else {
                notificationPresenter.removeCurrentEvent();
            }
        }
    }

    /**
     * Receives the binding started in onCreate. The cast in onServiceConnected requires
     * ServiceNotification to return its NotificationBinder from a bind in the same process. The
     * connected service is handed this activity, which lets it reach the dialogs.
     */
    class MyConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceNotification.NotificationBinder binder = (ServiceNotification.NotificationBinder) service;
            ServiceNotification serviceInstance = binder.getService();
            serviceInstance.setDialogActivity(DialogInstructionsActivity.this);
            mBound = true;
        }
    }
}
