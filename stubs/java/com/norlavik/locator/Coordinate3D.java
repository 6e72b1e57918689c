/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

public class Coordinate3D {

    private final int x;
    private final int y;
    private final int z;

    public Coordinate3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
