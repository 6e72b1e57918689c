package com.dravenor.gl.view.interfaces;

import android.view.MotionEvent;

import com.dravenor.gl.GLRendererMap;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.utils.RenderConfig;
import com.dravenor.gl.view.enums.MyLocationMonitor;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.RouteModule;

/**
 * Public map view API: host lifecycle, floor content, routes and end points, camera movement and
 * the rotation and follow modes.
 */
public interface IMapGLView {

    void listenForDeviceRotationChanged();

    void onResume();

    void onPause();

    /**
     * Takes boxed values; callers pass a non-null Float.
     */
    void increaseCameraY(Float angle);

    Boolean onScroll(Float distanceX, Float distanceY);

    void setRenderConfig(RenderConfig renderConfig);

    /**
     * Highlights one facility by its id on the current floor drawing.
     */
    void highLightFacility(int facId);

    boolean onTouchEvent(MotionEvent event);

    MyLocationMonitor getMyLocationMonitor();

    float[] getCenterPoint();

    /**
     * Removes the pin that was added for this end point object.
     */
    void removeEndPoint(EndPointObject endPointObject);

    void reset();

    GLRendererMap getGLRenderer();

    void drawFloorWalls(FloorModel floorModel);

    void buildRoute(RouteModule routeModule);

    void clearLocation();

    void drawFacility(FloorModel floorModel);

    void showEndPoint(EndPointObject endPointObject);

    /**
     * Sets the listener notified before the floor changes.
     */
    void setOnFloorReadyToChangesListener(OnFloorReadyToChangesListener onFloorReadyToChangesListener);

    /**
     * Listener user click into item
     */
    void setOnItemClick(OnItemClickListener onItemClickListener);

    /**
     * call this to rotate the camera with map base on device
     */
    void activeMapRotationBaseOnDeviceRotation();

    /**
     * call this to reset the camera with map base on device
     */
    void resetMapRotationBaseOnDeviceRotation();

    /**
     * call to reset angle to 0
     */
    void resetAngle();


    /**
     * setVisibleLayers for layout such as Room, departments, center pins....
     */
    void setVisibleLayout(OverlayType overlayType, boolean isVisible);

    /**
     * Resets the map rotation to north.
     */
    void resetRotationToNorth();

    /**
     * The scrollTo methods take a target point in map coordinates; the id identifies the facility
     * or product at that point.
     */
    void scrollToFacility(Float x, Float y, Long facilityId);

    void scrollToProduct(Float x, Float y, Long productId);

    void scrollToEndPoint(Float x, Float y);

    void scrollToMyPosition();

    /**
     * Switches to rotating the position marker instead of the map.
     */
    void activeMyPositionRotating();

    /**
     * Restarts the timer that brings the camera back to my location;
     * dismissTimerConnectToMyLocation cancels it.
     */
    void resetTimerConnectToMyPointer();

    /**
     * dismiss timer
     */
    void dismissTimerConnectToMyLocation();

    void setOnMapRotateListener(OnMapRotateListener onMapRotateListener);

    void setOnMapMonitorChangeListener(IOnMapMonitorChangeListener iOnMapMonitorChangeListener);

    void setPosition(float x, float y, float z);

    void resetListenerForDeviseRotation();

    void drawPortals(FloorModel currentFloor);
}
