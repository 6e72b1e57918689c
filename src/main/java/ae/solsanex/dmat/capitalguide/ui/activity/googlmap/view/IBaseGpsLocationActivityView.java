/*
 * Callbacks a presenter uses to drive a GPS map screen: drawing point polygons, circles and route
 * polylines, switching progress indicators on and off, showing proximity, arrival and off-route
 * notices, offering indoor routing and exit dialogs, and launching the Intents the presenter
 * builds. getContext gives the presenter a Context without depending on the screen's concrete
 * type.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.view;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface IBaseGpsLocationActivityView {

    void showPointPolygon(List<LatLng> polygonList);

    void showPointCircle(LatLng p, float radius);

    void showIndoorRouteButton(boolean isShow);

    void startIndoorRouteInVenue(Intent intent);

    void showNotificationNear();

    void showNotificationIsArrived();

    void startDialogStartIndoorRouteToExit();

    void clearRouteView();

    void showDialogLeftVenueRebuildRoute(String venueToName);

    void showDialogOutTheRoute();

    void startActivityForResultExit(Intent intent);

    void showProgress();

    void hideProgress();

    void startBuildRouteOnGoogleMap();

    void setIndoorRouteEnable(boolean isGetPositionForRealTime);

    void updatePointerView();

    void showRoute(List<LatLng> poly);

    void showLoadingProgress();

    void updateLoadingProgress(int progress);

    void hideLoadingProgress();

    void animateToRoutePoints();

    void showRoutesSteps();

    void showErrorBuildRoute(String error);

    Context getContext();
}
