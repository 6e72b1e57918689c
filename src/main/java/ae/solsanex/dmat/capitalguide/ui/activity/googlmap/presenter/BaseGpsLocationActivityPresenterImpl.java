/*
 * Presenter for a map screen that routes between a start point (list index 0) and a destination
 * (list index 1), each wrapped in a GpsPointerRouteWrapper built from the launch Bundle. When the
 * start is the device's own location, each GPS fix passes through locationUpdated, which sorts it
 * off the main thread into inside-endpoint, near, far or on-route and drives one-time view
 * notifications from that. buildRoute chooses between indoor venue routing (a VenuesDetailsSync
 * followed by an Intent handed to the view) and an outdoor directions request in getRoute, whose
 * polyline showRoutes decodes into routeLatLongs. The location checks depend on that polyline, and
 * clearRoute empties it. Rx subscriptions are held in fields, replaced on each new request and
 * cancelled in onPause and onDestroy.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.routes.RouteObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesDetailsSync;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.IndoorCheckMallFloorChanged;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.CustomInfoWindowAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.GpsPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.view.IBaseGpsLocationActivityView;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.MathUtil;
import ae.solsanex.dmat.capitalguide.util.RouteUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseGpsLocationActivityPresenterImpl implements IBaseGpsLocationActivityPresenter {
    private static final String TAG = BaseGpsLocationActivityPresenterImpl.class.getSimpleName();
    private IBaseGpsLocationActivityView view;
    /**
     * Read from the launch Bundle; init uses it to open the indoor endpoint route as soon as the
     * screen is ready.
     */
    private boolean autoNavigateEnabled;
    /**
     * Index 0 is the start and index 1 the destination; many accessors below read those indexes
     * directly, so the order set up in the constructor must not change.
     */
    private List<GpsPointerRouteWrapper> gpsPointerRouteWrappers;
    /**
     * Each subscription field holds at most one live request: every method that starts a new
     * request cancels the previous one in the same field first.
     */
    private Subscription subscriptionCheckIsFarFromRoute;
    private Subscription subscriptionUpdateVenueDataOpenView;
    private Subscription subscriptionGetRoute;
    private Subscription subscriptionShowRoute;
    /**
     * Latch flags so the arrival and near notifications fire once; only a far-from-route result
     * resets both. isNearVenueState also switches the route mode to walking and doubles the near
     * radius.
     */
    private boolean isArrived;
    private boolean isNearVenueState;
    /**
     * Seeded from the device wrapper when it is created, then updated after each GPS callback.
     */
    private Location lastKnownLocation;
    /**
     * Result codes of the position check in locationUpdated, compared in its subscriber on the
     * main thread.
     */
    private static int LOCATION_ON_ROUTE = -1;
    private static int LOCATION_NEAR_END = 1;
    private static int LOCATION_FAR_FROM_ROUTE = 2;
    private static int LOCATION_INSIDE_ENDPOINT = 3;
    private List<RouteStepDetail> routeStepDetails;
    /**
     * Decoded route polyline; null until showRoutes finishes and again after clearRoute, and
     * locationUpdated does nothing while it is null.
     */
    private List<LatLng> routeLatLongs;
    /**
     * Lower bound in metres for the near-destination radius when the fix is more accurate than
     * this.
     */
    private int minCheckAccuracy = 30;
    /**
     * Keeps the out-of-route dialog to one showing per route; clearRoute resets it.
     */
    private boolean isFarFromRouteDialogShowed = false;

    public BaseGpsLocationActivityPresenterImpl(IBaseGpsLocationActivityView view, Bundle bundleArguments) {
        this.view = view;
        // Missing key means auto navigation is off.
        autoNavigateEnabled = bundleArguments.getBoolean("auto navigate", false);
        gpsPointerRouteWrappers = new ArrayList<>(2);
        // The start is either a parcelled point or, without one, a fresh point of type
        // CURRENT_POINT standing for the device's own location.
        if (bundleArguments.containsKey("startPointObject_extra_key")) {
            PointRouteObject startRoutePointObject = bundleArguments.getParcelable("startPointObject_extra_key");
            GpsPointerRouteWrapper processRoutePoint = createGpsProcessItem(startRoutePointObject);
            // Destination type 1 marks the start; getNextDestinationShapeObjectLatLng and
            // onMarkerInfoWindowClick tell the two points apart by this value.
            processRoutePoint.pointRouteObject.routePointDestinationType = 1;
            gpsPointerRouteWrappers.add(processRoutePoint);
        } else {
            PointRouteObject startRoutePointObject = new PointRouteObject();
            startRoutePointObject.type = PointRouteObject.EndpointType.CURRENT_POINT;
            startRoutePointObject.routePointDestinationType = 1;
            gpsPointerRouteWrappers.add(createGpsProcessItem(startRoutePointObject));
        }

        // Only this branch adds the second wrapper, and later lines read index 1, so callers are
        // expected to pass the endpoint key.
        if (bundleArguments.containsKey("endpointObject_extra_key")) {
            PointRouteObject startRoutePointObject = bundleArguments.getParcelable("endpointObject_extra_key");
            GpsPointerRouteWrapper processRoutePoint = createGpsProcessItem(startRoutePointObject);
            // Type 2 marks the destination, the one whose boundary and accuracy feed the position
            // checks.
            processRoutePoint.pointRouteObject.routePointDestinationType = 2;
            gpsPointerRouteWrappers.add(processRoutePoint);
        }
        // With a fixed start the indoor route option depends only on whether the destination has
        // an indoor point; with a device start the position checks enable it later.
        if (!isUseMyLocationProjectionOnRout()) {
            view.setIndoorRouteEnable(getNextToPointObject().indoorPoint != null);
        }
        // Must run after both wrappers are added, because it reads index 0 and index 1.
        buildRouteDetails(view.getContext());
    }

    /**
     * Wraps a point and attaches callbacks chosen by its type: tracked people or a car only
     * refresh the markers and indoor button, while the device point also drives route checks.
     * Types not listed in the switch get no callbacks from here.
     */
    private GpsPointerRouteWrapper createGpsProcessItem(final PointRouteObject pointRouteObject) {
        GpsPointerRouteWrapper processRoutePoint = GpsPointerRouteWrapper.createGpsProcessItem(view.getContext(),pointRouteObject);
        switch (pointRouteObject.type) {
            case CAR:
            case CHILD:
            case FRIEND:
                processRoutePoint.callbackChangeState = new GpsPointerRouteWrapper.CallbackChangeState<LatLng>() {
                    @Override
                    public void onGpsPositionChanged(LatLng instance) {
                        view.updatePointerView();
                    }

                    @Override
                    public void onStartIndoor(PointRouteObject pointRouteObject) {
                        view.updatePointerView();
                        updateIndoorRoutingAvailable();
                    }

                    @Override
                    public void onLeftVenue(PointRouteObject pointRouteObject) {
                        view.updatePointerView();
                        updateIndoorRoutingAvailable();
                    }
                };
                processRoutePoint.callbackMarkerChanged = pointRouteObject1 -> {
                        view.updatePointerView();
                    updateIndoorRoutingAvailable();
                };
                break;
            case CURRENT_POINT:
                // The wrapper's instance for a device point is taken to be a Location, so the
                // first fix is available before any callback arrives.
                lastKnownLocation = (Location) processRoutePoint.pointRouteObject.instance;
                processRoutePoint.callbackChangeState = new GpsPointerRouteWrapper.CallbackChangeState<Location>() {
                    @Override
                    public void onGpsPositionChanged(Location location) {
                        // Runs before lastKnownLocation is replaced, so getLastKnownLocation still
                        // gives the previous fix during the check.
                        locationUpdated(location);
                        lastKnownLocation = location;
                    }

                    @Override
                    public void onStartIndoor(PointRouteObject pointRouteObject) {
                        // The device has entered a venue: the flag ends true only if every wrapper
                        // has an indoor point in that same venue. The loop stops at the first
                        // mismatch.
                        long venueId = pointRouteObject.indoorPoint.venueId;
                        boolean isRouteInSameVenue = false;
                        // Example: device enters venue 7 and the destination is also in venue 7,
                        // so the user has arrived. If the destination is outdoors or in venue 9,
                        // the route is rebuilt.
                        for(GpsPointerRouteWrapper processInstance: gpsPointerRouteWrappers){
                            if(processInstance.pointRouteObject.indoorPoint != null && processInstance.pointRouteObject.indoorPoint.venueId == venueId){
                                isRouteInSameVenue = true;
                            }else{
                                isRouteInSameVenue = false;
                            }
                            if(!isRouteInSameVenue){
                                break;
                            }
                        }
                        if(isRouteInSameVenue){
                            view.showNotificationIsArrived();
                        }else{
                            buildRoute();
                        }
                        view.updatePointerView();
                    }

                    @Override
                    public void onLeftVenue(PointRouteObject pointRouteObject) {
                        // Drops the device marker from the map and clears the wrapper's reference
                        // before the user is asked to rebuild the route.
                        GpsPointerRouteWrapper processInstance = getPointerRouteWrapper(pointRouteObject);

                        Marker marker = processInstance.mapMarker;
                        if(marker != null){
                            marker.remove();
                            processInstance.mapMarker = null;
                        }
                        view.updatePointerView();
                        // The title comes from the enclosing wrapper captured when the callback
                        // was created.
                        view.showDialogLeftVenueRebuildRoute(processRoutePoint.getTitle());
                    }
                };
                processRoutePoint.callbackMarkerChanged = pointRouteObject1 -> {
                    view.updatePointerView();
                    updateIndoorRoutingAvailable();
                };
                break;
        }
        return processRoutePoint;
    }

    /**
     * Linear search by equals; returns null when no wrapper holds the given point.
     */
    private GpsPointerRouteWrapper getPointerRouteWrapper(PointRouteObject pointRouteObject) {
        for (GpsPointerRouteWrapper wrapper : gpsPointerRouteWrappers) {
            if (wrapper.pointRouteObject.equals(pointRouteObject)) {
                return wrapper;
            }
        }
        return null;
    }

    private void updateIndoorRoutingAvailable() {
        // The indoor route button is visible only while the destination resolves to a venue
        // object.
        view.showIndoorRouteButton(isNextToPointRouteObjectInsideVenue());
    }

    @Override
    public boolean isNextToPointRouteObjectInsideVenue() {
        return  getToPointProcessObject().getVenueObject() != null;
    }

    @Override
    public void onResume() {
        // Posts a floor-check event on every resume, then resumes each wrapper's own location
        // tracking.
        BusProvider.getInstance().post(new IndoorCheckMallFloorChanged());
        for (GpsPointerRouteWrapper gpsPointerRouteWrapper : gpsPointerRouteWrappers) {
            if (gpsPointerRouteWrapper != null) {
                gpsPointerRouteWrapper.onResume();
            }
        }
        view.hideProgress();
        updateIndoorRoutingAvailable();
    }

    @Override
    public void onPause() {
        // Pausing stops each wrapper's tracking and only the polyline decoding. The directions
        // request and the far-from-route check go on until onDestroy.
        for (GpsPointerRouteWrapper processRoutePoint : gpsPointerRouteWrappers) {
            if (processRoutePoint != null) {
                processRoutePoint.onPause();
            }
        }
        if (subscriptionShowRoute != null && !subscriptionShowRoute.isUnsubscribed()) {
            subscriptionShowRoute.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        // The showRoutes subscription is not cancelled here; onPause does that.
        if (subscriptionCheckIsFarFromRoute != null
                && !subscriptionCheckIsFarFromRoute.isUnsubscribed()) {
            subscriptionCheckIsFarFromRoute.unsubscribe();
            subscriptionCheckIsFarFromRoute = null;
        }

        if (subscriptionGetRoute != null && !subscriptionGetRoute.isUnsubscribed()) {
            subscriptionGetRoute.unsubscribe();
        }
        if (subscriptionUpdateVenueDataOpenView != null
                && !subscriptionUpdateVenueDataOpenView.isUnsubscribed()) {
            subscriptionUpdateVenueDataOpenView.unsubscribe();
        }
    }

    @Override
    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     * Classifies a new device fix against the route. It runs only when the start is the device and
     * the device is not inside a venue, where indoor positioning takes over.
     */
    private void locationUpdated(final Location location) {
        if (!isUseMyLocationProjectionOnRout())
            return;
        if (isMyPointerInVenue()) {
            return;
        }
        Log.i(TAG, "locationUpdated: ");

        // Cancels the previous check so only the latest fix is classified. This happens even when
        // the new fix or route is null.
        if (subscriptionCheckIsFarFromRoute != null
                && !subscriptionCheckIsFarFromRoute.isUnsubscribed()) {
            subscriptionCheckIsFarFromRoute.unsubscribe();
            subscriptionCheckIsFarFromRoute = null;
        }
        if (location == null || routeLatLongs == null) return;
        // The classification runs on the io scheduler and its result reaches the subscriber on the
        // main thread. Nested blocking calls therefore wait on the io thread, not the UI.
        subscriptionCheckIsFarFromRoute = Observable.just(location)
                .map(new Func1<Location, Integer>() {
                    @Override
                    public Integer call(Location mLocation) {
                        float maxDistanceNearObject;
                        // Radius is the larger of the fix accuracy and 30 m: accuracy 12 gives 30,
                        // accuracy 45 gives 45.
                        if (mLocation.getAccuracy() > minCheckAccuracy) {
                            maxDistanceNearObject = mLocation.getAccuracy();
                        } else {
                            maxDistanceNearObject = minCheckAccuracy;
                        }
                        List<LatLng> nextDestinationShapePolygon = getNextDestinationShapeObjectLatLng();
                        boolean isNear = false;
                        Log.i(TAG, " perimeter calculate" + Thread.currentThread().getName());
                        // With a destination polygon, a point-in-polygon test decides arrival;
                        // otherwise nearness is measured against the polygon using RouteUtil's
                        // fixed margin plus the fix accuracy.
                        if (nextDestinationShapePolygon != null && !nextDestinationShapePolygon.isEmpty()) {
                            if (RouteUtil.pnpoly(nextDestinationShapePolygon, mLocation.getLatitude(), mLocation.getLongitude())) {
                                return LOCATION_INSIDE_ENDPOINT;
                            } else {
                                isNear = Observable.just(nextDestinationShapePolygon).map(new Func1<List<LatLng>, Boolean>() {
                                    @Override
                                    public Boolean call(List<LatLng> items) {
                                        return RouteUtil.isNearToRoute(mLocation, items, RouteUtil.maxDistanceNearObject + mLocation.getAccuracy());
                                    }
                                }).toBlocking().single();
                            }
                        } else {
                            // Without a polygon, nearness uses the destination point with radius
                            // (local radius + destination accuracy), doubled once already near.
                            // Example: accuracy 12 and destination accuracy 50 give 80 m, then 160
                            // m, so a near state is not lost to small jitter.
                            isNear = RouteUtil.isNearBaseOnErorr(mLocation, getToPoint(), (maxDistanceNearObject + getNextDestinationObjectAccaracy()) * (isNearVenueState ? 2 : 1));
                        }
                        if (isNear) {
                            return LOCATION_NEAR_END;
                        } else {
                            // Not near the destination, so the fix is tested against the whole
                            // route polyline to tell far from on-route.
                            Observable<Boolean> far = checkIsFarFromRoute(location);
                            return (far.toBlocking().single()) ? LOCATION_FAR_FROM_ROUTE : LOCATION_ON_ROUTE;
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // clearRoute may have run on the main thread while the check was in
                        // flight; a null route means the result is stale and is dropped.
                        if (routeLatLongs == null) {
                            return;
                        } else {
                            // Far from route clears both latches so arrival and near can fire
                            // again, shows the dialog once per route and disables indoor routing.
                            // An on-route result changes nothing.
                            if (state == LOCATION_FAR_FROM_ROUTE) {
                                isArrived = false;
                                isNearVenueState = false;
                                if (!isFarFromRouteDialogShowed) {
                                    isFarFromRouteDialogShowed = true;
                                    view.showDialogOutTheRoute();
                                }
                                view.setIndoorRouteEnable(false);
                            } else if (state == LOCATION_INSIDE_ENDPOINT) {
                                // Arrival and near each notify once and enable indoor routing,
                                // until a far result resets their flags.
                                if (!isArrived) {
                                    isArrived = true;
                                    view.showNotificationIsArrived();
                                    view.setIndoorRouteEnable(true);
                                }
                            } else if (state == LOCATION_NEAR_END) {
                                if (!isNearVenueState) {
                                    isNearVenueState = true;
                                    view.showNotificationNear();
                                    view.setIndoorRouteEnable(true);
                                }
                            }
                        }
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private Observable<Boolean> checkIsFarFromRoute(Location location) {
        // Threshold is the larger of the fix accuracy and RouteUtil.minDistance. The route list is
        // captured now, and the test runs when the caller blocks on the result.
        float distance = (location.getAccuracy() > RouteUtil.minDistance) ? location.getAccuracy() : RouteUtil.minDistance;
        return Observable.just(routeLatLongs).map(items -> RouteUtil.isFarFromRoute(location, items, distance));
    }


    @Override
    public void buildRoute() {
        view.hideProgress();
        Pair<Venue, VenueSubscription> fromSubscription = fromObjectVenueSubscription();
        Pair<Venue, VenueSubscription> toSubscription = toObjectVenueSubscription();
        // The warning lists the blocked venues, comma-joined, for example "A, B" when both ends
        // are blocked. The method still goes on to build a route.
        if ( (fromSubscription != null && fromSubscription.second != null && !fromSubscription.second.isViewMapEnabled()) || (toSubscription != null && toSubscription.second != null && !toSubscription.second.isViewMapEnabled())) {
            String listOfAccessVenue = "";
            if (fromSubscription != null && fromSubscription.second != null && !fromSubscription.second.isViewMapEnabled())
                listOfAccessVenue = listOfAccessVenue + fromSubscription.first.getName();
            if (toSubscription != null && toSubscription.second != null && !toSubscription.second.isViewMapEnabled()) {
                if (listOfAccessVenue.length() > 0) listOfAccessVenue = listOfAccessVenue + ", ";
                listOfAccessVenue = listOfAccessVenue + toSubscription.first.getName();
            }
            view.showErrorBuildRoute(String.format(view.getContext()
                    .getString(R.string.map_limited_for_venue_message), listOfAccessVenue));
        }

        // Both ends need GPS coordinates; otherwise only a toast is shown.
        if (getFromPoint() != null && getToPoint() != null) {
            if (isUseMyLocationProjectionOnRout()) {
                // Device start: an indoor route is used only when an indoor position is known and
                // every point is in the same venue. Otherwise the outdoor route is fetched, and a
                // start venue that allows it is offered an indoor exit route first.
                if (isAvailableIndoorCoordinates()) {
                    if (isInSameVenue()) {
                        startIndoorMapRoute();
                    } else {
                        clearRoute();

                        if(fromSubscription != null && fromSubscription.second != null && fromSubscription.second.isOutdoorToIndoorRoutingEnabled() && fromSubscription.second.isViewMapEnabled()){
                            view.startDialogStartIndoorRouteToExit();
                        }
                        prepareAndShowDialogForLimitedOutdoor();
                        getRoute(getFormatGpsToString(getFromPoint()), getFormatGpsToString(getToPoint()), getCurrentRouteMode());
                    }
                } else {
                    clearRoute();
                    view.startBuildRouteOnGoogleMap();
                    getRoute(getFormatGpsToString(getFromPoint()), getFormatGpsToString(getToPoint()), getCurrentRouteMode());
                }
            } else {
                // Fixed start in one shared venue: the indoor route starts only if the start
                // venue's subscription allows map viewing; otherwise nothing is built.
                if (isInSameVenue()) {
                    if(fromSubscription != null && fromSubscription.second != null && fromSubscription.second.isViewMapEnabled()) {
                        startIndoorMapRoute();
                    }
                } else if (getFromPointProcessObject().pointRouteObject.indoorPoint != null && (getFromPointProcessObject().pointRouteObject.type != PointRouteObject.EndpointType.VENUE)) {
                    clearRoute();

                    if(fromSubscription != null && fromSubscription.second != null && fromSubscription.second.isOutdoorToIndoorRoutingEnabled() && fromSubscription.second.isViewMapEnabled()){
                        view.startDialogStartIndoorRouteToExit();
                    }
                    prepareAndShowDialogForLimitedOutdoor();

                    getRoute(getFormatGpsToString(getFromPoint()), getFormatGpsToString(getToPoint()), getCurrentRouteMode());
                } else {
                    clearRoute();
                    view.startBuildRouteOnGoogleMap();
                    getRoute(getFormatGpsToString(getFromPoint()), getFormatGpsToString(getToPoint()), getCurrentRouteMode());
                }
            }
        } else {
            Toast.makeText(view.getContext(), "No gps coordinates", Toast.LENGTH_LONG).show();
        }
    }

    @NonNull
    private String getCurrentRouteMode() {
        // Once near the destination the route is requested for walking, otherwise driving.
        return (isNearVenueState) ? "walking" : "driving";
    }

    private LatLng getFromPoint() {
        return gpsPointerRouteWrappers.get(0).pointRouteObject.gps;
    }

    private LatLng getToPoint() {
        return getNextToPointObject().gps;
    }

    private GpsPointerRouteWrapper getFromPointProcessObject() {
        return gpsPointerRouteWrappers.get(0);
    }

    private GpsPointerRouteWrapper getToPointProcessObject() {
        return gpsPointerRouteWrappers.get(1);
    }

    private PointRouteObject getFromPointObject() {
        return gpsPointerRouteWrappers.get(0).pointRouteObject;
    }

    private PointRouteObject getNextToPointObject() {
        return gpsPointerRouteWrappers.get(1).pointRouteObject;
    }

    /**
     * Venue id of the destination, or -1 when the wrapper resolves no venue; the Long id is
     * narrowed to int.
     */
    private int getNextToPointVenueId() {
        Venue venue = gpsPointerRouteWrappers.get(1).getVenueObject();
        return (venue != null) ? venue.getId().intValue() : -1;
    }

    /**
     * Null when the start has no indoor point or its venue id is not positive. Otherwise either
     * half of the pair may be null: the venue if it is not in the local database, and the
     * subscription if the venue is missing or has none.
     */
    private Pair<Venue, VenueSubscription> fromObjectVenueSubscription() {
        Pair<Venue, VenueSubscription> data = null;
        if (getFromPointProcessObject().pointRouteObject.indoorPoint != null) {
            if (getFromPointProcessObject().pointRouteObject.indoorPoint.venueId > 0) {
                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(getFromPointProcessObject().pointRouteObject.indoorPoint.venueId));
                VenueSubscription subscription = null;
                if (venue != null) {
                    subscription = SubscriptionsDBSession.getSubscriptionById(view.getContext(), venue.getSubscriptionId());
                }
                data = new Pair<>(venue, subscription);
            }
        }
        return data;
    }

    /**
     * Same lookup as fromObjectVenueSubscription, for the destination wrapper.
     */
    private Pair<Venue, VenueSubscription> toObjectVenueSubscription() {
        Pair<Venue, VenueSubscription> data = null;
        if (getToPointProcessObject().pointRouteObject.indoorPoint != null) {
            if (getToPointProcessObject().pointRouteObject.indoorPoint.venueId > 0) {
                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(getToPointProcessObject().pointRouteObject.indoorPoint.venueId));
                VenueSubscription subscription = null;
                if (venue != null) {
                    subscription = SubscriptionsDBSession.getSubscriptionById(view.getContext(), venue.getSubscriptionId());
                }
                data = new Pair<Venue, VenueSubscription>(venue, subscription);
            }
        }
        return data;
    }

    private String getFormatGpsToString(LatLng latLng) {
        // %s uses Double.toString, so the text is locale independent with full precision: 24.45,
        // 54.37 gives "24.45,54.37".
        return String.format("%s,%s", latLng.latitude, latLng.longitude);
    }

    /**
     * Only the first leg of the first returned route is used.
     */
    public void showRoutes(@NonNull RouteObject model, @NonNull String mode) {
        List<RouteObject.Step> savedSteps = model.getRoutes().get(0).getLegs().get(0).getSteps();
        // observeOn sits before flatMap, so decoding and list building run on the main thread;
        // subscribeOn only affects where the step emission starts.
        subscriptionShowRoute = Observable.from(savedSteps).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<RouteObject.Step, Observable<LatLng>>() {
                    @Override
                    public Observable<LatLng> call(RouteObject.Step step) {
                        // Each step's encoded polyline is read from its "points" entry and decoded
                        // to coordinates, then all steps are flattened into one list in order.
                        List<LatLng> latLongs = RouteUtil.decodePolyLine(step.getPolyline().get("points"));

                        return Observable.from(latLongs);

                    }
                })
                .toList()
                .subscribe(new Action1<List<LatLng>>() {
                    @Override
                    public void call(List<LatLng> latLongs) {
                        // Stored before drawing so position checks can start on the next GPS fix.
                        routeLatLongs = latLongs;
                        List<LatLng> routePoints = null;
                        // Driving routes are framed by the exact start and end coordinates so the
                        // drawn line reaches both markers. Walking routes draw only the decoded
                        // points and report an error when there are none.
                        switch (mode) {
                            case "driving":
                                routePoints = new ArrayList<>();
                                LatLng startPoint = getFromPoint();
                                if (startPoint != null) {
                                    routePoints.add(startPoint);
                                }
                                routePoints.addAll(latLongs);
                                LatLng endPoint = getToPoint();
                                if (endPoint != null) {
                                    routePoints.add(endPoint);
                                }
                                view.showRoute(routePoints);
                                showRoutePointsBoundary(latLongs.get(0), latLongs.get(latLongs.size() - 1));
                                break;
                            case "walking":
                                if (latLongs.size() > 0) {
                                    routePoints = latLongs;
                                    view.showRoute(routePoints);
                                    showRoutePointsBoundary(latLongs.get(0), latLongs.get(latLongs.size() - 1));
                                } else {
                                    view.showErrorBuildRoute(view.getContext().getString(R.string.cant_build_pedestrian_route));
                                }
                                break;
                        }
                        // Camera animation runs in every case, including the empty walking route.
                        view.animateToRoutePoints();
                    }
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * For points without a polygon, when the start is the device, sets a catch radius of twice the
     * distance to the nearest route end. Index 0 pairs with the route start and every later point
     * with the route end.
     */
    private void showRoutePointsBoundary(LatLng latLongStartStep, LatLng latLongLastStep) {
        int numberPoint = 0;
        for (GpsPointerRouteWrapper processPoint : gpsPointerRouteWrappers) {
            List<LatLng> boundary = processPoint.getBoundary();
            if (boundary == null || boundary.size() <= 1) {
                if(isUseMyLocationProjectionOnRout() && processPoint.pointRouteObject.type != PointRouteObject.EndpointType.CURRENT_POINT) {
                    LatLng toPointCalculate = (numberPoint == 0) ? latLongStartStep : latLongLastStep;
                    // Example: a destination 40 m from the last route point gets 80 m. Accuracy is
                    // floored at RouteUtil.maxDistanceNearObject, while the drawn circle uses the
                    // unfloored value.
                    double distanceMeter = (MathUtil.distanceInM(processPoint.getGpsPoint().latitude, processPoint.getGpsPoint().longitude, toPointCalculate.latitude, toPointCalculate.longitude) * 2);
                    processPoint.pointerOnRouteAccaracy = (distanceMeter < RouteUtil.maxDistanceNearObject) ? RouteUtil.maxDistanceNearObject : distanceMeter;
                    view.showPointCircle(processPoint.getGpsPoint(), (float) (distanceMeter));
                }
            }
            numberPoint++;
        }
    }

    /**
     * Boundary of the first type-2 wrapper, or null when there is none; null or empty makes
     * locationUpdated fall back to the point-distance test.
     */
    public List<LatLng> getNextDestinationShapeObjectLatLng() {
        for (GpsPointerRouteWrapper processPoint : gpsPointerRouteWrappers) {
            if (processPoint.pointRouteObject.routePointDestinationType == 2) {
                return processPoint.getBoundary();
            }
        }
        return null;
    }


    /**
     * The radius set in showRoutePointsBoundary, or 0 when no destination wrapper exists or none
     * was set.
     */
    public double getNextDestinationObjectAccaracy() {
        for (GpsPointerRouteWrapper processPoint : gpsPointerRouteWrappers) {
            if (processPoint.pointRouteObject.routePointDestinationType == 2) {
                return processPoint.pointerOnRouteAccaracy;
            }
        }
        return 0;
    }

    /**
     * Cancels any pending directions request so only the latest response is drawn. The API key
     * comes from resources, and the same mode is passed on to showRoutes.
     */
    public void getRoute(@NonNull String originPoint, @NonNull String targetPonit, @NonNull String routeMode) {
        if (subscriptionGetRoute != null && !subscriptionGetRoute.isUnsubscribed()) {
            subscriptionGetRoute.unsubscribe();
        }
        subscriptionGetRoute = new RestClient(APIConstants.buildGoogleApiUrl()).getApiService()
                .getRoute(
                        originPoint,
                        targetPonit,
                        view.getContext().getString(R.string.direction_key),
                        routeMode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(routeObject -> showRoutes(routeObject, routeMode), throwable -> {
                    throwable.printStackTrace();
                    // Any failure, network or parsing, shows one generic server message.
                    view.showErrorBuildRoute(view.getContext().getString(R.string.dialog_server_response));
                });
    }

    public boolean isAvailableIndoorCoordinates() {
        // -1 in preferences means no venue is known for indoor positioning.
        return (PreferencesManager.getIndoorLocationVenue(view.getContext()) != -1);
    }

    /**
     * True only if every wrapper has an indoor point and all share one venue id; 0 serves as "not
     * yet set". Examples: 7 and 7 gives true, 7 and 9 gives false, and 7 with an outdoor point
     * gives false.
     */
    public boolean isInSameVenue() {
        long venueId = 0;
        boolean isSameVenueRoute = true;
        for (GpsPointerRouteWrapper wrapper : gpsPointerRouteWrappers) {
            if (wrapper.pointRouteObject.indoorPoint != null) {
                if (venueId != 0) {
                    if (venueId == wrapper.pointRouteObject.indoorPoint.venueId)
                        continue;
                    else {
                        isSameVenueRoute = false;
                        break;
                    }
                }
                venueId = wrapper.pointRouteObject.indoorPoint.venueId;
            } else {
                isSameVenueRoute = false;
                break;
            }
        }
        return isSameVenueRoute;
    }

    @Override
    public void startIndoorMapRouteToExit() {
        PointRouteObject fromPointRouteObject = getFromPointProcessObject().pointRouteObject;
        if (fromPointRouteObject != null) {
            if (fromPointRouteObject.indoorPoint != null) {
                view.showProgress();
                updateVenueDataStartIndoorRouteExitFromVenue(fromPointRouteObject.indoorPoint.venueId);
            }
        }
    }

    /**
     * Goes straight to the venue sync without the subscription check that
     * startIndoorMapEndpointRoute makes.
     */
    private void startIndoorMapRoute() {
        updateVenueDataStartEndpointRoute(getNextToPointObject());
    }

    @Override
    public void startIndoorMapEndpointRoute() {
        // Needs an indoor destination with a real venue id. A known venue whose subscription is
        // missing or blocks outdoor-to-indoor routing gets an info dialog; a null pair (venue id
        // not positive) passes through to the sync.
        if (getNextToPointObject().indoorPoint != null
                && getNextToPointObject().indoorPoint.venueId != -1) {
            Pair<Venue, VenueSubscription> toSubscription = toObjectVenueSubscription();
            if ((toSubscription != null && toSubscription.first != null) && (toSubscription.second == null || !toSubscription.second.isOutdoorToIndoorRoutingEnabled())) {
                view.hideProgress();
                DialogUtil.getAlert(((Activity) view.getContext()),
                        view.getContext().getString(R.string.info),
                        view.getContext().getString(R.string.oudoor_indoor_limited_message, toSubscription.first.getName())).show();
            } else {
                updateVenueDataStartEndpointRoute(getNextToPointObject());
            }
        } else {
            view.hideProgress();
        }
    }

    @Override
    public void onMarkerInfoWindowClick(Marker marker) {
        for (GpsPointerRouteWrapper wrapper : gpsPointerRouteWrappers) {
            if (wrapper.mapMarker != null && wrapper.mapMarker.equals(marker)) {
                if (wrapper.pointRouteObject.indoorPoint != null) {
                    if (wrapper.pointRouteObject.routePointDestinationType == 1) {
                        Pair<Venue, VenueSubscription> fromSubscription = fromObjectVenueSubscription();
                        if ((fromSubscription != null && fromSubscription.first != null) && (fromSubscription.second == null || !fromSubscription.second.isOutdoorToIndoorRoutingEnabled())) {
                            view.hideProgress();
                            DialogUtil.getAlert(((Activity) view.getContext()),
                                    view.getContext().getString(R.string.info),
                                    view.getContext().getString(R.string.oudoor_indoor_limited_message, fromSubscription.first.getName())).show();
                        } else {
                            view.hideProgress();
                            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(wrapper.pointRouteObject.indoorPoint.venueId));
                            view.startActivityForResultExit(RouteStepDetail.startIndoorMapRouteToExit(view.getContext(), getFromPointObject(), getNextToPointObject()));
                        }
                    } else if (!isUseMyLocationProjectionOnRout() || isNearVenueState || isArrived) {
                        Pair<Venue, VenueSubscription> toSubscription = toObjectVenueSubscription();
                        if ((toSubscription != null && toSubscription.first != null) && (toSubscription.second == null || !toSubscription.second.isOutdoorToIndoorRoutingEnabled())) {
                            view.hideProgress();
                            DialogUtil.getAlert(((Activity) view.getContext()),
                                    view.getContext().getString(R.string.info),
                                    view.getContext().getString(R.string.oudoor_indoor_limited_message, toSubscription.first.getName())).show();
                        } else {
                            updateVenueDataStartEndpointRoute(wrapper.pointRouteObject);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public List<GpsPointerRouteWrapper> pointsProcessRouteObject() {
        // Returns the field itself, so callers see and change the same list the presenter uses.
        return gpsPointerRouteWrappers;
    }

    /**
     * Syncs venue details with progress updates, then saves the venue as selected and opens the
     * exit-route screen.
     */
    private void updateVenueDataStartIndoorRouteExitFromVenue(final long venueId) {
        view.showLoadingProgress();
        if (subscriptionUpdateVenueDataOpenView != null
                && !subscriptionUpdateVenueDataOpenView.isUnsubscribed()) {
            subscriptionUpdateVenueDataOpenView.unsubscribe();
        }
        // Shares its subscription field with updateVenueDataStartEndpointRoute, so starting either
        // cancels a pending run of the other.
        subscriptionUpdateVenueDataOpenView = new VenuesDetailsSync(view.getContext(), venueId, new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                view.hideLoadingProgress();
                PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(venueId));
                view.startActivityForResultExit(RouteStepDetail.startIndoorMapRouteToExit(view.getContext(), getFromPointObject(), getNextToPointObject()));
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoadingProgress();
                // Only an HTTP error with a response other than 401 falls back to the cached
                // venue. Network failures without a response, 401 and other exceptions just hide
                // the progress.
                if (e instanceof RetrofitError) {
                    RetrofitError rError = (RetrofitError) e;
                    Response response = rError.getResponse();
                    if (response != null && response.getStatus() != 401) {
                        Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(venueId));
                        if (venue != null) {
                            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(venueId));
                            view.startActivityForResultExit(RouteStepDetail.startIndoorMapRouteToExit(view.getContext(), getFromPointObject(), getNextToPointObject()));
                        } else {
                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onNext(Integer progress) {
                view.updateLoadingProgress(progress);
            }
        }).startSync();
    }

    /**
     * Aligns manual positioning with the chosen venue. A user-enabled manual position in another
     * venue is stopped, a user-disabled state goes back to undefined, and the venue is saved as
     * selected in every case.
     */
    private void setLocationDetectingVenue(long venueId) {
        if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable) {
            String positionCurrentVenueId = PreferencesManager.getVenueForManualPosition(view.getContext());
            if (positionCurrentVenueId != null && !positionCurrentVenueId.equals(String.valueOf(venueId))) {
                BusProvider.getInstance().post(new StopManualPositioning());
            }
        } else if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserDisable) {
            PreferencesManager.enableManualPositioning(view.getContext(), PreferencesManager.ManualPositionState.Undefined);
        }
        PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(venueId));
    }

    /**
     * Syncs the destination venue, then starts the indoor route. The indoor point must be
     * non-null, as its venue id is read when the sync is built.
     */
    private void updateVenueDataStartEndpointRoute(final PointRouteObject pointRouteObject) {
        view.showLoadingProgress();
        if (subscriptionUpdateVenueDataOpenView != null
                && !subscriptionUpdateVenueDataOpenView.isUnsubscribed()) {
            subscriptionUpdateVenueDataOpenView.unsubscribe();
        }
        subscriptionUpdateVenueDataOpenView = new VenuesDetailsSync(view.getContext(), pointRouteObject.indoorPoint.venueId, new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                view.hideLoadingProgress();
                Intent intent = RouteStepDetail.startIndoorMapRouteFromExit(view.getContext(), getFromPointObject(), getNextToPointObject());
                // Venue positioning is set only after a successful sync; the cached-venue fallback
                // in onError starts the route without it.
                BaseGpsLocationActivityPresenterImpl.this.setLocationDetectingVenue(pointRouteObject.indoorPoint.venueId);
                view.startIndoorRouteInVenue(intent);
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoadingProgress();
                if (e instanceof RetrofitError) {
                    RetrofitError rError = (RetrofitError) e;
                    Response response = rError.getResponse();
                    if (response != null && response.getStatus() != 401) {
                        Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(pointRouteObject.indoorPoint.venueId));
                        if (venue != null) {
                            Intent intent = RouteStepDetail.startIndoorMapRouteFromExit(view.getContext(), getFromPointObject(), getNextToPointObject());
                            view.startIndoorRouteInVenue(intent);
                        } else {
                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onNext(Integer progress) {
                view.updateLoadingProgress(progress);
            }
        }).startSync();
    }

    @Override
    public void clearRoute() {
        isArrived = false;
        isFarFromRouteDialogShowed = false;
        routeLatLongs = null;
        view.clearRouteView();
    }

    @Override
    public GoogleMap.InfoWindowAdapter getInfoWindowAdapterForRoutePointsAdapter() {
        // Keys 0 and 1 hold a point's image URL and default image for CustomInfoWindowAdapter.
        // Only markers that exist now are included, so the adapter must be rebuilt after markers
        // change.
        Map<Marker, Map<Integer, Object>> markersDataAdapter = new HashMap<>();
        for (GpsPointerRouteWrapper wrapper : gpsPointerRouteWrappers) {
            if (wrapper.mapMarker != null) {
                Map<Integer, Object> markerDataAdapter = new HashMap<>();
                markerDataAdapter.put(0, wrapper.getImageUrl());
                markerDataAdapter.put(1, wrapper.getDefaultInfoWindowImage());
                markersDataAdapter.put(wrapper.mapMarker, markerDataAdapter);
            }
        }
        return new CustomInfoWindowAdapter(view.getContext(), markersDataAdapter);
    }

    @Override
    public boolean isMyPointerInVenue() {
        for (GpsPointerRouteWrapper wrapper : gpsPointerRouteWrappers) {
            if (wrapper.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT
                    && wrapper.pointRouteObject.indoorPoint != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTitle() {
        GpsPointerRouteWrapper toPoint = getToPointProcessObject();
        GpsPointerRouteWrapper fromPoint = getFromPointProcessObject();
        String title = null;
        if (fromPoint != null && toPoint != null) {
            // Formed as the route prefix string, then "from -> to" from the two wrappers' titles.
            title = view.getContext().getString(R.string.route_text) + fromPoint.getTitle() + " -> " + toPoint.getTitle();
        }
        return title;
    }

    @Override
    public List<RouteStepDetail> getRouteStepsDetails() {
        return routeStepDetails;
    }

    @Override
    public void startStep(RouteStepDetail item) {
        // Step types 1, 4 and 5 open the indoor route to the destination, type 2 the exit route
        // from the start; any other type does nothing.
        switch (item.getRouteStepType()) {
            case 1:
            case 4:
            case 5:
                startIndoorMapEndpointRoute();
                break;
            case 2:
                startIndoorMapRouteToExit();
                break;
        }
    }

    public void buildRouteDetails(Context context) {
        // Step list built from both ends; the constructor calls this once both wrappers exist.
        this.routeStepDetails = RouteStepDetail.buildRouteStepDetails(context, getFromPointObject(), getNextToPointObject());
    }

    @Override
    public boolean isEndPointNotVenueType() {
        // True when the destination resolves to a venue, as getNextToPointVenueId returns -1 only
        // when it does not.
        return getNextToPointVenueId() != -1;
    }

    @Override
    public boolean isAutoNavigate() {
        return autoNavigateEnabled;
    }

    @Override
    public boolean isMyLocationScan() {
        // True when either end is the device's own location.
        return getFromPointProcessObject().pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT || getNextToPointObject().type == PointRouteObject.EndpointType.CURRENT_POINT;
    }

    public boolean isUseMyLocationProjectionOnRout() {
        // Position checks against the route run only when the start, not the destination, is the
        // device.
        return getFromPointProcessObject().pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT;
    }

    @Override
    public void init() {
        // With auto navigation the indoor endpoint route starts right away, without a prior
        // outdoor route.
        if (autoNavigateEnabled) {
            view.hideProgress();
            startIndoorMapEndpointRoute();
        }
    }

    /**
     * Names the venues at either end whose subscription is missing or blocks outdoor-to-indoor
     * routing, for example "A, B", in one info dialog. It returns false whether or not a dialog is
     * shown.
     */
    private boolean prepareAndShowDialogForLimitedOutdoor() {
        Pair<Venue, VenueSubscription> fromSubscription = fromObjectVenueSubscription();
        Pair<Venue, VenueSubscription> toSubscription = toObjectVenueSubscription();
        String listUnsubscibetVenues = "";
        if ((fromSubscription != null && fromSubscription.first != null) && (fromSubscription.second == null || !fromSubscription.second.isOutdoorToIndoorRoutingEnabled())) {
            listUnsubscibetVenues = fromSubscription.first.getName();
        }
        if ((toSubscription != null && toSubscription.first != null) && (toSubscription.second == null || !toSubscription.second.isOutdoorToIndoorRoutingEnabled())) {
            if (listUnsubscibetVenues != null && !listUnsubscibetVenues.isEmpty()) {
                listUnsubscibetVenues += ", " + toSubscription.first.getName();
            } else {
                listUnsubscibetVenues = toSubscription.first.getName();
            }
        }
        if (listUnsubscibetVenues != null && !listUnsubscibetVenues.isEmpty()) {
            DialogUtil.getAlert(((Activity) view.getContext()),
                    view.getContext().getString(R.string.info),
                    view.getContext().getString(R.string.oudoor_indoor_limited_message, listUnsubscibetVenues)).show();
            return false;
        }
        return false;
    }
}
