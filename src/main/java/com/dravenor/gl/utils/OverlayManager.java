/*
 * Keeps every map overlay of the current floor, grouped by OverlayType, and is the single entry
 * point the renderer uses to build, find, update, transform and hit-test them. buildOverlays
 * rebuilds the registry from renderConfig.floorModel while carrying existing route modules over.
 * getDrawOverlays flattens the registry into a list ordered by drawOrder and caches it; getOverlay
 * and updateOverlay work on that cached list, while most other methods read mapOverlay directly.
 * setDrawOrder must be called before the first getDrawOverlays or getOverlay call, and
 * buildOverlays must run before the per-type helpers are used.
 */
package com.dravenor.gl.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.example.pavel.openglmap.R;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.model.Ray;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.overlay.CenterPointerOverlay;
import com.dravenor.gl.view.overlay.EndPointOverlay;
import com.dravenor.gl.view.overlay.FacilityOverlay;
import com.dravenor.gl.view.overlay.FloorGroundOverlay;
import com.dravenor.gl.view.overlay.FloorWallsOverlay;
import com.dravenor.gl.view.overlay.MyPointerOverlay;
import com.dravenor.gl.view.overlay.PlacementsOverlay;
import com.dravenor.gl.view.overlay.PortalsOverlay;
import com.dravenor.gl.view.overlay.RouteOverlay;
import com.dravenor.gl.view.overlay.SceneOverlay;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.interfaces.GLQueueEventListener;
import com.dravenor.gl.view.overlay.interfaces.IBaseOverlay;
import com.dravenor.gl.view.overlay.interfaces.IRouteOverlay;
import com.dravenor.gl.view.overlay.interfaces.OnRenderTransform;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.RouteModule;
import com.dravenor.net.model.WallModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlayManager {
    /**
     * Order in which overlay types are drawn; a type missing from this list is never placed in the
     * draw list, even if overlays of that type are registered.
     */
    List<OverlayType> drawOrder;
    /**
     * Registry of overlays per type, kept in insertion order within each type; several overlays
     * may share one type (for example one FloorGroundOverlay per perimeter).
     */
    Map<OverlayType, List<IBaseOverlay>> mapOverlay;
    Context mContext;
    /**
     * Lazily built, flattened draw list; null means it must be rebuilt from drawOrder and
     * mapOverlay on the next getDrawOverlays call.
     */
    private List<IBaseOverlay> listDrawOrderObjects;

    RenderConfig renderConfig;

    private static final String TAG = OverlayManager.class.getSimpleName();

    GLQueueEventListener glQueueEventListener;


    public OverlayManager(Context mContext, RenderConfig renderConfig, GLQueueEventListener glQueueEventListener) {
        this.mContext = mContext;
        this.renderConfig = renderConfig;
        this.glQueueEventListener = glQueueEventListener;
        mapOverlay = new HashMap<>();
    }

    public void setDrawOrder(List<OverlayType> drawOrder) {
        this.drawOrder = drawOrder;
    }

    /**
     * Swaps the config without rebuilding; overlays already built keep what they were given, while
     * later calls that read renderConfig.floorModel use the new floor.
     */
    public void update(RenderConfig renderConfig) {
        this.renderConfig = renderConfig;
    }

    /**
     * Appends the overlay to its type's list, creating the list on first use; an overlay of type
     * Route that is not an IRouteOverlay is dropped with only a log line. The cached draw list is
     * not reset here, so an overlay added after it was built only appears once buildOverlays
     * clears it.
     */
    public void setOverlay(IBaseOverlay object) {
        if (object.getOverlayType() == OverlayType.Route && !(object instanceof IRouteOverlay)) {
            Log.d(TAG, "setOverlay: incorrect instance OverlayType.Route ");
            return;
        }
        List<IBaseOverlay> list = new ArrayList<>();
        if (mapOverlay.containsKey(object.getOverlayType())) {
            list = mapOverlay.get(object.getOverlayType());
        } else {
            mapOverlay.put(object.getOverlayType(), list);
        }

        list.add(object);
    }

    /**
     * Applies the flag to every overlay of the type; an unregistered type is silently ignored.
     */
    public void setOverlayVisibility(OverlayType overlayType, boolean isShow) {
        if (mapOverlay.containsKey(overlayType)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(overlayType);
            for (IBaseOverlay iBaseOverlay : iBaseOverlays) {
                iBaseOverlay.setDraw(isShow);
            }
        }
    }

    /**
     * Rebuilds the whole registry for the current floor. Existing route overlays are cast to
     * RouteOverlay so their modules can be recreated; the draw cache is cleared so the next
     * getDrawOverlays reflects the new set.
     */
    public void buildOverlays() {
        // Keep the current route modules so they survive the rebuild
        List<RouteModule> list = new ArrayList<>();

        if (mapOverlay.containsKey(OverlayType.Route)) {
            List<IBaseOverlay> routeOverlays = mapOverlay.get(OverlayType.Route);
            for (IBaseOverlay iBaseOverlay : routeOverlays) {
                list.add(((RouteOverlay) iBaseOverlay).getRouteModule());
            }
        }

        mapOverlay.clear();
        listDrawOrderObjects = null;
        // The order of these setOverlay calls fixes the order inside each type's list, and
        // drawOrder fixes the order across types.
        setOverlay(new FloorWallsOverlay(mContext, renderConfig.floorModel));

        for (Perimeter perimeter : renderConfig.floorModel.getPerimeters()) {
            // One ground overlay per perimeter, all filled with the venue colour converted to GL
            // colour form.
            setOverlay(new FloorGroundOverlay(perimeter, TextureUtil.convertIntColorToGlColor(ContextCompat.getColor(mContext, R.color.color_venue)), 0, false));
        }
        setOverlay(new SceneOverlay(mContext, renderConfig.floorModel));
        setOverlay(new FacilityOverlay(mContext, renderConfig.floorModel));
        // The pointer icon depends on whether the floor's angle is set to north.
        setOverlay(new MyPointerOverlay(mContext, renderConfig.floorModel.isSetAngleToNorth() ? R.drawable.my_route_icon : R.drawable.location_pin_icon, null, new Metadata(0, Metadata.MetadataType.MY_LOCATION, new float[0])));

        // With no previous routes, a single empty route overlay is still created so
        // changeRouteModel has a target; otherwise each saved module gets its own overlay.
        if (list.size() == 0) {
            setOverlay(new RouteOverlay(renderConfig));
        } else {
            for (RouteModule routeModule : list) {
                setOverlay(new RouteOverlay(renderConfig, routeModule));
            }
        }

        setOverlay(new CenterPointerOverlay(mContext, renderConfig.floorModel, R.drawable.selected_facility_pin));
        setOverlay(new com.dravenor.gl.view.overlay.EndPointOverlay(mContext, glQueueEventListener));
        if (renderConfig.floorModel.getPortals() != null)
            setOverlay(new PortalsOverlay(mContext, renderConfig.floorModel.getPortals(), renderConfig.floorModel));

        // The center pointer is registered but hidden unless selection mode is on.
        if (!renderConfig.isSelectionMode) {
            setOverlayVisibility(OverlayType.Center, false);
        }

        setOverlay(new PlacementsOverlay(mContext, renderConfig.floorModel));
    }


    /**
     * Looks the overlay up in the draw list, so it is only found if Department is in drawOrder;
     * otherwise nothing happens.
     */
    public void updateFacilityOverlay(FloorModel floorModel) {
        FacilityOverlay facilityOverlay = (FacilityOverlay) getOverlay(OverlayType.Department);
        if (facilityOverlay != null) {
            facilityOverlay.initFacilityOverlay(floorModel);
        }
    }

    public void updatePortalsOverlay(FloorModel floorModel) {
        PortalsOverlay portalsOverlay = (PortalsOverlay) getOverlay(OverlayType.Portal);
        // A floor with null or empty portals leaves the existing portal overlay untouched.
        if (portalsOverlay != null && floorModel.getPortals() != null && !floorModel.getPortals().isEmpty()) {
            portalsOverlay.init(mContext, floorModel.getPortals(), floorModel);
        }
    }

    public void updateFloorWallsOverlay(FloorModel floorModel) {
        FloorWallsOverlay floorWallsOverlay = (FloorWallsOverlay) getOverlay(OverlayType.FloorWalls);
        if (floorWallsOverlay != null) {
            floorWallsOverlay.init(mContext, floorModel);
        }
    }


    /**
     * Scans the draw list and keeps the last index whose type matches, then replaces that entry;
     * with no match nothing changes. Only the cached draw list is changed, and mapOverlay still
     * holds the old instance until the next rebuild.
     */
    public void updateOverlay(IBaseOverlay iBaseOverlay) {
        int index = -1;
        for (int i = 0; i < getDrawOverlays().size(); i++) {
            if (iBaseOverlay.getOverlayType().equals(getDrawOverlays().get(i).getOverlayType())) {
                index = i;
            }
        }
        if (index >= 0) {
            getDrawOverlays().set(index, iBaseOverlay);
        }
    }

    /**
     * Returns the first overlay of the type in draw order, or null when the type is absent from
     * drawOrder or unregistered.
     */
    public <T extends IBaseOverlay> IBaseOverlay getOverlay(OverlayType overlayType) {
        for (IBaseOverlay baseOverlay : getDrawOverlays()) {
            if (overlayType.equals(baseOverlay.getOverlayType())) {
                return baseOverlay;
            }
        }
        return null;
    }

    /**
     * A null object or one without a map point removes its pointer view instead of placing it.
     * Otherwise the map point's x/y offsets and z level are normalized against the floor model
     * before being passed to each end point overlay with a fixed depth value.
     */
    public void showEndpointObject(EndPointObject endPointObject) {
        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.EndPoint);
        if (iBaseOverlays != null) {
            for (IBaseOverlay overlay :
                    iBaseOverlays) {
                EndPointOverlay endPointOverlay = (EndPointOverlay) overlay;

                if (endPointObject != null && endPointObject.getMapPoint() != null) {
                    MapPoint mapPoint = endPointObject.getMapPoint();
                    NodeModel nodeModel = new NodeModel(mapPoint.getXOffset(), mapPoint.getYOffset(), mapPoint.getZLevel());

                    ObjectModelTransform.normalizeNode(renderConfig.floorModel, nodeModel);
                    endPointOverlay.setPosition(endPointObject, nodeModel.getX(), nodeModel.getY(), 0.0003f);
                } else {
                    endPointOverlay.removePointerView(endPointObject);
                }
            }
        }
    }

    /**
     * Asks each end point overlay to remove the pointer view for the object.
     */
    public void hideEndpointObject(EndPointObject endPointObject) {
        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.EndPoint);
        for (IBaseOverlay overlay :
                iBaseOverlays) {
            EndPointOverlay endPointOverlay = (EndPointOverlay) overlay;
            endPointOverlay.removePointerView(endPointObject);
        }
    }

    /**
     * Only the first Department overlay is consulted; the result is null if that list is empty.
     */
    public NodeModel[] getFacilityGroundRect(long facId) {
        NodeModel[] nodeModels = null;
        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.Department);
        for (IBaseOverlay overlay :
                iBaseOverlays) {
            FacilityOverlay facilityOverlay = (FacilityOverlay) overlay;

            nodeModels = facilityOverlay.getRectFacility(facId);
            break;
        }
        return nodeModels;
    }

    /**
     * Forwards the id to every Department overlay and logs each call at error level.
     */
    public void highLightFacility(int facilityID) {

        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.Department);
        for (IBaseOverlay overlay :
                iBaseOverlays) {
            FacilityOverlay facilityOverlay = (FacilityOverlay) overlay;
            facilityOverlay.highLightFacility(facilityID);

            Log.e(TAG, "highLightFacility: ---------> CALLED : " + facilityID);
        }
    }

    public void highLightPlacements() {

        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.Placement);
        for (IBaseOverlay overlay :
                iBaseOverlays) {
            PlacementsOverlay placementsOverlay = (PlacementsOverlay) overlay;
            iBaseOverlays.add(placementsOverlay);
        }
    }


    /**
     * First EndPoint overlay, or null when that type's list is empty.
     */
    public EndPointOverlay getEndPointOverlay() {
        EndPointOverlay endPointOverlay = null;
        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.EndPoint);
        for (IBaseOverlay overlay :
                iBaseOverlays) {
            endPointOverlay = (EndPointOverlay) overlay;
            break;
        }
        return endPointOverlay;
    }

    /**
     * First Scene overlay, or null when that type's list is empty.
     */
    public SceneOverlay getSceneOverlay() {
        SceneOverlay sceneOverlay = null;
        List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.Scene);
        for (IBaseOverlay overlay :
                iBaseOverlays) {
            sceneOverlay = (SceneOverlay) overlay;
            break;
        }
        return sceneOverlay;
    }


    /**
     * Walks every registered overlay in HashMap key order, not draw order, and forwards the render
     * parameters only to overlays that implement OnRenderTransform.
     */
    public void transformOverlays(RenderParameter matrix) {
        for (OverlayType overlayType :
                mapOverlay.keySet()) {

            for (IBaseOverlay iBaseOverlay : mapOverlay.get(overlayType)) {
                if (iBaseOverlay instanceof OnRenderTransform) {
                    ((OnRenderTransform) iBaseOverlay).onRenderChangeModel(matrix);
                }
            }
        }
    }

    /**
     * Builds the cache once per rebuild: for drawOrder [FloorWalls, Route] with two route overlays
     * registered, the list is the walls overlay followed by both route overlays. The same list
     * instance is returned each time, so changes made through it (as updateOverlay does) persist.
     */
    public List<IBaseOverlay> getDrawOverlays() {
        if (listDrawOrderObjects == null) {
            this.listDrawOrderObjects = new ArrayList<>(drawOrder.size());
            for (OverlayType overlayType :
                    drawOrder) {
                if (mapOverlay.containsKey(overlayType)) {
                    List<IBaseOverlay> iBaseOverlays = mapOverlay.get(overlayType);
                    for (IBaseOverlay iBaseOverlay : iBaseOverlays) {
                        listDrawOrderObjects.add(iBaseOverlay);
                    }
                }
            }
        }
        return listDrawOrderObjects;
    }

    /**
     * Coordinates (-1, -1) disable the pointer position. Otherwise x/y are normalized against the
     * floor model and accuracy is normalized with the floor width and height before the pointer is
     * placed at a fixed depth value.
     */
    public void setMyPointerPosition(float x, float y, float accuracy) {
        if (mapOverlay.containsKey(OverlayType.MyPointer)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.MyPointer);
            for (IBaseOverlay iBaseOverlay :
                    iBaseOverlays) {
                MyPointerOverlay pointerOverlay = (MyPointerOverlay) iBaseOverlay;
                if (x == -1 && y == -1) {
                    pointerOverlay.disablePosition();
                } else {
                    NodeModel nodeModel = new NodeModel(x, y);
                    ObjectModelTransform.normalizeNode(renderConfig.floorModel, nodeModel);
                    accuracy = ObjectModelTransform.normalizeDepth(accuracy, renderConfig.floorModel.getWidth(), renderConfig.floorModel.getHeight());

                    pointerOverlay.setPosition(nodeModel.x, nodeModel.y, 0.0002f, accuracy);
                }
            }
        }
    }

    /**
     * Nothing happens when no MyPointer overlay is registered.
     */
    public void setMyPointerAngle(float angle) {
        if (mapOverlay.containsKey(OverlayType.MyPointer)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.MyPointer);
            for (IBaseOverlay iBaseOverlay :
                    iBaseOverlays) {
                float angelToNorth = renderConfig.floorModel.getAngelToNorth();
                // An angle-to-north of 360 or more in magnitude is not applied, and the pointer
                // keeps its last angle. Otherwise the pointer takes the angle as given: the caller
                // has already subtracted the north offset.
                if (Math.abs(angelToNorth) < 360f) {
                    MyPointerOverlay myPointerOverlay = (MyPointerOverlay) iBaseOverlay;
                    myPointerOverlay.setAngle(angle);
                }
            }
        }
    }

    /**
     * Passes the fixed-angle mode to every MyPointer overlay.
     */
    public void setMyPointerToNorth(boolean mode) {
        if (mapOverlay.containsKey(OverlayType.MyPointer)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.MyPointer);
            for (IBaseOverlay iBaseOverlay : iBaseOverlays) {
                MyPointerOverlay myPointerOverlay = (MyPointerOverlay) iBaseOverlay;
                myPointerOverlay.setFixedAngle(mode);
            }
        }
    }

    /**
     * Returns an empty array when no pointer is registered, so callers must check the length
     * before reading coordinates; otherwise the first pointer's center position.
     */
    public float[] getMyPointerOverlayPosition() {
        float[] position = new float[0];
        if (mapOverlay.containsKey(OverlayType.MyPointer)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.MyPointer);
            for (IBaseOverlay iBaseOverlay : iBaseOverlays) {
                MyPointerOverlay pointerOverlay = (MyPointerOverlay) iBaseOverlay;
                position = pointerOverlay.getCenterPosition();
                break;
            }
        }
        return position;
    }

    /**
     * Registers the movement callback on every pointer overlay; unCheckLocationMapToMyPointer
     * clears it by passing null.
     */
    public void checkLocationMapToMyPointer(com.dravenor.gl.view.overlay.MyPointerOverlay.MyPointerDetectMovement myPointerDetectMovement) {
        if (mapOverlay.containsKey(OverlayType.MyPointer)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.MyPointer);
            for (IBaseOverlay iBaseOverlay : iBaseOverlays) {
                MyPointerOverlay pointerOverlay = (MyPointerOverlay) iBaseOverlay;
                pointerOverlay.setMyPointerDetectMovement(myPointerDetectMovement);
            }
        }
    }

    public void unCheckLocationMapToMyPointer() {
        if (mapOverlay.containsKey(OverlayType.MyPointer)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.MyPointer);
            for (IBaseOverlay iBaseOverlay : iBaseOverlays) {
                MyPointerOverlay pointerOverlay = (MyPointerOverlay) iBaseOverlay;
                pointerOverlay.setMyPointerDetectMovement(null);
            }
        }
    }


    /**
     * Only the first route overlay is changed. A null module or one with no nodes resets the
     * route. Otherwise the module's nodes are normalized against the floor model before the module
     * is set.
     */
    public void changeRouteModel(RouteModule routeModule) {
        if (mapOverlay.containsKey(OverlayType.Route)) {
            List<IBaseOverlay> iBaseOverlays = mapOverlay.get(OverlayType.Route);
            for (IBaseOverlay iBaseOverlay :
                    iBaseOverlays) {
                RouteOverlay routeOverlay = (RouteOverlay) iBaseOverlay;
                if (routeModule != null && routeModule.getNodeModels().size() > 0) {
                    ObjectModelTransform.normalizeNodes(renderConfig.floorModel, routeModule.getNodeModels());
                    routeOverlay.setRouteModel(routeModule);
                } else {
                    routeOverlay.resetRoute();
                }
                break;
            }
        }
    }

    /**
     * Hit-tests in a fixed priority: end points, then portals, then facilities, then placements;
     * the first non-null result wins. A facility result of type NONE is treated as a miss so the
     * search continues.
     */
    public Metadata onTouchWithRay(Ray ray, float[] p, float[] v, float[] _invertedViewProjectionMatrix) {
        // End point
        if (mapOverlay.containsKey(OverlayType.EndPoint)) {
            List<IBaseOverlay> baseOverlays = mapOverlay.get(OverlayType.EndPoint);
            for (IBaseOverlay iBaseOverlay :
                    baseOverlays) {
                EndPointOverlay endPointOverlay = (EndPointOverlay) iBaseOverlay;
                Metadata metadata = endPointOverlay.onTouch(ray);
                if (metadata != null) {
                    return metadata;
                }
            }
        }

        // Portals
        if (mapOverlay.containsKey(OverlayType.Portal)) {
            List<IBaseOverlay> baseOverlays = mapOverlay.get(OverlayType.Portal);
            for (IBaseOverlay iBaseOverlay :
                    baseOverlays) {
                PortalsOverlay portalsOverlay = (PortalsOverlay) iBaseOverlay;
                Metadata metadata = portalsOverlay.onTouch(ray);
                if (metadata != null) {
                    return metadata;
                }
            }
        }

        //facility
        if (mapOverlay.containsKey(OverlayType.Department)) {
            List<IBaseOverlay> baseOverlays = mapOverlay.get(OverlayType.Department);
            for (IBaseOverlay iBaseOverlay :
                    baseOverlays) {
                FacilityOverlay facilityOverlay = (FacilityOverlay) iBaseOverlay;
                Metadata metadata = facilityOverlay.onTouch(ray);
                if (metadata != null && metadata.getType() != Metadata.MetadataType.NONE) {
                    return metadata;
                }
            }
        }


        //Placements
        if (mapOverlay.containsKey(OverlayType.Placement)) {
            List<IBaseOverlay> baseOverlays = mapOverlay.get(OverlayType.Placement);
            for (IBaseOverlay iBaseOverlay : baseOverlays) {
                PlacementsOverlay placementsOverlay = (PlacementsOverlay) iBaseOverlay;
                // The first placement overlay's result is returned as is, even when it is null.
                return placementsOverlay.onTouch(ray);
            }
        }

        return null;
    }

    /**
     * Collects the first node of each wall of every perimeter: two perimeters with 4 and 3 walls
     * give 7 nodes.
     */
    public List<NodeModel> getPerimeterNodes() {
        List<NodeModel> nodeModels = new ArrayList<>();
        for (Perimeter perimeter : renderConfig.floorModel.getPerimeters()) {
            for (WallModel wallModel : perimeter.wallModels) {
                nodeModels.add(wallModel.getNodeModels().get(0));
            }
        }
        return nodeModels;
    }
}
