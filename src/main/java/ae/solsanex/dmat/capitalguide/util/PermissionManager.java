/*
 * Tells whether the app holds the location permission at this moment.
 */
package ae.solsanex.dmat.capitalguide.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    /**
     * Checks fine location only, so holding just coarse location gives false.
     */
    public static boolean checkIsLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
