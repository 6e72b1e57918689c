package com.norlavik.shared;

import java.io.Serializable;

/**
 * A position in a building: x and y in millimetres from the floor's origin, z the floor level.
 * Travels between client and service in Bundles, hence Serializable.
 */
public class Coordinate implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int z;

    public Coordinate(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
