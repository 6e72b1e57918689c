/*
 * Starts the location service on any broadcast while a user token is stored. The check here is
 * only for null, so an empty token still starts the service.
 */
package ae.solsanex.dmat.capitalguide.services.broadcast;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class WakeFullReceiver extends WakefulBroadcastReceiver   {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(PreferencesManager.getUserToken(context)!=null) {
            MainLocationService.startLocationService(context);
        }
    }
}
