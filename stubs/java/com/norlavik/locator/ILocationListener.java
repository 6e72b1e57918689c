/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Director class: Java subclasses receive the Locator's position updates.
 */
public abstract class ILocationListener {

    private boolean deleted;

    public abstract void update(LocationUpdate update);

    public void delete() {
        deleted = true;
    }
}
