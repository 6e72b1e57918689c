/*
 * Names each kind of overlay a layer can report, plus NONE.
 */
package com.dravenor.gl.view.overlay.enums;

public enum OverlayType {

    FloorWalls,
    FloorGround,
    Scene,
    Portal,
    Department,
    MyPointer,
    Route,
    Center,
    EndPoint,
    Placement,
    NONE
}
