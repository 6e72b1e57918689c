/*
 * Restarts the location service whenever this receiver gets a broadcast, but only while a user
 * token is stored in preferences. The intent's action is only logged and never checked, and
 * TextUtils.isEmpty treats a null token and an empty one alike, so either leaves the service
 * unstarted.
 */
package ae.solsanex.dmat.capitalguide.services.broadcast;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class BackgroundLocationUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "BLUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: action:" + intent.getAction());
        if (!TextUtils.isEmpty(PreferencesManager.getUserToken(context))) {
            MainLocationService.startLocationService(context);
        }
    }
}
