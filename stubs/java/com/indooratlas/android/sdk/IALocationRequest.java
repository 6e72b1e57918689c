/*
 * Stand-in for the IndoorAtlas SDK (com.indooratlas.android.sdk, not served by any registry). It
 * positions nothing by itself: locations and region changes reach the listeners only when they are
 * fed to IALocationManager, as the device service would deliver them.
 * IALocationRequest: a request for location updates, here always with the default settings.
 */
package com.indooratlas.android.sdk;

public final class IALocationRequest {

    private IALocationRequest() {
    }

    public static IALocationRequest create() {
        return new IALocationRequest();
    }
}
