/*
 * Stand-in for the IndoorAtlas SDK resources (com.indooratlas.android.sdk.resources, not served by
 * any registry). Floor plans are not downloaded: only those registered with
 * IAResourceManager.registerFloorPlan can be fetched.
 * IALatLng: a latitude/longitude pair in degrees.
 */
package com.indooratlas.android.sdk.resources;

public final class IALatLng {

    public final double latitude;
    public final double longitude;

    public IALatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "IALatLng{" + latitude + "," + longitude + "}";
    }
}
