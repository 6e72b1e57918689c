/*
 * Contract for a GL map view. It holds the MyLocationMonitor mode and exposes the gesture
 * detector, display size, renderer and monitor-change listener. It takes Runnables through
 * queueEvent and handles scroll, camera Y increase and click-flag input.
 */
package com.dravenor.gl.view.interfaces;

import com.dravenor.gl.GLRendererMap;
import com.dravenor.gl.gestures.MultitouchGestureDetector;
import com.dravenor.gl.view.enums.MyLocationMonitor;

public interface IGLV {
    void setMyLocationMonitor(MyLocationMonitor myLocationMonitor);

    MyLocationMonitor getMyLocationMonitor();

    MultitouchGestureDetector getMultitouchGestureDetector();

    int getDisplayWidthPixels();

    int getDisplayHeightPixels();

    void queueEvent(Runnable runnable);

    boolean onScroll(float distanceX, float distanceY);

    void increaseCameraY(float amount);

    IOnMapMonitorChangeListener getOnMapMonitorChangeListener();

    void setIsClick(boolean isClick);

    GLRendererMap getGlRendererMap();
}
