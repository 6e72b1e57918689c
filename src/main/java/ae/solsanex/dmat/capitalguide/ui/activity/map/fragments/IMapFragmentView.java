/*
 * Declares the calls a venue map fragment accepts: taking the activity's presenter, reading the
 * selected map point, setting up, resetting and flagging a route, scrolling to facilities,
 * products, end points or the current position, and updating location, floor and endpoint
 * displays. Every member is abstract, so behaviour and any required call order come from
 * implementing classes.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments;

import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.PresenterIndoorMap;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

import java.util.List;

public interface IMapFragmentView {
   void setActivityPresenter(PresenterIndoorMap activityPresenter);

   MapPoint getSelectedLocation();

   void setRouteShowFlag(boolean flag);

   void resetRoute();

   void showLocationDetectingView();

   void hideLocationDetectingView();

   void clearLocation();

   void setupRoute(List<RouteStepObject> routeSteps);

   void scrollToFacility(MapPoint mapPoint, long facilityId);

   void scrollToProduct(float x, float y, float productCenterX, long productId);

   void scrollToEndPoint(float x, float y, float endPointCenterX);


   void buildRouteToEndpoint();

   void outOfRoute(boolean flag);

   void onFloorSelected(FloorObject floorObject);

   void onEndpointLeftFloor(EndPointObject endpoint);

   void highlightFacility(long facilityId);

   /**
    * Location arrives as int coordinates and an int floor id plus a double orientation, while
    * showProjection below takes its coordinates and floor id as long instead.
    */
   void setLocation(int x, int y, int floorId, double orientation);

   void showProjection(long x, long y, long floorId);

   void updateEndpointPosition(EndPointObject endPointObject);

   void updateFloorPositionText(String str);

   void scrollToCurrentPosition(long facilityOrSpaceId, long destinationId, long floorId);

   void updateFloorPositionState(int position);
}
