/*
 * Contract between a GPS map screen and its presenter: the screen forwards its lifecycle and
 * marker info window clicks, asks for routes to be built, cleared or stepped through, and queries
 * the route steps, whether the user and the route end point are inside a venue, a title, an info
 * window adapter for route points and the last known Location.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.GpsPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public interface IBaseGpsLocationActivityPresenter {

    void buildRoute();

    void clearRoute();
    void onMarkerInfoWindowClick(Marker marker);
    void startStep(RouteStepDetail step);

    void onResume();

    void onPause();

    void onDestroy();

    List<RouteStepDetail> getRouteStepsDetails();

    void startIndoorMapEndpointRoute();

    void startIndoorMapRouteToExit();

    boolean isNextToPointRouteObjectInsideVenue();

    List<GpsPointerRouteWrapper> pointsProcessRouteObject();

    boolean isMyPointerInVenue();

    String getTitle();

    void init();
    boolean isEndPointNotVenueType();

    boolean isAutoNavigate();

    boolean isMyLocationScan();

    GoogleMap.InfoWindowAdapter getInfoWindowAdapterForRoutePointsAdapter();

    Location getLastKnownLocation();
}
