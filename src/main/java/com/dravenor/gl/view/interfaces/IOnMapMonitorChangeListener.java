/*
 * Callbacks for a user move of the map and for a MyLocationMonitor mode change.
 */
package com.dravenor.gl.view.interfaces;

import com.dravenor.gl.view.enums.MyLocationMonitor;

public interface IOnMapMonitorChangeListener {
    void onMapChangesUserMove();

    void onChangesMonitor(MyLocationMonitor myLocationMonitor);
}
