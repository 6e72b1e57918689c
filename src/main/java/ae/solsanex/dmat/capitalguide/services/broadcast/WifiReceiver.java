/*
 * While the app is in the foreground, turns a connectivity broadcast into a
 * NetworkStateChangedEvent on the BusProvider bus. The event carries whether the active network is
 * Wi-Fi or mobile and is connected or connecting. Broadcasts that arrive while the app is in the
 * background post nothing.
 */
package ae.solsanex.dmat.capitalguide.services.broadcast;

import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.NetworkStateChangedEvent;
import ae.solsanex.dmat.capitalguide.util.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class WifiReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiReceiver";

    public WifiReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: ");
        int[] networks = {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE};
        // In the background the broadcast is dropped, so subscribers get no event until a
        // broadcast arrives while the app is in the foreground.
        if(!Utils.isAppIsInBackground(context)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            boolean connected = false;
            // Example: an active Ethernet network matches neither type and posts false, while a
            // Wi-Fi network that is still connecting posts true.
            for (int networkType : networks) {
                if (activeNetwork != null &&
                        activeNetwork.getType() == networkType
                        &&
                        activeNetwork.isConnectedOrConnecting()) {
                    connected = true;
                    break;
                }
            }
            BusProvider.getInstance().post(new NetworkStateChangedEvent(connected));
        }
    }
}
