/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * One position estimate: metres from the floor origin, z the floor level.
 */
public class LocationUpdate {

    private final double x;
    private final double y;
    private final double z;
    private final double errorX;
    private final CppVectorOfStrings currentZones;

    public LocationUpdate(double x, double y, double z, double errorX, CppVectorOfStrings currentZones) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.errorX = errorX;
        this.currentZones = currentZones;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getErrorX() {
        return errorX;
    }

    public CppVectorOfStrings getCurrentZones() {
        return currentZones;
    }
}
