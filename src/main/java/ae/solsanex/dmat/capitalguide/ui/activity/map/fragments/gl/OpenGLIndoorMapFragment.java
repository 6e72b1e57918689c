/*
 * Hosts the OpenGL indoor map for one floor and connects it to two presenters: a FloorMapPresenter
 * that receives map clicks and builds routes, and the activity's PresenterIndoorMap, which owns
 * floor, location and route state. onActivityCreated builds the floor data, and showGLBaseOnConfig
 * then creates a fresh MapGLView and puts it in the container. Until that view reports its floor
 * is ready, scroll requests are held in taskScrollToPosition and highlight requests in
 * taskHeightLightFacility, and the ready callback runs them. isRouteShown decides whether location
 * fixes move the marker directly (setLocation) or through route projections (showProjection).
 * Tapping pins opens one detail dialog at a time, and its onGoTo callback turns the pin into a
 * route request.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RoutesResponse;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.PresenterIndoorMap;
import ae.solsanex.dmat.capitalguide.ui.activity.map.adapters.CarExitAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.IMapFragmentView;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.IndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.dialogs.EndPointDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.FacilityDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.PlacementDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.ProductDetailDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.SpacesDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.listeners.IPinDialogListener;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.ObjectModelTransform;
import com.dravenor.gl.utils.RenderConfig;
import com.dravenor.gl.view.MapGLView;
import com.dravenor.gl.view.enums.MyLocationMonitor;
import com.dravenor.gl.view.interfaces.IMapGLView;
import com.dravenor.gl.view.interfaces.IOnMapMonitorChangeListener;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.RouteModule;
import com.orhanobut.logger.Logger;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the map view for both presenters (IMapFragmentView) and as the listener that the pin
 * detail dialogs call back when the user asks to go to a pin (IPinDialogListener).
 */
public class OpenGLIndoorMapFragment extends Fragment implements IMapFragmentView, IPinDialogListener {

    /**
     * Holds the map view. showGLBaseOnConfig empties it and adds the new GL view each time, so it
     * only ever holds the current one.
     */
    @BindView(R.id.layoutContainerForMap)
    protected RelativeLayout layoutContainerForMap;
    @BindView(R.id.linear_layout_map_rotate)
    protected ViewGroup linearLayoutRotateMap;
    @BindView(R.id.venue_map_floor_choose)
    protected FloatingActionButton chooseFloor;
    @BindView(R.id.venue_map_reset_rotation_button)
    protected FloatingActionButton resetRotationButton;
    @BindView(R.id.tvFloorLevel)
    protected TextView tvFloorLevel;
    @BindView(R.id.venue_map_route_button)
    protected ImageView buildRouteButton;
    @BindView(R.id.venue_map_menu_route_button)
    protected ImageView menuRouteButton;
    @BindView(R.id.venue_map_scroll_to_location_button)
    protected ImageView scrollToPositionButton;
    @BindView(R.id.venue_map_outdoor_action)
    protected ImageView venueMapOutdoorAction;
    /**
     * Package-private unlike the other bound views. Most code that changes its visibility checks
     * it for null first.
     */
    @BindView(R.id.pbDetectingLocation)
    ProgressBar pbDetectingLocation;

    /**
     * Set to true only when setupRoute draws a non-empty route, and cleared by resetRoute. While
     * it is true, setLocation leaves the marker alone and showProjection moves it, and outOfRoute
     * is allowed to rebuild the route.
     */
    private boolean isRouteShown;
    /**
     * Created and given this view in onActivityCreated. Click handlers, map item clicks and
     * onDestroy all use it without a null check.
     */
    IFloorPresenter presenter;

