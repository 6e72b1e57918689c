package com.norlavik.surface.library;

import com.norlavik.library.model.Building;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.model.Floor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a surface shows: building, floor, resolution, zoom and where the map's top left corner
 * lies on the surface. Tiles are 256 px and are drawn scaled by mapZoomFactor around that corner.
 */
public class SurfaceState {

    public interface FloorChangeListener {
        void floorChanged(SurfaceState surfaceState);
    }

    public Building building;

    public Floor currentFloor;

    /**
     * The resolution currently shown.
     */
    public Tiles currentTiles;

    public int surfaceWidth;

    public int surfaceHeight;

    public float mapZoomFactor = 1f;

    private float mapX;

    private float mapY;

    private final List<FloorChangeListener> floorChangeListeners = new CopyOnWriteArrayList<FloorChangeListener>();

    public float getMapX() {
        return mapX;
    }

    public float getMapY() {
        return mapY;
    }

    /**
     * Moves the map's top left corner to (x, y) on the surface.
     */
    public void setMapPosition(float x, float y) {
        mapX = x;
        mapY = y;
    }

    /**
     * Shows another floor and tells the floor change listeners.
     */
    public void setCurrentFloor(Floor floor) {
        currentFloor = floor;
        for (FloorChangeListener listener : floorChangeListeners) {
            listener.floorChanged(this);
        }
    }

    public void registerFloorChangeListener(FloorChangeListener listener) {
        floorChangeListeners.add(listener);
    }

    public void removeFloorChangeListener(FloorChangeListener listener) {
        floorChangeListeners.remove(listener);
    }

    /**
     * The tiles of currentTiles on the surface, plus margin tiles around them, as [row][col];
     * null when nothing is shown or no tile is visible.
     */
    public TileKey[][] getVisibleTiles(int margin) {
        if (building == null || currentFloor == null || currentTiles == null) {
            return null;
        }
        float tilePixels = Tiles.TILE_PIXELS * mapZoomFactor;
        int firstCol = Math.max(0, (int) Math.floor(-mapX / tilePixels) - margin);
        int lastCol = Math.min(currentTiles.getCountHorizontalTiles() - 1,
                (int) Math.floor((surfaceWidth - mapX) / tilePixels) + margin);
        int firstRow = Math.max(0, (int) Math.floor(-mapY / tilePixels) - margin);
        int lastRow = Math.min(currentTiles.getCountVerticalTiles() - 1,
                (int) Math.floor((surfaceHeight - mapY) / tilePixels) + margin);
        if (firstCol > lastCol || firstRow > lastRow) {
            return null;
        }
        TileKey[][] tiles = new TileKey[lastRow - firstRow + 1][lastCol - firstCol + 1];
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                tiles[row - firstRow][col - firstCol] = new TileKey(building, currentFloor, currentTiles, row, col);
            }
        }
        return tiles;
    }
}
