/*
 * Identifies a tile by building id, floor id, tile size and grid position. equals and hashCode
 * compare only these values, so keys made from different Building or Floor objects with the same
 * ids still match, as TileRequester's pending set needs.
 */
package com.norlavik.library.model;

import com.norlavik.model.Floor;

/**
 * Names one tile: building, floor, resolution, row and column. Equal keys name the same tile, so
 * it can key tile caches.
 */
public class TileKey {

    private final Building building;

    private final Floor floor;

    private final Tiles tiles;

    private final int row;

    private final int col;

    public TileKey(Building building, Floor floor, Tiles tiles, int row, int col) {
        this.building = building;
        this.floor = floor;
        this.tiles = tiles;
        this.row = row;
        this.col = col;
    }

    public Building getBuilding() {
        return building;
    }

    public Floor getFloor() {
        return floor;
    }

    /**
     * The tile size stands for the resolution, so two keys with the same row and column at
     * different resolutions differ.
     */
    public int getTileSize() {
        return tiles.getTileSize();
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileKey)) {
            return false;
        }
        TileKey other = (TileKey) o;
        return building.getId() == other.building.getId() && floor.getId() == other.floor.getId()
                && getTileSize() == other.getTileSize() && row == other.row && col == other.col;
    }

    @Override
    public int hashCode() {
        // Folds each long id into an int by XORing its upper and lower halves, then mixes in the
        // fields with factor 31; for example, building id 1 gives h = 1.
        int h = (int) (building.getId() ^ (building.getId() >>> 32));
        h = 31 * h + (int) (floor.getId() ^ (floor.getId() >>> 32));
        h = 31 * h + getTileSize();
        h = 31 * h + row;
        return 31 * h + col;
    }
}
