package ae.solsanex.dmat.capitalguide.util;

import ae.solsanex.dmat.capitalguide.services.ServiceNotification;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Provides operations with internet connection
 */
public class ConnectionUtil {

    private static final String TAG = ConnectionUtil.class.getSimpleName();

    /**
     * Helper method to test the network connectivity
     *
     * @param context
     * @return true if there is an active network
     */
    public static synchronized boolean isNetworkConnected(Context context) {
        // Any active network counts, including one still connecting, because isConnected() is not
        // checked. The static lock serialises calls to this method only.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    /**
     * Turn on device bluetooth
     */
    public static void enableBluetoothIfNeed() {
        // getDefaultAdapter() returns null on devices without Bluetooth, and then nothing happens.
        // enable() returns before the radio is actually on.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            Log.i(TAG, "enableBluetoothIfNeed: ");
        }
    }

    /**
     * Show no network connection notification
     *
     * @param context
     */
    public static void showNoConnectionError(Context context) {
        Log.i(TAG, "showNoConnectionError: ");
        Intent intentNoConnection = new Intent(context, ServiceNotification.class);
        intentNoConnection.putExtra("key_command", 102);
        context.startService(intentNoConnection);
    }

    /**
     * Restart no network connection notification
     *
     * @param context
     */
    public static void restartNoConnectionError(Context context) {
        Log.i(TAG, "showNoConnectionError: ");
        Intent intentNoConnection = new Intent(context, ServiceNotification.class);
        // Apart from this command code, this intent is identical to the one sent by
        // showNoConnectionError.
        intentNoConnection.putExtra("key_command", 1021);
        context.startService(intentNoConnection);
    }
}
