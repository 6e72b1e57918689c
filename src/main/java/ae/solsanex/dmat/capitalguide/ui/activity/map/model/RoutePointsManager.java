/*
 * Holds the wrappers that make up a route, treats the first as the start and the last as the
 * destination, and answers which of them lie in a given venue or floor. setRoutePoints fills the
 * single list stored under OBJECT_POINTER and then fixes the start and end. buildRouteDetails
 * needs those ends and stores the RouteStepDetail list that isShowAvailableSteps and
 * getRouteStepsDetails read. The externally set step type, the start point's type and the
 * isWithOutPositioning flag decide which ends must lie inside a venue. Lifecycle calls are
 * forwarded to every stored wrapper.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutePointsManager {
    /**
     * This is the only key used with mapRroutePoints, so the map holds at most one list.
     */
    private static int OBJECT_POINTER = 3;

    private Map<Integer, List<IndoorPointerRouteWrapper>> mapRroutePoints;
    private IndoorPointerRouteWrapper startPoint;
    private IndoorPointerRouteWrapper endPoint;
    private List<RouteStepDetail> routeStepDetails;
    private int stepType;

    private boolean isWithOutPositioning = false;

    public boolean isWithOutPositioning() {
        return isWithOutPositioning;
    }

    public void setWithOutPositioning(boolean withOutPositioning) {
        isWithOutPositioning = withOutPositioning;
    }

    public RoutePointsManager() {
        mapRroutePoints = new HashMap<>();
    }


    /**
     * Appends instead of replacing, so a second call adds to the earlier points and start and end
     * are recomputed over the combined list. Null entries are skipped. If every entry is null, no
     * list is created and start and end keep their old values.
     */
    public void setRoutePoints(List<IndoorPointerRouteWrapper> pointerRouteObjects) {
        List<IndoorPointerRouteWrapper> objectPointers;
        for (IndoorPointerRouteWrapper pointerRouteObject : pointerRouteObjects) {
            if (pointerRouteObject != null) {
                objectPointers = mapRroutePoints.get(OBJECT_POINTER);
                if (objectPointers == null) {
                    objectPointers = new ArrayList<>();
                    mapRroutePoints.put(OBJECT_POINTER, objectPointers);
                }
                objectPointers.add(pointerRouteObject);
            }
        }

        setStartPoint();
        setEndPoint();
    }

    public void buildRouteDetails(Context context) {
        // Call after setRoutePoints. A missing start or end is passed on as null.
        routeStepDetails = RouteStepDetail.buildRouteStepDetails(context, getStartPointObject(), getDestinationPointObject());
    }

    private void setEndPoint() {
        List pointers = mapRroutePoints.get(OBJECT_POINTER);
        // With a single point, endPoint keeps its previous value (null at first) rather than
        // becoming the same wrapper as the start.
        if (pointers != null && pointers.size() > 1) {
            endPoint = (IndoorPointerRouteWrapper) pointers.get(pointers.size() - 1);
        }
    }

    private void setStartPoint() {
        List pointers;
        pointers = mapRroutePoints.get(OBJECT_POINTER);
        if (pointers != null) {
            // The list is only created when a wrapper is added, so get(0) always has an element
            // here.
            startPoint = (IndoorPointerRouteWrapper) pointers.get(0);
        }
    }

    public void onPause() {
        List pointers;
        pointers = mapRroutePoints.get(OBJECT_POINTER);
        if (pointers != null) {
            for (Object object : pointers) {
                ((IndoorPointerRouteWrapper) object).onPause();
            }
        }

    }

    public void onResume() {
        List pointers;
        pointers = mapRroutePoints.get(OBJECT_POINTER);

        if (pointers != null) {
            for (Object object : pointers) {
                ((IndoorPointerRouteWrapper) object).onResume();
            }
        }


    }

    public IndoorPointerRouteWrapper getStartPoint() {
        return startPoint;
    }


    public IndoorPointerRouteWrapper getDestinationPoint() {
        return endPoint;
    }

    public PointRouteObject getStartPointObject() {
        return startPoint != null ? startPoint.pointRouteObject : null;
    }

    public PointRouteObject getDestinationPointObject() {
        return endPoint != null ? endPoint.pointRouteObject : null;
    }

    public List<EndPointObject> getEndPointObjects() {
        List<IndoorPointerRouteWrapper> pointers;
        EndPointObject endPointObject;
        List<EndPointObject> endPointObjects = new ArrayList<>();
        pointers = mapRroutePoints.get(OBJECT_POINTER);
        if (pointers != null) {
            for (IndoorPointerRouteWrapper indoorPointerRouteWrapper : pointers) {
                // Wrappers whose buildEndPoint returns null are left out, so the result can be
                // shorter than the route or empty.
                if ((endPointObject = indoorPointerRouteWrapper.buildEndPoint()) != null) {
                    endPointObjects.add(endPointObject);
                }
            }
        }

        return endPointObjects;
    }

    public List<EndPointObject> getEndPointObjectsCurrentFloor(long currentFloor, long venueId) {
        List<IndoorPointerRouteWrapper> pointers;
        List<EndPointObject> endPointObjects = new ArrayList<>();
        pointers = mapRroutePoints.get(OBJECT_POINTER);

        if (pointers != null) {
            for (IndoorPointerRouteWrapper indoorPointerRouteWrapper : pointers) {
                EndPointObject endPointObject = indoorPointerRouteWrapper.buildEndPoint();
                if (endPointObject != null) {
                    // Keeps only end points on the given floor of the given venue. For example, a
                    // point with zLevel 2 in venue 7 passes for (2, 7) but not for (1, 7).
                    if (endPointObject.getMapPoint() != null && endPointObject.getMapPoint().zLevel == currentFloor && endPointObject.getMapPoint().getVenueId() == venueId)
                        endPointObjects.add(endPointObject);

                }
            }
        }

        return endPointObjects;
    }

    public boolean isRoutePointsInSelectedVenue(long venueId) {
        boolean isInVenue = false;
        // Step type 2 checks only the start. A step from exit checks only the end. Any other case
        // needs both ends in the venue.
        if (isStepToExit()) {
            isInVenue = isStartPointInVenue(venueId);
        } else if (isStepFromExit(venueId)) {
            isInVenue = isEndPointInVenue(venueId);
        } else {
            isInVenue = isEndPointInVenue(venueId) && isStartPointInVenue(venueId);
        }
        return isInVenue;

    }

    private boolean isEndPointInVenue(long venueId) {
        return endPoint != null && endPoint.pointRouteObject.indoorPoint != null && endPoint.pointRouteObject.indoorPoint.venueId == venueId;
    }


    /**
     * Moves every CURRENT_POINT wrapper to mapPoint; a null mapPoint changes nothing. startPoint
     * and endPoint refer to the same wrapper objects, so they see the new position.
     */
    public void updateMyPointerPosition(MapPoint mapPoint) {
        List<IndoorPointerRouteWrapper> pointers;
        pointers = mapRroutePoints.get(OBJECT_POINTER);
        if (pointers != null) {
            for (IndoorPointerRouteWrapper indoorPointerRouteWrapper : pointers) {
                if (indoorPointerRouteWrapper.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT && mapPoint != null) {
                    indoorPointerRouteWrapper.pointRouteObject.indoorPoint = mapPoint;
                }
            }
        }

    }


    public boolean isStartPointFromExitForVenue(long venueId) {
        boolean isFromExit = false;
        IndoorPointerRouteWrapper currentPosition = getStartPoint();
        // True when a start that is not the current position has no indoor point or lies in
        // another venue. Also true when the start is the current position but isWithOutPositioning
        // is set. A null start throws here.
        isFromExit = (currentPosition.pointRouteObject.type != PointRouteObject.EndpointType.CURRENT_POINT &&
                (currentPosition.pointRouteObject.indoorPoint == null
                        || (currentPosition.pointRouteObject.indoorPoint != null && currentPosition.pointRouteObject.indoorPoint.venueId != venueId)))
                || (currentPosition.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT
                && isWithOutPositioning);
        return isFromExit;
    }

    public boolean isShowAvailableSteps() {
        // routeStepDetails stays null until buildRouteDetails runs, so calling this earlier
        // throws.
        return routeStepDetails.size() > 0;

    }

    public List<RouteStepDetail> getRouteStepsDetails() {
        return routeStepDetails;
    }

    public boolean isStepToExit() {
        return stepType == 2;
    }

    public boolean isStepFromExit(long venueId) {
        // Step type 4 always counts. Type 5 counts only when a current or selected start lies
        // outside venueId, and startPoint must be set in that case.
        return (stepType == 4 ||
                (stepType == 5
                        && (startPoint.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT
                        || startPoint.pointRouteObject.type == PointRouteObject.EndpointType.SELECTED_POINT)
                        && !isStartPointInVenue(venueId)));
    }

    private boolean isStartPointInVenue(long venueId) {
        return startPoint != null && startPoint.pointRouteObject.indoorPoint != null && startPoint.pointRouteObject.indoorPoint.venueId == venueId;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }


    public int getStepType() {
        return stepType;
    }

    public boolean isRouteMode(long venueId) {
        // Needs both ends set before the venue check. With only one route point endPoint stays
        // null, so this returns false.
        boolean isRouteMode = startPoint != null && endPoint != null;
        isRouteMode = isRouteMode && isRoutePointsInSelectedVenue(venueId);

        return isRouteMode;
    }
}