    /**
     * Injected through setActivityPresenter. Only the task posted in onActivityCreated checks it
     * for null, so it must be set before any other callback or click reaches this fragment.
     */
    PresenterIndoorMap activityPresenter;
    /**
     * Null until the first showGLBaseOnConfig call, then replaced by a new MapGLView on every
     * later call.
     */
    IMapGLView glSurfaceView;
    RenderConfig renderConfig;
    /**
     * Holds one deferred scroll. Each scroll request made before the map is ready overwrites it,
     * so only the latest runs, once, from the floor-ready callback.
     */
    Runnable taskScrollToPosition;
    /**
     * Unlike the scroll task, every queued highlight is kept and run in the order it was added.
     */
    List<Runnable> taskHeightLightFacility = new ArrayList<>();
    /**
     * Cleared when a new GL view is built and set at the end of the floor-ready callback. The
     * scroll and highlight methods act at once only while it is true.
     */
    boolean isReadyToShow = false;
    /**
     * The currently open pin detail dialog, if any. The tap handlers open no new dialog while this
     * one is showing.
     */
    private Dialog pinDetailDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indoor_map_gl, container, false);
        // Binds the @BindView fields and @OnClick handlers to the inflated layout, so they exist
        // only after onCreateView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new FloorMapPresenter();
        presenter.setView(this);
        // post defers the work to the main thread after the container is attached, so the floor
        // data is built once the view hierarchy exists.
        layoutContainerForMap.post(() -> {
            if (activityPresenter != null) {
                presenter.buildDataToShow(activityPresenter.getCurrentFloorObject(), activityPresenter.getCurrentFloorFacilities());
                activityPresenter.updateStateButtonManualPosition();
                // The outdoor action button is shown only while the route is a step towards the
                // venue exit.
                venueMapOutdoorAction.setVisibility(activityPresenter.isStepToExit() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds a new MapGLView from renderConfig and wires its callbacks to this fragment and the
     * presenters. Progress is shown and isReadyToShow cleared first, so requests made while the
     * floor loads are deferred. The activity's selection mode is copied into the config before the
     * view is constructed from it. The view is added to the container last, replacing any earlier
     * one.
     */
    @DebugLog
    public void showGLBaseOnConfig(RenderConfig renderConfig) {
        this.renderConfig = renderConfig;
        activityPresenter.showProgress();
        isReadyToShow = false;
        renderConfig.isSelectionMode = activityPresenter.isSelectionMode;
        glSurfaceView = new MapGLView(getActivity(), renderConfig);

        // Map callbacks are marshalled with runOnUiThread before touching views. The compass
        // button turns the opposite way to the map: a map rotation of 30 gives a button rotation
        // of -30.
        glSurfaceView.setOnMapRotateListener(value ->
                getActivity().runOnUiThread(() -> resetRotationButton.setRotation(-value)));

        glSurfaceView.setOnItemClick(metadata -> {
            presenter.processMapItemClick(metadata);
        });

        // Runs each time the GL view reports that the floor is ready. Location and progress are
        // updated first, then the pending scroll, the endpoints for this floor and the queued
        // highlights, and only then is isReadyToShow set, so later requests act at once.
        glSurfaceView.setOnFloorReadyToChangesListener(() ->
                getActivity().runOnUiThread(() -> {
                    activityPresenter.updateLocationOnMap();
                    activityPresenter.hideProgress();
                    glSurfaceView.listenForDeviceRotationChanged();
                    // Cleared after running so a later floor-ready event does not replay an old
                    // scroll.
                    if (taskScrollToPosition != null) {
                        taskScrollToPosition.run();
                        taskScrollToPosition = null;
                    }

                    for (EndPointObject endPointObject : activityPresenter.getEndPointObjectsCurrentFloor()) {
                        glSurfaceView.showEndPoint(endPointObject);
                    }

                    if (taskHeightLightFacility != null) {
                        for (Runnable item : taskHeightLightFacility) {
                            item.run();
                        }
                        // Clearing after the loop makes each queued highlight run once.
                        taskHeightLightFacility.clear();
                    }

                    isReadyToShow = true;
                    if (pbDetectingLocation != null) {
                        // Brings the detecting indicator in line with the presenter's state now
                        // that the floor is shown.
                        pbDetectingLocation.setVisibility(activityPresenter.isDetectingLocation() ? View.VISIBLE : View.GONE);
                    }
                    activityPresenter.updateRouteState();
                    checkRouteButtonVisibility();
                }));

        // Keeps the location button icon in step with the GL view's monitor mode. Three modes map
        // to three icons, and a manual map move always shows the disabled icon. The mode is read
        // back from the view rather than from the argument.
        glSurfaceView.setOnMapMonitorChangeListener(new IOnMapMonitorChangeListener() {
            @Override
            public void onChangesMonitor(MyLocationMonitor myLocationMonitor) {
                if (glSurfaceView.getMyLocationMonitor() == MyLocationMonitor.NONE) {
                    scrollToPositionButton.setImageResource(R.drawable.my_location_icon_disable);
                } else if (glSurfaceView.getMyLocationMonitor() == MyLocationMonitor.MONITOR_ROTATE_POSITION) {
                    scrollToPositionButton.setImageResource(R.drawable.my_location_icon);
                } else if (glSurfaceView.getMyLocationMonitor() == MyLocationMonitor.MONITOR_ROTATE_MAP) {
                    scrollToPositionButton.setImageResource(R.drawable.navigation_item);
                }
            }

            @Override
            public void onMapChangesUserMove() {
                scrollToPositionButton.setImageResource(R.drawable.my_location_icon_disable);
            }
        });
        // The icon starts as disabled for every new view, whatever mode the previous view was in.
        scrollToPositionButton.setImageResource(R.drawable.my_location_icon_disable);
        // Removing all children first keeps only one GL view in the container.
        layoutContainerForMap.removeAllViews();
        layoutContainerForMap.addView((View) glSurfaceView);
        resetRotationButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.venue_map_floor_choose)
    void onClickFloorChoose() {
        activityPresenter.chooiseFloor();
    }

    @OnClick(R.id.venue_map_outdoor_action)
    void onClickVenueMapOutdoor() {
        activityPresenter.showOutDoorRoute();
    }

    @OnClick(R.id.venue_map_scroll_to_location_button)
    void onClickScrollToPosition() {
        activityPresenter.scrollToCurrentPosition();
    }

    /**
     * Picks a route kind from the activity's state. If the destination instance has a floor id
     * above 0, that floor's level is loaded from the database and written into the destination's
     * zLevel. Then the checks run in order: start from an exit, step to exit with a known start,
     * both points in the venue with a non-EMPTY destination, and otherwise an out-of-venue alert.
     * For example, when the start is an exit, only the destination point is passed on.
     */
    @OnClick(R.id.venue_map_route_button)
    void onClickBuildRouteToEndPoint() {
        IndoorPointerRouteWrapper destination = activityPresenter.getDestinationPoint();
        IndoorPointerRouteWrapper start = activityPresenter.getStartPoint();
        PointRouteObject<FacilityObject> pointRouteObjectDestination = destination.pointRouteObject;
        // Because of generic erasure, reading instance as FacilityObject throws ClassCastException
        // when it holds another type. The catch skips the level update in that case, and routing
        // still goes ahead.
        try {
            if (pointRouteObjectDestination.instance != null && pointRouteObjectDestination.instance.getFloorId() > 0) {
                FloorObject floorObject = FloorDBSession.getFloorData(getContext(), pointRouteObjectDestination.instance.getFloorId());
                destination.pointRouteObject.indoorPoint.zLevel = floorObject.getLevel();
            }
        } catch (ClassCastException e) {
            Log.e("ClassCastException", e.getMessage());
            e.printStackTrace();
        }
        if (activityPresenter.isStartPointFromExit()) {
            presenter.buildRouteFromExit(destination.pointRouteObject.indoorPoint);
        } else if (activityPresenter.isStepToExit() && start != null) {
            presenter.buildRouteToExitOrCar(start.pointRouteObject);
        } else if (activityPresenter.isRoutePointsInSelectedVenue()) {
            if (destination.pointRouteObject.type != PointRouteObject.EndpointType.EMPTY) {
                presenter.buildRouteToEndPoint(start.pointRouteObject.indoorPoint, destination.pointRouteObject.indoorPoint);
            }
        } else {
            Dialog alertDialog = DialogUtil.getAlert(getActivity(), "", getString(R.string.location_out_of_this_venue));
            alertDialog.show();
        }


    }

    public void hideCameraRotateButtons() {
        linearLayoutRotateMap.setVisibility(View.GONE);

    }

    public void showCameraRotateButtons() {
        linearLayoutRotateMap.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until a GL view exists.
     */
    public void showRoute(RouteModule routeModule) {
        if (glSurfaceView != null) glSurfaceView.buildRoute(routeModule);
    }

    @OnClick(R.id.venue_map_menu_route_button)
    public void onClickMenuButton() {
        displayPopupWindow();
    }

    @OnClick(R.id.venue_map_reset_rotation_button)
    public void clickResetModel() {
       // Does nothing until a GL view exists.
       if (glSurfaceView != null) glSurfaceView.resetRotationToNorth();
    }



    public void showProgress() {
        activityPresenter.showProgress();
    }

    public void hideProgress() {
        activityPresenter.hideProgress();
    }

    /**
     * Passes the raw response to the activity's route manager. The setupRoute(List) overload is
     * the one that actually draws steps.
     */
    public void setupRoute(RoutesResponse routeResponse) {
        this.activityPresenter.setupRouteManager(routeResponse);
    }

    public void showError(String error) {
        Dialog alertDialog = DialogUtil.getAlert(getActivity(), getString(R.string.error), error);
        alertDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events only when a GL view has been created.
        if (glSurfaceView != null)
            glSurfaceView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glSurfaceView != null) glSurfaceView.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaches this view from the floor presenter before the fragment is torn down.
        presenter.unbindView();
        super.onDestroy();
    }

    /**
     * Ignores its argument and rebuilds from the activity presenter's current floor. Highlights
     * queued for the old floor are dropped first. The call is skipped when the fragment is not
     * attached to an activity.
     */
    @Override
    public void onFloorSelected(FloorObject floorObject) {
        if (getActivity() != null) {
            glSurfaceView.reset();
            taskHeightLightFacility.clear();
            presenter.buildDataToShow(activityPresenter.getCurrentFloorObject(), activityPresenter.getCurrentFloorFacilities());
            showProgress();
        }
    }

    @Override
    public void setActivityPresenter(PresenterIndoorMap activityPresenter) {
        this.activityPresenter = activityPresenter;
    }

    /**
     * The build-route button shows only when both route points are in this venue and no route has
     * been set up yet.
     */
    public void checkRouteButtonVisibility() {
        boolean isShow = activityPresenter.isRoutePointsInSelectedVenue() && !activityPresenter.isRouteSetup();
        buildRouteButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showRouteMenuButton(boolean isShow) {
        menuRouteButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-empty step list is drawn and marks the route as shown. Null or empty goes through
     * resetRoute, so the map and buttons return to the no-route state.
     */
    @Override
    public void setupRoute(List<RouteStepObject> routeStepObjects) {
        if (routeStepObjects != null && routeStepObjects.size() > 0) {
            glSurfaceView.buildRoute(prepareRouteModule(routeStepObjects));
            checkRouteButtonVisibility();
            showRouteMenuButton(true);
            isRouteShown = true;
        } else {
            resetRoute();
            isRouteShown = false;
        }
    }

    /**
     * Turns each step's px and py, narrowed from double to float, into a NodeModel in list order.
     * A three-step list gives a module with three nodes. Step height is not used.
     */
    private RouteModule prepareRouteModule(List<RouteStepObject> routeStepObjects) {
        List<NodeModel> nodeModelsRouteFloor = new ArrayList<>();
        for (RouteStepObject routeStepObject : routeStepObjects) {
            nodeModelsRouteFloor.add(new NodeModel((float) routeStepObject.getPx(), (float) routeStepObject.getPy()));
        }
        RouteModule routeModule = new RouteModule();
        routeModule.setNodeModels(nodeModelsRouteFloor);
        String json = new Gson().toJson(routeModule);
        return routeModule;
    }

    /**
     * buildRoute is handed a null module instead of a route. The menu button stays visible if the
     * activity presenter still has a route set up.
     */
    @Override
    public void resetRoute() {
        isRouteShown = false;
        glSurfaceView.buildRoute(null);
        checkRouteButtonVisibility();
        showRouteMenuButton(activityPresenter.isRouteSetup());
    }

    @Override
    public void clearLocation() {
        if (scrollToPositionButton != null) {
            // The button is made INVISIBLE rather than GONE, so it keeps its place in the layout
            // when location is not available in this venue.
            scrollToPositionButton.setVisibility(activityPresenter.locationAvailableInSelectedVenue() ? View.VISIBLE : View.INVISIBLE);

            if (pbDetectingLocation != null) {
                pbDetectingLocation.setVisibility(activityPresenter.isDetectingLocation() ? View.VISIBLE : View.GONE);
            }
        }

        if (null != glSurfaceView) {
            glSurfaceView.clearLocation();
            checkRouteButtonVisibility();
        }
    }

    /**
     * The height and floor value z is not used, and radiusError is narrowed to float. While a
     * route is shown the marker is not moved here; showProjection moves it instead.
     */
    @Override
    public void setLocation(int x, int y, int z, double radiusError) {
        if (pbDetectingLocation != null) {
            pbDetectingLocation.setVisibility(activityPresenter.isDetectingLocation() ? View.VISIBLE : View.GONE);
        }

        if (scrollToPositionButton != null) {
            scrollToPositionButton.setVisibility(View.VISIBLE);
        }
        if (null != glSurfaceView) {
            checkRouteButtonVisibility();
            if (!isRouteShown)
                glSurfaceView.setPosition(x, y, (float) radiusError);
        }
    }

    /**
     * Moves the marker to the projected point with a zero error radius, but only while a route is
     * shown.
     */
    @Override
    public void showProjection(long x, long y, long z) {
        if (isRouteShown) {
            Logger.e("----------------> " + x + " " + y + " " + z);
            glSurfaceView.setPosition((float) x, (float) y, 0);
        }
    }

    /**
     * The coordinates are not used. When the map is ready, each press steps the monitor mode: NONE
     * goes to position rotating, position rotating goes to map rotation, and map rotation goes
     * back to position rotating. Before the map is ready, a deferred scroll to my position is
     * stored in place of any earlier pending scroll.
     */
    @Override
    public void scrollToCurrentPosition(long x, long y, long z) {
        if (glSurfaceView != null && isReadyToShow) {
            if (glSurfaceView.getMyLocationMonitor() == MyLocationMonitor.NONE) {
                glSurfaceView.activeMyPositionRotating();
            } else if (glSurfaceView.getMyLocationMonitor() == MyLocationMonitor.MONITOR_ROTATE_POSITION) {
                glSurfaceView.activeMapRotationBaseOnDeviceRotation();
            } else if (glSurfaceView.getMyLocationMonitor() == MyLocationMonitor.MONITOR_ROTATE_MAP) {
                glSurfaceView.activeMyPositionRotating();
            }
        } else {
            taskScrollToPosition = () -> {
                glSurfaceView.scrollToMyPosition();
                glSurfaceView.activeMyPositionRotating();
            };
        }
    }

    /**
     * Scrolls at once when the map is ready; otherwise the scroll replaces any pending one. z is
     * ignored.
     */
    @Override
    public void scrollToEndPoint(float x, float y, float z) {
        if (glSurfaceView != null && isReadyToShow) {
            glSurfaceView.scrollToEndPoint(x, y);
        } else {
            taskScrollToPosition = () -> {
                glSurfaceView.scrollToEndPoint(x, y);
            };
        }
    }

    /**
     * Same deferral rule as scrollToEndPoint, using the map point's offsets and the facility id.
     */
    @Override
    public void scrollToFacility(MapPoint mapPoint, long facilityId) {
        if (glSurfaceView != null && isReadyToShow) {
            glSurfaceView.scrollToFacility(mapPoint.getXOffset(), mapPoint.getYOffset(), facilityId);
        } else {
            taskScrollToPosition = () -> {
                glSurfaceView.scrollToFacility(mapPoint.getXOffset(), mapPoint.getYOffset(), facilityId);
            };
        }
    }

    /**
     * Same deferral rule, with z ignored.
     */
    @Override
    public void scrollToProduct(float x, float y, float z, long facilityId) {
        if (glSurfaceView != null && isReadyToShow) {
            glSurfaceView.scrollToProduct(x, y, facilityId);
        } else {
            taskScrollToPosition = () -> {
                glSurfaceView.scrollToProduct(x, y, facilityId);
            };
        }
    }

    /**
     * Every highlight is queued first, with the id narrowed to int. When the map is ready the
     * whole queue runs and is cleared at once. Otherwise it waits for the floor-ready callback.
     */
    @Override
    public void highlightFacility(long facilityID) {
        taskHeightLightFacility.add(() -> glSurfaceView.highLightFacility((int) facilityID));
        Log.e("CrashlyticsCore", "highlightFacility: -------------> " + isReadyToShow);
        if (glSurfaceView != null && isReadyToShow) {
            for (Runnable item : taskHeightLightFacility) {
                item.run();
            }
            taskHeightLightFacility.clear();
            checkRouteButtonVisibility();
        }
    }


    /**
     * Draws or moves the endpoint marker, and updates the route button, only when a GL view
     * exists.
     */
    @Override
    public void updateEndpointPosition(EndPointObject endPointObject) {
        if (glSurfaceView != null) {
            glSurfaceView.showEndPoint(endPointObject);
            checkRouteButtonVisibility();
        }
    }

    /**
     * Removes an endpoint that has moved to another floor and refreshes the route button.
     */
    @Override
    public void onEndpointLeftFloor(EndPointObject endPointObject) {
        if (glSurfaceView != null) {
            glSurfaceView.removeEndPoint(endPointObject);
            checkRouteButtonVisibility();
        }
    }

    /**
     * runOnUiThread lets this be called from off the main thread.
     */
    @Override
    public void showLocationDetectingView() {
        getActivity().runOnUiThread(() -> {
            if (pbDetectingLocation != null) {
                pbDetectingLocation.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLocationDetectingView() {
        getActivity().runOnUiThread(() -> {
            if (pbDetectingLocation != null) {
                pbDetectingLocation.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateFloorPositionText(String floorPosition) {
        if (tvFloorLevel != null) tvFloorLevel.setText(floorPosition);
    }

    /**
     * A negative state hides the floor selector and level text. Any other value shows them, but
     * only 1 enables them: 0 or 2 leave them visible and disabled. Only chooseFloor is
     * null-checked.
     */
    @Override
    public void updateFloorPositionState(int floorPositionState) {
        if (chooseFloor != null) {
            chooseFloor.setVisibility(floorPositionState >= 0 ? View.VISIBLE : View.GONE);
            tvFloorLevel.setVisibility(floorPositionState >= 0 ? View.VISIBLE : View.GONE);
            chooseFloor.setEnabled(floorPositionState == 1 ? true : false);
            tvFloorLevel.setEnabled(floorPositionState == 1 ? true : false);
        }
    }

    /**
     * Goes through the same path as a tap on the route button.
     */
    @Override
    public void buildRouteToEndpoint() {
        onClickBuildRouteToEndPoint();
    }

    /**
     * Converts the GL view's centre point to floor pixel offsets using the current floor's pxWidth
     * and pxHeight, and tags the result with that floor's level and venue id. If there is no
     * centre point, it shows a toast and returns null. With no GL view at all it returns an empty
     * MapPoint.
     */
    @Override
    public MapPoint getSelectedLocation() {
        MapPoint mapPoint;
        if (glSurfaceView != null) {
            mapPoint = null;
            float[] MapPoint = this.glSurfaceView.getCenterPoint();
            if (MapPoint != null) {
                float[] normalizedMapPoint = ObjectModelTransform
                        .normalizePointToPx(MapPoint[0],
                                MapPoint[1],
                                activityPresenter.getCurrentFloorObject().getPxWidth(),
                                activityPresenter.getCurrentFloorObject().getPxHeight());
                mapPoint = new MapPoint();
                mapPoint.zLevel = activityPresenter.getCurrentFloorObject().getLevel();
                mapPoint.venueId = activityPresenter.getCurrentFloorObject().getVenueId();
                mapPoint.xOffset = normalizedMapPoint[0];
                mapPoint.yOffset = normalizedMapPoint[1];
            } else {
                Toast.makeText(getContext(), R.string.choose_location_on_map, Toast.LENGTH_LONG).show();
            }
        } else {
            mapPoint = new MapPoint();
        }
        return mapPoint;
    }

    @Override
    public void setRouteShowFlag(boolean b) {
        this.isRouteShown = b;
    }

    /**
     * Acts only when the user has left the route while one is shown. resetRoute clears
     * isRouteShown, so repeated off-route reports do nothing until a new route is drawn. The
     * rebuild then starts from the current start point.
     */
    @Override
    public void outOfRoute(boolean outOfRoute) {

        if (outOfRoute && isRouteShown) {
            activityPresenter.resetRoute();
            resetRoute();
            presenter.rebuildRoute(activityPresenter.getStartPoint());
        }

    }

    @OnClick(R.id.pbDetectingLocation)
    public void onProgressClick() {
        activityPresenter.showProgressMoveToGetLocation();
    }

    /**
     * Lists the cars followed by the exit. A position equal to carsList.size() means the exit, and
     * lower positions index the cars. With two cars, positions 0 and 1 route to those cars and
     * position 2 to the exit.
     */
    public void showDialogBuildRouteToExinOrCars(List<CarObject> carsList) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        TextView title = new TextView(getActivity());
        title.setText(R.string.route_choose_destenition);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);

        alertDialog.setCustomTitle(title);
        CarExitAdapter adapter = new CarExitAdapter(carsList);
        alertDialog.setAdapter(adapter, (dialog, which) -> {
            if (which == carsList.size()) {
                presenter.buildRouteToExit(activityPresenter.getStartPoint().pointRouteObject.indoorPoint);
            } else {
                CarObject carObject = carsList.get(which);
                // Builds the route target from the car's coordinates and its in_mall value.
                MapPoint mapPoint = new MapPoint(carObject.getX(), carObject.getY(), carObject.getZ(), carObject.getIn_mall());
                presenter.buildRouteToEndPoint(activityPresenter.getStartPoint().pointRouteObject.indoorPoint, mapPoint);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        final AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Facility taps are ignored in selection mode, as well as while another detail dialog is
     * showing.
     */
    public void onFacilityTapped(FacilityObject facility) {
        if (!activityPresenter.isSelectionMode && (pinDetailDialog == null || !pinDetailDialog.isShowing())) {
            pinDetailDialog = new FacilityDetailsDialog(getContext(), this, facility, activityPresenter.isRouteMode());
            pinDetailDialog.setCanceledOnTouchOutside(true);
            pinDetailDialog.setCancelable(true);
            pinDetailDialog.show();
        }
    }

    public void onEndPointTapped(EndPointObject endPointObject) {
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new EndPointDetailsDialog(getContext(), endPointObject, this, activityPresenter.isRouteMode());
            // A ColorDrawable of 0 makes the dialog window background transparent.
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            pinDetailDialog.show();
        }
    }

    public void onPlacementTapped(List<ProductObject> products) {
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new PlacementDetailsDialog(getContext(), products, this, activityPresenter.isRouteMode());
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            pinDetailDialog.show();
        }
    }

    public void onSpacesTapped(List<ProductObject> products, SpacesObject space) {
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new SpacesDetailsDialog(getContext(), products, this, space, activityPresenter.isRouteMode());
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            pinDetailDialog.show();
        }
    }

    public void onProductTapped(ProductObject product) {
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new ProductDetailDialog(getContext(), product, this, activityPresenter.isRouteMode());
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            pinDetailDialog.show();
        }
    }
    private void hidePinDetailDialog() {
        if (pinDetailDialog != null && pinDetailDialog.isShowing()) {
            pinDetailDialog.dismiss();
        }
    }
    /**
     * Closes the open detail dialog, then routes to the pin by its type. Facilities, products and
     * spaces get an indoor route when the start point is in the venue and a GPS route otherwise.
     * Placements and profile endpoints show the out-of-venue alert instead.
     */
    @Override
    public void onGoTo(Object pinObject, IPinDialogListener.PinObjectType pinObjectType) {
        IndoorPointerRouteWrapper startPoint = activityPresenter.getStartPoint();
        hidePinDetailDialog();
        switch (pinObjectType) {
            case FACILITY:
                FacilityObject facility = (FacilityObject) pinObject;
                if (facility != null) {
                    if (activityPresenter.isStarPointInVenue()) {
                        presenter.buildRouteToFacility(startPoint.pointRouteObject.indoorPoint, facility);
                    } else {
                        presenter.buildGpsRouteToFacility(facility);
                    }
                }
                break;
            case PRODUCT:
                ProductObject product = (ProductObject) pinObject;
                // A product without a shop id starts no route.
                if (product != null && product.getShopId() != null) {
                    if (activityPresenter.isStarPointInVenue()) {
                        presenter.buildRouteToProduct(startPoint.pointRouteObject.indoorPoint, product);
                    } else {
                        presenter.buildGpsRouteToProduct(product);
                    }
                }
                break;
            case PLACEMENT:
                if (activityPresenter.isStarPointInVenue()) {
                    List<ProductObject> products = (List<ProductObject>) pinObject;
                    // Only the first product of a placement is used as the target.
                    if (products != null && products.get(0).getShopId() != null) {
                        presenter.buildRouteToProduct(startPoint.pointRouteObject.indoorPoint, products.get(0));
                    }
                } else {
                    DialogUtil.getAlert(getActivity(), null, getContext().getString(R.string.location_out_of_this_venue)).show();
                }
                break;
            case SPACE:
                SpacesObject space = (SpacesObject) pinObject;
                if (activityPresenter.isStarPointInVenue()) {
                    // A space needs a non-null id for an indoor route.
                    if (space != null && space.getId() != null) {
                        presenter.buildRouteToSpace(startPoint.pointRouteObject.indoorPoint, space);
                    }
                } else {
                    presenter.buildGpsRouteToSpace(space);
                }
                break;
            case PROFILE_OBJECTS:
                if (activityPresenter.isStarPointInVenue()) {
                    EndPointObject endPointObject = (EndPointObject) pinObject;
                    if (endPointObject != null) {
                        // Routes to the endpoint's own map point from the start point.
                        MapPoint mapPoint = endPointObject.getMapPoint();
                        presenter.buildRouteToEndPoint(startPoint.pointRouteObject.indoorPoint, mapPoint);
                    }
                } else {
                    DialogUtil.getAlert(getActivity(), null, getContext().getString(R.string.location_out_of_this_venue)).show();
                }
                break;
        }
    }

    /**
     * Shows the route menu above the menu button with cancel, voice and, if steps are available,
     * directions. Each item closes the popup before calling the presenter. The menu button stays
     * disabled while the popup is open.
     */
    public void displayPopupWindow() {
        PopupWindow popup = new PopupWindow(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.popup_map_route, null);

        layout.findViewById(R.id.venue_map_cancel_route_button)
                .setOnClickListener(view -> {
                    popup.dismiss();
                    activityPresenter.resetRoute();
                });

        layout.findViewById(R.id.venue_map_voice_state_button)
                .setOnClickListener(view -> {
                    popup.dismiss();
                    activityPresenter.onVoiceChange();
                });

        final View directionsView = layout.findViewById(R.id.venue_map_steps);
        if (activityPresenter.isShowAvalibleSteps()) {
            directionsView.setVisibility(View.VISIBLE);
            directionsView.setOnClickListener(view -> {
                popup.dismiss();
                activityPresenter.showRouteSteps();
            });
        } else {
            directionsView.setVisibility(View.GONE);
        }

        // The voice button shows its off image when voice is disabled.
        if (!activityPresenter.isEnableVoice()) {
            ((ImageButton) layout.findViewById(R.id.venue_map_voice_state_button))
                    .setImageResource(R.drawable.route_voice_off_button_selector);
        }

        popup.setContentView(layout);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // With focus and outside touch enabled and a background drawable set, a tap outside
        // dismisses the popup.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        int width_height_menuItem = getResources().getDimensionPixelSize(R.dimen.route_menu_button_item_width);
        int width_menuRouteButton = menuRouteButton.getWidth();


        // The item count must match the items shown: 3 with directions, 2 without.
        int menuItemCount = activityPresenter.isShowAvalibleSteps() ? 3 : 2;
        // Centres the item column on the button. A 56 px button with 40 px items gives an x offset
        // of 8.
        int popupPositionX = (width_menuRouteButton - width_height_menuItem) / 2;
        // showAsDropDown places the popup below the anchor, so a negative offset of the items,
        // paddings, button width and margin lifts it above the button. With 3 items of 40, a
        // button of 56, padding 8 and margin 10, this gives -(120+56+24+10) = -210.
        int popupPositionY = - (width_height_menuItem*menuItemCount + width_menuRouteButton +
                getResources().getDimensionPixelSize(R.dimen.route_menu_padding) * menuItemCount +
                getResources().getDimensionPixelSize(R.dimen.route_menu_button_margin));
        popup.showAsDropDown(menuRouteButton, popupPositionX, popupPositionY);

        // The menu button is disabled while the popup is open and re-enabled on any dismissal, so
        // taps cannot open a second popup.
        popup.setOnDismissListener(() -> menuRouteButton.setEnabled(true));
        menuRouteButton.setEnabled(false);
    }

}
