/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.util.ArrayList;
import java.util.List;

public class CppVectorOfCoordinate3D {

    private final List<Coordinate3D> items = new ArrayList<Coordinate3D>();

    public CppVectorOfCoordinate3D() {
    }

    public void add(Coordinate3D coordinate) {
        items.add(coordinate);
    }
}
