/*
 * Immutable, serializable floor record; BuildingDao fills it from a descriptor, and the building's
 * map keys it by level.
 */
package com.norlavik.model;

import java.io.Serializable;

/**
 * One floor of a building: its level, size in millimetres and its tiled map.
 */
public class Floor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;

    private final int level;

    private final String name;

    /**
     * BuildingDao divides this by mmPerPixel to size the map, e.g. 10000 mm at 50 mm per pixel
     * gives 200 base pixels.
     */
    private final int mmWidth;

    private final int mmHeight;

    private final FloorMap defaultMap;

    public Floor(long id, int level, String name, int mmWidth, int mmHeight, FloorMap defaultMap) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.defaultMap = defaultMap;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getMmWidth() {
        return mmWidth;
    }

    public int getMmHeight() {
        return mmHeight;
    }

    public FloorMap getDefaultMap() {
        return defaultMap;
    }
}
