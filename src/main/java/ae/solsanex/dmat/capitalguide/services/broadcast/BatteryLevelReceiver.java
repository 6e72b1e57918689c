/*
 * Reacts to battery broadcasts. A low-battery action records that state in preferences, posts a
 * LowBatteryEvent on RxBus and shows a notification. Any other action clears the stored state,
 * restarts the location service if a user token is stored, and hides that notification.
 */
package ae.solsanex.dmat.capitalguide.services.broadcast;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.LowBatteryEvent;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.util.RxBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class BatteryLevelReceiver extends BroadcastReceiver {
    private static final String TAG = "BatteryLevelReceiver";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // Every action other than ACTION_BATTERY_LOW takes the recovery branch below, and a null
        // action throws a NullPointerException here.
        boolean ifLowBattery = intent.getAction().equals(Intent.ACTION_BATTERY_LOW);
        if (ifLowBattery) {
            PreferencesManager.setLowBatteryState(mContext, true);
            RxBus.getInstance().send(new LowBatteryEvent());
            ServiceNotification.showNotificationLowBattery(mContext);
        } else {
            PreferencesManager.setLowBatteryState(mContext, false);
            if (!TextUtils.isEmpty(PreferencesManager.getUserToken(mContext))) {
                MainLocationService.startLocationService(mContext);
            }
            ServiceNotification.hideNotificationLowBattery(mContext);
        }
        Log.i(TAG, "onReceive: action:" + intent.getAction());
    }
}
