package com.norlavik.library.model;

import java.io.Serializable;

/**
 * One resolution of a floor map: tiles of 256 px, each covering tileSize base pixels.
 */
public class Tiles implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TILE_PIXELS = 256;

    private final int tileSize;

    private final int sumPixWidth;

    private final int sumPixHeight;

    public Tiles(int tileSize, int sumPixWidth, int sumPixHeight) {
        this.tileSize = tileSize;
        this.sumPixWidth = sumPixWidth;
        this.sumPixHeight = sumPixHeight;
    }

    public int getTileSize() {
        return tileSize;
    }

    /**
     * Width of the whole map at this resolution, in pixels.
     */
    public int getSumPixWidth() {
        return sumPixWidth;
    }

    public int getSumPixHeight() {
        return sumPixHeight;
    }

    public int getCountHorizontalTiles() {
        return (sumPixWidth + TILE_PIXELS - 1) / TILE_PIXELS;
    }

    public int getCountVerticalTiles() {
        return (sumPixHeight + TILE_PIXELS - 1) / TILE_PIXELS;
    }
}
