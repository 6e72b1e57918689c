/*
 * Stand-in for the IndoorAtlas SDK (com.indooratlas.android.sdk, not served by any registry). It
 * positions nothing by itself: locations and region changes reach the listeners only when they are
 * fed to IALocationManager, as the device service would deliver them.
 * IALocationService: the SDK's positioning service. Positions here come from
 * IALocationManager's feed methods, so the service holds no state and offers no binding.
 */
package com.indooratlas.android.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IALocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
