/*
 * Shows a Google map with the route points the presenter supplies and lets the user build, clear
 * and step through a route, then hand off to indoor navigation. The presenter is created in
 * onCreate from the intent extras and owns the data; this activity only draws what the presenter
 * asks for through the view interface and sends button and dialog choices back to it. The map
 * arrives asynchronously in onMapReady, and the drawing methods use it, so they expect to run
 * after it is set. The route, polygon and circle lists and the notification dialogs are shared
 * state: a null route list means no route is drawn, and a showing left-venue dialog blocks the
 * other prompts.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishNavigationStackEvent;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.GpsPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.BaseGpsLocationActivityPresenterImpl;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.IBaseGpsLocationActivityPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.view.IBaseGpsLocationActivityView;
import ae.solsanex.dmat.capitalguide.ui.activity.map.adapters.RouteStepsAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenuMap;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class BaseGpsLocationActivity extends BaseActivity implements OnMapReadyCallback, IBaseGpsLocationActivityView {

    private static final String TAG = BaseGpsLocationActivity.class.getSimpleName();

    /**
     * Menu button whose mode follows the route state: updateBuildRouteButton switches it to menu
     * mode whenever the route list is non-null.
     */
    @BindView(R.id.build_route_button)
    FloatingActionMenuMap buildRouteButton;

    @BindView(R.id.start_indoor_navigation)
    FloatingActionButton startIndoorNavigationButton;

    GoogleMap googleMap;

    private Dialog loadingDialog;
    private ProgressBar syncProgressBar;
    private ProgressDialog progressDialog;
    protected IBaseGpsLocationActivityPresenter presenter;

    @BindView(R.id.rlMapContainer)
    View rlMapContainer;

    /**
     * Each prompt is kept in its own field so a second one of the same kind is not stacked while
     * it is showing, and so other prompts can check or dismiss it.
     */
    Dialog notificationArrived;
    Dialog notificationLeftVenue;
    Dialog notificationNearTheVenue;
    Dialog notificationOutOfRoute;
    Dialog dialogStartExitFrom;

    /**
     * Null means no route is drawn; each showRoute call appends one polyline, and clearRouteView
     * removes them all and resets this to null.
     */
    protected List<Polyline> route;
    /**
     * Cleared and rebuilt on every updatePointerView; clearRouteView leaves polygons in place.
     */
    private List<Polygon> polygon;
    private List<Circle> circle;
    public static final int RESUEST_CODE_EXIT_FROM_VENUE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches the shared location service into map mode; onDestroy switches it back to
        // background mode, so the two calls must stay paired.
        boolean isServiceActive = MainLocationService.setLocationListening("on_map_event");
        if (!isServiceActive) {
            showError(getString(R.string.location_service_down));
        }
        View mContentView = inflateLayoutResource(R.layout.activity_friend_gps_location);
        // Binding must happen before the bound buttons are touched below.
        ButterKnife.bind(this, mContentView);
        // Stays disabled until the presenter calls setIndoorRouteEnable(true).
        startIndoorNavigationButton.setEnabled(false);
        // The presenter must exist before initFloatingActionMenu and getTitle, which both call
        // into it.
        presenter = new BaseGpsLocationActivityPresenterImpl(this, getIntent().getExtras());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.friend_gps_location_map_fragment_map);
        // onMapReady is called later, so googleMap stays null until then.
        mapFragment.getMapAsync(this);
        progressDialog = new ProgressDialog(this);

        initFloatingActionMenu();
        String titleString = presenter.getTitle();
        if (titleString != null) {
            setTitle(titleString);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startIndoorRouteInVenue(Intent intentPassMapInfo) {
        startActivity(intentPassMapInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBuildRouteButton();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unlike onCreate, a failure here is only logged, because the screen is going away.
        boolean isServiceActive = MainLocationService.setLocationListening("background_event");
        if (!isServiceActive) {
            Log.e(TAG, getString(R.string.location_service_down));
        }
        presenter.onDestroy();
        super.onDestroy();
    }

    @OnClick(R.id.start_indoor_navigation)
    void startIndoorNavigationClick() {
        Log.e(TAG, "startIndoorNavigationClick: ");
        // Progress is shown first; the presenter is expected to hide it or open the indoor screen.
        showProgress(getString(R.string.loading_wait));
        presenter.startIndoorMapEndpointRoute();
    }

    @Override
    public void setIndoorRouteEnable(boolean isEnable) {
        startIndoorNavigationButton.setEnabled(isEnable);
    }

    @Override
    public void showIndoorRouteButton(boolean isShow) {
        startIndoorNavigationButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done) {
            // The event is posted and the item is still passed to the superclass handling.
            BusProvider.getInstance().post(new FinishNavigationStackEvent());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @Override
    public boolean showDoneMenuItem() {
        return isRouteMode();
    }

    private boolean isRouteMode() {
        // An absent bundle or an absent key both mean non-route mode, so the Done item is hidden
        // by default.
        return getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("KEY_IS_ROUTE_MODE")
                && getIntent().getExtras().getBoolean("KEY_IS_ROUTE_MODE");
    }

    @Override
    public void showProgress() {
        showProgress(getString(R.string.loading_wait));
    }

    @Override
    public void showLoadingProgress() {
        // The dialog and its progress bar are created once and reused; each call resets the bar to
        // 0 and shows the dialog only if it is not already showing.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_progress_bar);
            syncProgressBar = (ProgressBar) loadingDialog.findViewById(R.id.sync_progress_bar);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        syncProgressBar.setProgress(0);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void updateLoadingProgress(int value) {
        // Values arriving while the dialog is hidden are dropped rather than stored.
        if (loadingDialog != null && loadingDialog.isShowing() && syncProgressBar != null) {
            syncProgressBar.setProgress(value);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before updatePointerView, which does nothing while googleMap is
        // null.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        updatePointerView();
        // Runs after updatePointerView because it reads the markers that call has just placed.
        animateToRoutePoints();
        googleMap.setOnInfoWindowClickListener(marker -> presenter.onMarkerInfoWindowClick(marker));

        // Auto-navigate mode starts building a route as soon as the map is ready, without a button
        // press.
        if (presenter.isAutoNavigate()) {
            presenter.buildRoute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showErrorBuildRoute(String text) {
        showError(text);
        hideProgress();
    }

    @Override
    public void startDialogStartIndoorRouteToExit() {

        // A left-venue prompt is replaced by this exit prompt, the reverse of what
        // showDialogLeftVenueRebuildRoute does.
        if (notificationLeftVenue != null && notificationLeftVenue.isShowing()) {
            notificationLeftVenue.dismiss();
        }

        // Only one exit prompt is shown at a time; the negative choice does nothing further.
        if (dialogStartExitFrom == null || !dialogStartExitFrom.isShowing()) {
            dialogStartExitFrom = DialogUtil.showYesNoAlert(this,
                    "",
                    getString(R.string.route_indoor_to_exit),
                    (dialogInterface, i) -> {
                        showProgress(getString(R.string.loading_wait));
                        presenter.startIndoorMapRouteToExit();

                    }, (dialogInterface, i) -> {
                    });
            dialogStartExitFrom.show();
        }
    }

    @Override
    public void startBuildRouteOnGoogleMap() {
        // Only shows progress and refreshes the button; the route itself is drawn later through
        // showRoute, which hides this progress.
        showProgress(getString(R.string.route_progress_building));
        updateBuildRouteButton();
    }

    @Override
    protected void showProgress(String message) {
        // Skipped on a finishing activity, and if a dialog is already showing its message is not
        // replaced, so the first caller's text stays visible.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showError(String error) {
        DialogUtil.getAlert(this, null, error).show();
    }

    @Override
    public void showRoute(List<LatLng> routePoints) {
        // A route may consist of several polylines, one per call, all removed together by
        // clearRouteView.
        if (route == null) {
            route = new ArrayList<>();
        }
        route.add(googleMap.addPolyline(new PolylineOptions()
                .color(ContextCompat.getColor(this, R.color.accent))
                .addAll(routePoints)
        ));
        // The route list is now non-null, so the button turns to menu mode, and the building
        // progress is closed.
        updateBuildRouteButton();
        hideProgress();
    }

    @Override
    public void showPointPolygon(List<LatLng> latLongs) {
        // Polygons added here are tracked so updatePointerView can remove them before redrawing.
        if (polygon == null) {
            polygon = new ArrayList<>();
        }
        polygon.add(googleMap.addPolygon(new PolygonOptions()
                .addAll(latLongs)
                .strokeWidth(3)
                .strokeColor(ContextCompat.getColor(this, R.color.accent))
                .fillColor(0x40a71011)
        ));
    }

    @Override
    public void showPointCircle(LatLng center, float radius) {
        // Radius is in meters as CircleOptions defines it; circles are removed only by
        // clearRouteView.
        if (circle == null) {
            circle = new ArrayList<>();
        }
        circle.add(googleMap.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .strokeWidth(3)
                .strokeColor(ContextCompat.getColor(this, R.color.accent))
                .fillColor(0x40a71011)));
    }

    private void updateBuildRouteButton() {
        buildRouteButton.buttonInMenuMode(route != null);
    }

    private void initFloatingActionMenu() {
        // Pressing the main button while the menu is open builds a route directly.
        buildRouteButton.setOpenedMenuMainButtonListener(onClickListener -> presenter.buildRoute());
        buildRouteButton.setOnClickListener(v -> {
            // Clears the route, then closes the menu and refreshes the button so it can leave menu
            // mode.
            presenter.clearRoute();
            buildRouteButton.closeMenuWithAnimation();
            updateBuildRouteButton();
        }, "first_button");
        buildRouteButton.setOnClickListener(v -> {
            presenter.buildRoute();
            buildRouteButton.closeMenuWithAnimation();
        }, "second_button");
        buildRouteButton.setOnClickListener(v -> {
            showRoutesSteps();
            buildRouteButton.closeMenuWithAnimation();
        }, "third_button");
    }

    @Override
    public void showRoutesSteps() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(R.string.select_route_step);
        tvTitle.setPadding(10, 10, 10, 10);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(20);
        dialog.setCustomTitle(tvTitle);
        // The adapter gets the presenter's step details and the value 3, the same step type that
        // clicks below ignore.
        final RouteStepsAdapter carExitAdapter = new RouteStepsAdapter(presenter
                .getRouteStepsDetails(), 3);
        dialog.setAdapter(carExitAdapter,
                (dialog1, which) -> {
                    RouteStepDetail carExit = (RouteStepDetail) carExitAdapter.getItem(which);
                    // steps of type 3 are not startable
                    if (carExit.getRouteStepType() != 3) {
                        presenter.startStep(carExit);
                    }
                });
        dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.dismiss());
        dialog.create().show();
    }

    @Override
    public void clearRouteView() {
        // Polylines and circles are removed from the map before the lists are dropped; without the
        // removal they would stay drawn with no reference left to clear them.
        if (route != null) {
            for (Polyline polyline : route) {
                polyline.remove();
            }
        }
        if (circle != null) {
            for (Circle circle1 : circle) {
                circle1.remove();
            }
        }
        // Resetting to null is what marks the route as gone and moves the button out of menu mode.
        route = null;
        circle = null;
        updateBuildRouteButton();
    }

    @Override
    public void showDialogOutTheRoute() {
        // Not shown while the left-venue prompt or another out-of-route prompt is showing.
        if ((notificationLeftVenue == null || !notificationLeftVenue
                .isShowing()) && (notificationOutOfRoute == null || !notificationOutOfRoute
                .isShowing())) {
            notificationOutOfRoute = DialogUtil.showYesNoAlert(this, "",
                    getString(R.string.left_route_text),
                    (dialogInterface, i) -> presenter.buildRoute(),
                    (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Declining keeps the current state but refreshes the button to match it.
                        updateBuildRouteButton();
                    });
            notificationOutOfRoute.show();
        }
    }

    @Override
    public void showDialogLeftVenueRebuildRoute(String objectName) {
        // Leaving the venue takes priority: a pending exit prompt is closed before this one opens.
        if (dialogStartExitFrom != null && dialogStartExitFrom.isShowing()) {
            dialogStartExitFrom.dismiss();
        }
        // Shown only once at a time; while it shows it also suppresses the out-of-route, near and
        // arrived prompts.
        if ((notificationLeftVenue == null || !notificationLeftVenue.isShowing())) {
            notificationLeftVenue = DialogUtil.showYesNoAlert(this, "",
                    objectName + " left venue. Do you want rebuild route",
                    (dialogInterface, i) -> {
                        presenter.buildRoute();
                    },
                    (dialogInterface, i) -> dialogInterface.dismiss());
            notificationLeftVenue.show();
        }
    }

    @Override
    public void updatePointerView() {
        // Wrapped in runOnUiThread so map and dialog work happens on the main thread whatever
        // thread calls it.
        runOnUiThread(() -> {
            if (googleMap != null) {
                if (polygon != null) {
                    for (Polygon polygon1 : polygon) {
                        polygon1.remove();
                    }
                }
                // All boundary polygons are dropped here and re-added from the current points
                // below, so repeated calls do not pile up shapes.
                polygon = null;
                // The blue my-location layer is shown only while scanning the user's own location
                // outside a venue.
                boolean isMyPointerVisible = presenter.isMyLocationScan() && !presenter
                        .isMyPointerInVenue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android M and later the layer is enabled only with coarse location
                    // permission, because setMyLocationEnabled throws a SecurityException without
                    // it.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission
                            .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(isMyPointerVisible);
                    }
                } else {
                    googleMap.setMyLocationEnabled(isMyPointerVisible);
                }
                googleMap.getUiSettings().setMyLocationButtonEnabled(isMyPointerVisible);

                for (GpsPointerRouteWrapper gpsProcessRoutePoint : presenter
                        .pointsProcessRouteObject()) {
                    // The old marker is removed first so each point has at most one marker after a
                    // refresh.
                    if (gpsProcessRoutePoint.mapMarker != null) {
                        gpsProcessRoutePoint.mapMarker.remove();
                        gpsProcessRoutePoint.mapMarker = null;
                    }
                    MarkerOptions markerOptions = gpsProcessRoutePoint.buildMarkerOptions();
                    if (markerOptions != null) {
                        gpsProcessRoutePoint.mapMarker = googleMap.addMarker(markerOptions);
                    }
                    List<LatLng> polygonPoints = gpsProcessRoutePoint.getBoundary();
                    // A boundary needs at least two points to be drawn; null or single-point
                    // boundaries are skipped.
                    if (polygonPoints != null && polygonPoints.size() > 1) {
                        showPointPolygon(polygonPoints);
                    }
                }
                // Set after the markers are placed so their info windows use the presenter's
                // adapter.
                googleMap.setInfoWindowAdapter(presenter.getInfoWindowAdapterForRoutePointsAdapter());
            }
        });
    }


    @Override
    public void animateToRoutePoints() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoints = false;
        for (GpsPointerRouteWrapper gpsProcessRoutePoint : presenter.pointsProcessRouteObject()) {
            // Points whose marker options are null are left out of the bounds, matching
            // updatePointerView, which adds no marker for them.
            MarkerOptions markerOptions = gpsProcessRoutePoint.buildMarkerOptions();
            if (markerOptions != null) {
                builder.include(gpsProcessRoutePoint.mapMarker.getPosition());
                hasPoints = true;
            }
        }
        // The user's last known location is added only while scanning it, so the camera frames
        // both the user and the route points.
        if (presenter.isMyLocationScan()) {
            Location lastKnownLocation = presenter.getLastKnownLocation();
            if (lastKnownLocation != null) {
                builder.include(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation
                        .getLongitude()));
                hasPoints = true;
            }
        }
        // LatLngBounds.Builder.build throws when no point was included, so with nothing to frame
        // the camera is left as is.
        if (!hasPoints) {
            return;
        }
        // Posted to the container so its measured size is known; padding is 10% of width, for
        // example 108 pixels for a 1080-pixel-wide container.
        rlMapContainer.post(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), rlMapContainer
                .getMeasuredWidth(), rlMapContainer.getMeasuredHeight(), (int) (rlMapContainer.getMeasuredWidth() * 0.1f))));
    }

    @Override
    public void showNotificationNear() {
        runOnUiThread(() -> {
            // Skipped while the left-venue prompt or another near prompt is showing.
            if ((notificationLeftVenue == null || !notificationLeftVenue.isShowing()) && (notificationNearTheVenue == null || !notificationNearTheVenue.isShowing())) {
                notificationNearTheVenue = DialogUtil.showYesNoAlert(this, "",
                        getString(R.string.create_pedestrians_route),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            presenter.buildRoute();
                        },
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // Declining the pedestrian route chains to the arrived prompt when the
                            // next route point lies inside a venue.
                            if (presenter.isNextToPointRouteObjectInsideVenue()) {
                                showNotificationIsArrived();
                            }
                        });
                notificationNearTheVenue.show();

            }
        });
    }

    @Override
    public void showNotificationIsArrived() {
        runOnUiThread(() -> {
            if ((notificationLeftVenue == null || !notificationLeftVenue
                    .isShowing()) && (notificationArrived == null || !notificationArrived
                    .isShowing())) {
                // When the end point is not a venue type, the user is offered indoor routing;
                // otherwise a plain notice is shown, and only while a route is drawn.
                if (presenter.isEndPointNotVenueType()) {
                    notificationArrived = DialogUtil.showYesNoAlert(this, "",
                            getString(R.string.route_end_start_indoor),
                            (dialogInterface, i) -> {
                                showProgress(getString(R.string.loading_wait));
                                presenter.startIndoorMapEndpointRoute();
                            },
                            (dialogInterface, i) -> dialogInterface.dismiss());
                    notificationArrived.show();
                } else if (route != null) {
                    notificationArrived = DialogUtil.getAlert(this, "",
                            getString(R.string.route_near_end_point));
                    notificationArrived.show();
                }
            }
        });
    }

    @Override
    public void startActivityForResultExit(Intent intent) {
        startActivityForResult(intent, RESUEST_CODE_EXIT_FROM_VENUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the exit screen continues by showing route-building progress on
        // the map.
        if (requestCode == RESUEST_CODE_EXIT_FROM_VENUE && resultCode == RESULT_OK) {
            startBuildRouteOnGoogleMap();
        }
    }
}
