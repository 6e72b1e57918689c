package com.dravenor.gl.utils;

import com.dravenor.net.model.FloorModel;

/**
 * What the renderer shows: the normalised floor, the original floor in pixels (kept by the app to
 * merge later parts into), the 3D flag and the location-picking mode.
 */
public class RenderConfig {
    public boolean is3DModel;
    public boolean isSelectionMode;
    public FloorModel floorModel;
    public FloorModel floorModelOrig;
}
