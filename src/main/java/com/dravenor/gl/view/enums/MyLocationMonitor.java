package com.dravenor.gl.view.enums;

/**
 * Follow mode for the user's location, reported through
 * IOnMapMonitorChangeListener.onChangesMonitor.
 */
public enum MyLocationMonitor {
    NONE, //no action
    MONITOR_ROTATE_MAP, //rotation map base on angle(rotating by user)
    MONITOR_ROTATE_POSITION // rotate position(position rotating)
}
