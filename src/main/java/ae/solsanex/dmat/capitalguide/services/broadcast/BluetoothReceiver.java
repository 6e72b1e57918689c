package ae.solsanex.dmat.capitalguide.services.broadcast;

import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Beacon positioning needs Bluetooth. While the app is in the foreground, a Bluetooth change that
 * leaves the adapter off switches it back on, as every screen start does.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothReceiver";

    public BluetoothReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction());
        if (!Utils.isAppIsInBackground(context)) {
            ConnectionUtil.enableBluetoothIfNeed();
        }
    }
}
