/*
 * Stand-in for the IndoorAtlas SDK (com.indooratlas.android.sdk, not served by any registry). It
 * positions nothing by itself: locations and region changes reach the listeners only when they are
 * fed to IALocationManager, as the device service would deliver them.
 * IALocationListener: receives locations and status changes.
 */
package com.indooratlas.android.sdk;

import android.os.Bundle;

public interface IALocationListener {
    void onLocationChanged(IALocation location);

    void onStatusChanged(String provider, int status, Bundle extras);
}
