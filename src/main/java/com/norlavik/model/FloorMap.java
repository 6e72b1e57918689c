package com.norlavik.model;

import com.norlavik.library.model.Tiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tiled map of a floor. Every tile is 256 px wide; a tile of size s covers s base pixels, so
 * the resolutions are the tile sizes 256, 512, ... up to maxTileSize (the coarsest).
 */
public class FloorMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double mmPerPixelBase;

    private final int maxTileSize;

    private final List<Tiles> tiles = new ArrayList<Tiles>();

    /**
     * @param mmPerPixelBase millimetres per base pixel (the finest resolution)
     * @param basePixWidth   map width in base pixels
     * @param basePixHeight  map height in base pixels
     * @param maxTileSize    largest tile size, 256 times a power of two
     */
    public FloorMap(double mmPerPixelBase, int basePixWidth, int basePixHeight, int maxTileSize) {
        this.mmPerPixelBase = mmPerPixelBase;
        this.maxTileSize = maxTileSize;
        for (int tileSize = Tiles.TILE_PIXELS; tileSize <= maxTileSize; tileSize *= 2) {
            tiles.add(new Tiles(tileSize,
                    (int) Math.ceil(basePixWidth * (double) Tiles.TILE_PIXELS / tileSize),
                    (int) Math.ceil(basePixHeight * (double) Tiles.TILE_PIXELS / tileSize)));
        }
    }

    public List<Tiles> getTiles() {
        return tiles;
    }

    public int getMaxTileSize() {
        return maxTileSize;
    }

    public double getMmPerPixelBase() {
        return mmPerPixelBase;
    }

    /**
     * The coarsest resolution whose tile edge covers at most mmPerTile millimetres, or the finest
     * one if every tile is larger.
     */
    public Tiles getFittingResolution(double mmPerTile) {
        Tiles fitting = tiles.get(0);
        for (Tiles t : tiles) {
            if (t.getTileSize() * mmPerPixelBase <= mmPerTile) {
                fitting = t;
            }
        }
        return fitting;
    }
}
