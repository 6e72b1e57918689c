/*
 * Stand-in for the IndoorAtlas SDK (com.indooratlas.android.sdk, not served by any registry). It
 * positions nothing by itself: locations and region changes reach the listeners only when they are
 * fed to IALocationManager, as the device service would deliver them.
 * IALocation: a position (degrees), its floor, accuracy (metres) and region.
 */
package com.indooratlas.android.sdk;

public final class IALocation {

    private final double latitude;
    private final double longitude;
    private final int floorLevel;
    private final float accuracy;
    private final IARegion region;

    public IALocation(double latitude, double longitude, int floorLevel, float accuracy, IARegion region) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.floorLevel = floorLevel;
        this.accuracy = accuracy;
        this.region = region;
    }

    /**
     * A location that only says which region the device is in; its coordinates are unknown (NaN).
     */
    public static IALocation from(IARegion region) {
        return new IALocation(Double.NaN, Double.NaN, 0, Float.NaN, region);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getFloorLevel() {
        return floorLevel;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public IARegion getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "IALocation{" + latitude + "," + longitude + ", floor=" + floorLevel + ", accuracy=" + accuracy + ", region=" + region + "}";
    }
}
