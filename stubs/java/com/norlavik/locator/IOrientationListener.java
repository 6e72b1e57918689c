/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Director class: Java subclasses receive the device heading in radians.
 */
public abstract class IOrientationListener {

    private boolean deleted;

    public abstract void onOrientationChange(float radians);

    public void delete() {
        deleted = true;
    }
}
