/*
 * Drives the indoor venue map screen: it loads the venue, its floors, facilities with their
 * products, the user and the route endpoints from the local database, then chooses a canvas or
 * OpenGL map fragment for the selected floor. Location and provider-state events from RxBus, and
 * venue/floor changes from the Otto bus, update the user's marker, the manual-positioning button
 * and a 60-second detection watch. When a route response arrives it builds a RouteManager whose
 * user projections drive the on-route drawing, voice guidance and the near-end and exit dialogs.
 * The floor maps, selectedFloorID, mapFragmentView and the route fields are shared by all of these
 * paths. setView must run before anything else because it stores the view and starts the load,
 * onResume and onPause bracket the per-screen subscriptions, and onDestroy undoes the
 * registrations made in the constructor.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RoutesResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesDetailsSync;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.ProductDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.navigation.RouteManager;
import ae.solsanex.dmat.capitalguide.domain.navigation.UserProjectionOnSegment;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.CheckCurrentProviderStateEvent;
import ae.solsanex.dmat.capitalguide.events.CurrentProviderStateEvent;
import ae.solsanex.dmat.capitalguide.events.NoBeaconsDetectedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorAverageLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorChangedMallFloor;
import ae.solsanex.dmat.capitalguide.events.location.RestartManualPosition;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorMapVisibleChangeEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.navigation.LocationObject;
import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.IMapFragmentView;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.canvas.BaseVenueMapFragment;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl.OpenGLIndoorMapFragment;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.CarIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.ChildIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.CurrentIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.FacilityIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.FriendIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.IndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.ProductIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RoutePointsManager;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.SelectedIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.SpaceIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.VenueIndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.NavigatePresenter;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.LocaleUtil;
import ae.solsanex.dmat.capitalguide.util.MathUtil;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;

import hugo.weaving.DebugLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

/**
 * The type Presenter indoor map.
 */
public class PresenterIndoorMap {
    private static final String           TAG                                  = "PresenterIndoorMap";
    /**
     * Radius used by isCurrentLocationInsideVenue: a last known GPS fix at most 750 m from the
     * venue coordinates counts as inside the venue.
     */
    private static final int              IN_VENUE_RADIUS_DISTANCE_IN_METERS   = 750;
    /**
     * Threshold compared with routeManager.getRouteLeft() in the projection callback; once the
     * remaining route is 5 or less, the exit or near-end dialog is offered.
     */
    private final        int              DISTANCE_TO_EXIT                     = 5;
    /**
     * Read from KEY_IS_SELECTION_MODE in setView; while true, needForcedPositioningInVenue never
     * asks the user to start manual positioning.
     */
    public               boolean          isSelectionMode;
    private              IVenueMapView    view;
    /**
     * Launch bundle kept from setView; pointRouteObjectObservable, the step type and the fragments
     * created in getMapFragmentView all read it later.
     */
    private              Bundle           arguments;
    /**
     * The Map floor level floor object.
     **/
    private              Map<Long,
                                 FloorObject> mapFloorLevelFloorObject;
    /**
     * Floors of the venue keyed by floor id, assigned together with the level-keyed map when the
     * floor query emits. Both maps stay null until then, and only getCurrentFloorObject guards
     * against that.
     */
    private              Map<Long,
                                 FloorObject> mapFloorsIDFloorObject;
    /**
     * Set, together with userObject and venueSubscription, in the zip combiner of
     * venueDataObservable; null until the venue load finishes.
     */
    private              Venue            venueObject;
    private              UserObject       userObject;
    /**
     * Fragment that draws the current floor; null until the first onChangeFloorPlan, then reused
     * or replaced by getMapFragmentView according to the floor's perimeter.
     */
    private IMapFragmentView mapFragmentView;
    /**
     * RxBus subscription opened in the constructor and released in onDestroy.
     */
    private              Subscription     subscribeBus;
    /**
     * Facilities grouped by floor level, not floor id, because createObservableFacility builds it
     * with toMultimap(FacilityObject::getFloorLevel).
     */
    private Map<Long, Collection<FacilityObject>> mapFloorPlanFacility;
    /**
     * Id of the floor being shown; 0 means none yet. onChangeFloorPlan ignores a request for the
     * id already stored here.
     */
    private long                                  selectedFloorID;
    /**
     * Created in onResume and unsubscribed and cleared in onPause, so startStep can only add its
     * sync subscriptions between those two calls.
     */
    private SubscriptionList subscriptionList;
    /**
     * Cold observable that reads the arguments each time it is subscribed. venueDataObservable
     * subscribes to it twice, once directly and once through
     * createIndoorPointerRouteWrapperObservable, so both lists see the same one or two points in
     * the same order.
     */
    private Observable<PointRouteObject> pointRouteObjectObservable = Observable.create(new Observable.OnSubscribe<PointRouteObject>() {
        @Override
        public void call(Subscriber<? super PointRouteObject> subscriber) {
            // Start point: the parcelable under startPointObject_extra_key if present, otherwise a
            // fresh CURRENT_POINT placeholder, so a start item is emitted on every subscription.
            if (arguments != null && arguments.containsKey("startPointObject_extra_key")) {
                PointRouteObject pointRouteObject = arguments.getParcelable("startPointObject_extra_key");
                subscriber.onNext(pointRouteObject);
            } else {
                PointRouteObject myLocationPoint = new PointRouteObject();
                myLocationPoint.type = PointRouteObject.EndpointType.CURRENT_POINT;
                subscriber.onNext(myLocationPoint);
            }
            // The destination is optional; without it the stream yields a single item, so
            // routePointsManager gets a one-element list.
            if (arguments != null && arguments.containsKey("endpointObject_extra_key")) {
                subscriber.onNext((PointRouteObject) arguments.getParcelable("endpointObject_extra_key"));
            }
            // Completion is required because both subscribers collect with toList, which emits
            // only after onCompleted.
            subscriber.onCompleted();
        }
    });

    /**
     * The Venue subscription.
     */
    private VenueSubscription venueSubscription;

    /**
     * The Is outdoor route showed.
     */
    private boolean isOutdoorRouteShowed;

    /**
     * Dialog shown when the user's averaged location is on another floor; kept so a second tip is
     * not stacked and so onDestroy can dismiss it.
     */
    private AlertDialog tipDialog;
    /**
     * Becomes false when the user answers no to the other-floor tip and true again on yes, so
     * answering no suppresses later tips while this presenter lives.
     */
    private boolean displayChangeFloorTip = true;

    /**
     * Non-null only while the 60-second location detection watch is pending; isDetectingLocation
     * reads this.
     */
    private Timer timerCalibrateIndoorAtlasLocation;
    /**
     * One-shot flag from KEY_AUTO_BUILD_ROUTE; cleared the first time a route to the endpoint is
     * requested, either from a location update on the shown floor or from updateRouteState.
     */
    private boolean buildRouteToEndpointAfterIndoorStart;
    /**
     * Steps of the last route response across all floors; the per-floor lists given to the
     * fragment are filtered from it by level.
     */
    private List<RouteStepObject> navigationRouteStepsList = new ArrayList<>();
    /**
     * Fallback returned by getDestinationPoint when routePointsManager has no destination.
     */
    private IndoorPointerRouteWrapper destination;
    /**
     * Null until the first non-null route response in setupRouteManager, after which it is reset
     * and replaced on every new response.
     */
    private RouteManager routeManager;
    private RoutePointsManager routePointsManager;

    /**
     * Instantiates a new Presenter indoor map.
     */
    public PresenterIndoorMap() {
        // Registration with the Otto bus enables the @Subscribe handler
        // onReceiveVenueAndFloorChange; onDestroy unregisters it and sends the matching visibility
        // false event.
        BusProvider.getInstance().register(this);
        RxBus.getInstance().send(new IndoorMapVisibleChangeEvent(true));
        routePointsManager = new RoutePointsManager();
        // Only three event types pass the filter, and they are delivered on the main thread
        // because every branch touches views or dialogs.
        subscribeBus = RxBus.getInstance()
            .toObservable()
            .filter(o -> o instanceof IndoorAverageLocationChangedEvent
                             || o instanceof CurrentProviderStateEvent || o instanceof NoBeaconsDetectedEvent)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object -> {
                // No beacons found: refresh the positioning button, then offer manual positioning
                // when the forced-positioning conditions hold and the venue's subscription allows
                // the positioning feature.
                if (object instanceof NoBeaconsDetectedEvent) {
                    updateStateButtonManualPosition();
                    if (needForcedPositioningInVenue()) {
                        boolean featureAvailability = SubscriptionUtil
                                                          .checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypePositioning, String.valueOf(this.venueObject.getId()));
                        if (featureAvailability) {
                            view.showDialogStartManualPosition(String.valueOf(this.venueObject.getId()), this.venueObject.getName());
                        }
                    }
                } else if (object instanceof IndoorAverageLocationChangedEvent) {
                    onReceiveLocationChangeInVenue((IndoorAverageLocationChangedEvent) object);
                } else if (object instanceof CurrentProviderStateEvent) {
                    // Branches on the active indoor provider: INDOOR_ATLAS may start calibration,
                    // INDOORS ends any detection, and any other provider may ask the user for a
                    // floor.
                    CurrentProviderStateEvent currentProviderStateEvent = (CurrentProviderStateEvent) object;
                    if (currentProviderStateEvent.activeProvider.getProviderIndoor()
                        == IndoorManager.ProviderIndoor.INDOOR_ATLAS) {
                        // Calibration starts only for this venue's provider, when no indoor
                        // location is stored for the venue yet and sensors are not reported
                        // missing; the timer then reports failure if nothing arrives within 60
                        // seconds.
                        if (venueObject != null && currentProviderStateEvent.activeProvider.getVenueID()
                                                   == venueObject.getId().longValue() && !locationAvailableInSelectedVenue() && !PreferencesManager.isSensorMissing(view.getContext())) {
                            showProgressMoveToGetLocation();
                            startIndoorAtlasTimerCheck();
                        }
                    } else if (currentProviderStateEvent.activeProvider.getProviderIndoor()
                               == IndoorManager.ProviderIndoor.INDOORS) {
                        // Location now comes from INDOORS, so the detection watch, the progress
                        // screen and the fragment's detecting indicator are all removed.
                        stopIndoorAtlasTimerCheck();
                        updateStateButtonManualPosition();
                        view.hideProgressMoveToDetect();
                        if (mapFragmentView != null) {
                            mapFragmentView.hideLocationDetectingView();
                        }
                    } else {
                        // Other providers fall back to manual positioning, which needs a floor
                        // chosen by the user.
                        checkAndRunFloorChooseDialog();
                    }
                }
            }, Throwable::printStackTrace);
    }

    /**
     * Shows the floor picker only when the user enabled manual positioning and no floor is stored
     * for it yet; without a loaded venue it does nothing.
     */
    private void checkAndRunFloorChooseDialog() {
        if (venueObject != null) {
            String floorForManualPosition = PreferencesManager.getFloorForManualPosition(view.getContext());
            boolean isUserEnable = PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable;
            if (TextUtils.isEmpty(floorForManualPosition) && isUserEnable) {
                chooiseFloor();
            }
        }
    }

    /**
     * Takes only floors flagged for the atlas provider and sorts their levels as numbers before
     * turning them into strings, so levels 10, -1 and 2 are offered as "-1", "2", "10". Blocking
     * is immediate because the source is an in-memory collection, but the level map must already
     * be loaded.
     */
    private String[] getFloorLevelsAtlas() {
        Collection<FloorObject> floors = mapFloorLevelFloorObject.values();
        List<String> floorLevels = Observable.from(floors)
            .filter(FloorObject::isFloorTypeIsIndoorAtlas)
            .map(FloorObject::getLevel)
            .toSortedList()
            .flatMap(Observable::from)
            .map(String::valueOf)
            .toList()
            .toBlocking()
            .single();
        return floorLevels.toArray(new String[floorLevels.size()]);
    }

    /**
     * Show progress move to get location.
     */
    public void showProgressMoveToGetLocation() {
        view.showAtlasCalibrationScreen();
    }

    /**
     * Select model position.
     */
    public void selectModelPosition() {
        // Returns the point picked on the map to the calling activity, with the venue's GPS
        // coordinates, and closes the screen; nothing happens without a fragment or a picked
        // point.
        if (mapFragmentView != null) {
            MapPoint selectedLocation = mapFragmentView.getSelectedLocation();
            if (selectedLocation != null) {
                // Expects the venue latitude and longitude strings to be numeric, since
                // Double.parseDouble throws on null or other text.
                LatLng latLng = new LatLng(Double.parseDouble(venueObject.getLatitude()), Double.parseDouble(venueObject.getLongitude()));
                Intent intent = new Intent();
                intent.putExtra(NavigatePresenter.SELECTED_INDOOR, selectedLocation);
                PointRouteObject selected = new PointRouteObject();
                selected.type = PointRouteObject.EndpointType.SELECTED_POINT;
                selected.indoorPoint = selectedLocation;
                selected.gps = latLng;
                intent.putExtra(NavigatePresenter.SELECTED_GPS_EXTRA, latLng);
                ((Activity) view.getContext()).setResult(NavigatePresenter.RESULT_CODE_SELECTED_INDOOR_LOCATION, intent);
                ((Activity) view.getContext()).finish();
            }
        }
    }

    /**
     * Cancels any earlier watch first, so at most one timer is pending.
     */
    private void startIndoorAtlasTimerCheck() {
        stopIndoorAtlasTimerCheck();
        timerCalibrateIndoorAtlasLocation = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) view.getContext()).runOnUiThread(() -> {
                    if (!locationAvailableInSelectedVenue()) {
                        view.hideProgressMoveToDetect();
                        view.showError(view.getContext().getString(R.string.could_not_detect_location));
                        if (mapFragmentView != null) {
                            mapFragmentView.hideLocationDetectingView();
                        }
                    }
                    // Cleared whether or not a location arrived, so isDetectingLocation turns
                    // false once the watch ends.
                    timerCalibrateIndoorAtlasLocation = null;
                });
            }
        };
        // Single shot after 60000 ms, that is 60 seconds.
        timerCalibrateIndoorAtlasLocation.schedule(task, 60000);
    }

    /**
     * True only while the watch is pending and no indoor location is known for this venue.
     */
    public boolean isDetectingLocation() {
        return !locationAvailableInSelectedVenue() && timerCalibrateIndoorAtlasLocation != null;
    }

    private void stopIndoorAtlasTimerCheck() {
        if (timerCalibrateIndoorAtlasLocation != null) {
            timerCalibrateIndoorAtlasLocation.cancel();
        }
        timerCalibrateIndoorAtlasLocation = null;
    }

    /**
     * Sets view.
     *
     * @param view      the view
     * @param arguments the arguments
     */
    public void setView(VenueIndoorMapActivity view, Bundle arguments) {
        // Must be called before any other method that reaches the view; it also reads both launch
        // flags and starts the asynchronous venue load.
        this.view = view;
        this.arguments = arguments;
        // Both flags are true only when their key is present and holds true; a missing bundle or
        // key gives false.
        isSelectionMode = arguments != null && arguments.containsKey("KEY_IS_SELECTION_MODE") && arguments.getBoolean("KEY_IS_SELECTION_MODE");
        buildRouteToEndpointAfterIndoorStart = (arguments != null && arguments.containsKey("KEY_AUTO_BUILD_ROUTE") && arguments.getBoolean("KEY_AUTO_BUILD_ROUTE"));
        loadVenueData();
    }

    /**
     * On resume.
     */
    public void onResume() {
        // A new list is made on every resume because onPause unsubscribes and discards the
        // previous one.
        routePointsManager.onResume();
        subscriptionList = new SubscriptionList();
        // When no fragment exists but a floor was chosen before, selectedFloorID is zeroed so the
        // same-id guard in onChangeFloorPlan lets it through. For example, with 42 stored, the
        // field becomes 0 and onChangeFloorPlan(42) runs in full.
        if (mapFragmentView != null) {
            mapFragmentView.setActivityPresenter(this);
        } else if (selectedFloorID != 0) {
            long currentFloorPlanSelected = selectedFloorID;
            selectedFloorID = 0;
            onChangeFloorPlan(currentFloorPlanSelected);
        }
    }

    /**
     * On destroy.
     */
    public void onDestroy() {
        // Teardown mirrors the constructor: the dialog and timer are stopped, then the RxBus
        // subscription and Otto registration are released, then the map is announced as hidden.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        stopIndoorAtlasTimerCheck();
        subscribeBus.unsubscribe();
        BusProvider.getInstance().unregister(this);
        RxBus.getInstance().send(new IndoorMapVisibleChangeEvent(false));
    }

    /**
     * Chooise floor.
     */
    public void chooiseFloor() {
        // The floor dialog needs a venue with atlas credentials and at least one atlas floor in
        // the database.
        if (isAtlasFloorsExist()) {
            view.showDialogChooseFloorWhereYouAre(getFloorLevelsAtlas());
        }
    }

    /**
     * Show out door route.
     */
    public void showOutDoorRoute() {
        // Asks whether to leave for outdoor navigation. On yes, the outdoor route continues only
        // if the venue subscription enables outdoor-to-indoor routing, after manual positioning is
        // stopped; otherwise an information dialog explains the limit.
        DialogUtil.showYesNoAlert(view.getContext(), "", view.getContext().getString(R.string.want_extit_outdoor_navigation),
            (dialog, which) -> {
                if (venueSubscription != null && venueSubscription.isOutdoorToIndoorRoutingEnabled()) {
                    stopManualPositioning(String.valueOf(venueObject.getId()));
                    view.startOutdoorRouteContinuation();
                } else {
                    DialogUtil.getAlert(((Activity) view.getContext()), view.getContext().getString(R.string.info),
                        view.getContext().getString(R.string.oudoor_indoor_limited_message, venueObject.getName()))
                        .show();
                }
            }, (dialog1, which) -> {
                dialog1.dismiss();
            }).show();
        // Set as soon as the dialog is shown, whatever the answer, so the projection callback does
        // not reopen it until setupRouteManager clears the flag for a new route.
        isOutdoorRouteShowed = true;
    }

    /**
     * Acts on the three-state manual positioning preference. With UserEnable, manual positioning
     * is stopped only when it was started for a different venue, and the last known indoor
     * location is always cleared.
     */
    private void stopManualPositioning(String venueId) {
        if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable) {
            String venueSelectedForPositioning = PreferencesManager.getVenueForManualPosition(view.getContext());
            if (venueSelectedForPositioning != null) {
                if (!venueSelectedForPositioning.equals(venueId)) {
                    BusProvider.getInstance().post(new StopManualPositioning());
                }
            }
            PreferencesManager.clearLastKnownIndoorLocationData(view.getContext());
        } else if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserDisable) {
            PreferencesManager.enableManualPositioning(view.getContext(), PreferencesManager.ManualPositionState.Undefined);
        }
    }

    /**
     * Called from the projection callback near the end of the route. Dismissing the dialog clears
     * the route, and the flag keeps the callback from showing it again.
     */
    private void showNearEndPoint() {
        Dialog dialog = DialogUtil.getAlert(((Activity) view.getContext()), "", view.getContext().getString(R.string.route_near_end_point));
        dialog.setOnDismissListener(dialog1 -> resetRoute());
        dialog.show();
        isOutdoorRouteShowed = true;
        mapFragmentView.setRouteShowFlag(false);
    }

    /**
     * Floor select for start position.
     *
     * @param floorObject the floor object
     */
    public void floorSelectForStartPosition(FloorObject floorObject) {
        // Has an effect only when the user enabled manual positioning; floors of another type only
        // produce an alert naming their level.
        if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable) {
            if ("indooratlas".equals(floorObject.getType())) {
                String floorForManualPosition = PreferencesManager.getFloorForManualPosition(view.getContext());
                // Positioning restarts only when the chosen floor differs from the stored one, so
                // picking the same floor again changes nothing.
                if (TextUtils.isEmpty(floorForManualPosition) || !floorForManualPosition.equals(String.valueOf(floorObject.getFloorId()))) {
                    PreferencesManager.setFloorForManualPosition(view.getContext(), String.valueOf(floorObject.getFloorId()));
                    updateStateButtonManualPosition();
                    BusProvider.getInstance().post(new RestartManualPosition());
                    stopIndoorAtlasTimerCheck();
                    view.hideProgressMoveToDetect();
                    view.selectFloorLevel(floorObject.getLevel());
                }
            } else {
                DialogUtil.getAlert(((Activity) view.getContext()), "", String.format(view.getContext().getString(R.string.start_position_on_floor_disabeled),
                String.valueOf(floorObject.getLevel()))).show();
            }
        }
    }

    /**
     * Update state button manual position.
     */
    public void updateStateButtonManualPosition() {
        // Sets the positioning button state. It passes 1 while manual positioning is user-enabled
        // for a venue with atlas floors and the device is within the venue radius, with the floor
        // number or "X" when none is chosen. It passes 0 with the stored indoor level when a
        // location is known for this venue, and -1 otherwise. Without a fragment nothing is
        // updated.
        String manualPositionFloor = PreferencesManager.getFloorForManualPosition(view.getContext());
        String manualPositionVenue = PreferencesManager.getVenueForManualPosition(view.getContext());
        if (mapFragmentView != null) {
            if (!TextUtils.isEmpty(manualPositionVenue) && isAtlasFloorsExist() && isCurrentLocationInsideVenue()
                && PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable && !PreferencesManager.isSensorMissing(view.getContext())) {
                if (!TextUtils.isEmpty(manualPositionFloor) && mapFloorsIDFloorObject != null) {
                    // The stored floor is written by floorSelectForStartPosition as String.valueOf
                    // of a floor id, so parsing it as a long matches that format.
                    FloorObject floorObject = mapFloorsIDFloorObject.get(Long.parseLong(manualPositionFloor));
                    if (floorObject != null) {
                        mapFragmentView.updateFloorPositionState(1);
                        // The level is formatted with the app's current locale, so digits follow
                        // the user's language.
                        NumberFormat nf = NumberFormat.getInstance(LocaleUtil.getCurrentLocale(view.getContext()));
                        String floorNumberTxt = nf.format(floorObject.getLevel());
                        mapFragmentView.updateFloorPositionText(floorNumberTxt);
                    }
                } else {
                    mapFragmentView.updateFloorPositionState(1);
                    mapFragmentView.updateFloorPositionText("X");
                }
            } else {
                // A stored level of -9999 means no indoor level is known, the same sentinel
                // checked in locationAvailableInSelectedVenue.
                long floorLevel = PreferencesManager.getIndoorLocationZ(view.getContext());
                if (venueObject != null && ((venueObject.getId() == PreferencesManager.getIndoorLocationVenue(view.getContext())))
                    && (floorLevel != -9999)) {
                    mapFragmentView.updateFloorPositionState(0);
                    NumberFormat nf = NumberFormat.getInstance(LocaleUtil.getCurrentLocale(view.getContext()));
                    String floorNumberTxt = nf.format(floorLevel);
                    mapFragmentView.updateFloorPositionText(floorNumberTxt);
                } else {
                    mapFragmentView.updateFloorPositionState(-1);
                }
            }
        }
    }

    /**
     * On change floor plan.
     *
     * @param floorID the floor id
     */
    public void onChangeFloorPlan(long floorID) {
        Crashlytics.log(Log.DEBUG, TAG, "onChangeFloorPlan: floorId" + floorID);
        // Requests for the floor already shown are ignored. The id is stored before the lookup, so
        // an id missing from the map makes getCurrentFloorObject return null afterwards.
        if (selectedFloorID != floorID) {
            selectedFloorID = floorID;
            FloorObject floorObject = mapFloorsIDFloorObject.get(floorID);
            if (floorObject != null) {
                // The fragment is chosen first so the highlights below go to the view that now
                // shows this floor.
                mapFragmentView = getMapFragmentView(floorID, arguments);
                mapFragmentView.onFloorSelected(floorObject);
                // Start and destination are both checked because either may be a facility or
                // product on the floor just opened.
                IndoorPointerRouteWrapper startPoint = routePointsManager.getStartPoint();
                if (startPoint != null) {
                    highliteProductAndFacilityObject(floorObject, startPoint.pointRouteObject);
                }
                IndoorPointerRouteWrapper destinationPoint = routePointsManager.getDestinationPoint();
                if (destinationPoint != null) {
                    highliteProductAndFacilityObject(floorObject, destinationPoint.pointRouteObject);
                }
            }
        }
    }

    /**
     * Highlights only points on this floor's level. A FACILITY uses its own id and a PRODUCT uses
     * its shop id; -1 means the point has no facility to highlight.
     */
    private void highliteProductAndFacilityObject(FloorObject floorObject, PointRouteObject pointRouteObject) {
        if (pointRouteObject.indoorPoint != null && pointRouteObject.indoorPoint.zLevel == floorObject.getLevel()) {
            long facilityID = -1;
            if (pointRouteObject.type == PointRouteObject.EndpointType.FACILITY) {
                facilityID = pointRouteObject.id;
            } else if (pointRouteObject.type == PointRouteObject.EndpointType.PRODUCT) {
                // The product's shopId is a string and must be numeric here, since
                // Integer.parseInt throws otherwise.
                facilityID = Integer.parseInt(((ProductObject) pointRouteObject.instance).shopId);
            }
            if (facilityID != -1) {
                mapFragmentView.highlightFacility(facilityID);
                mapFragmentView.scrollToFacility(pointRouteObject.indoorPoint, facilityID);
            }
        }
    }

    /**
     * Scroll to current position.
     */
    public void scrollToCurrentPosition() {
        // Uses the indoor position stored in preferences, not the last event, so it also works
        // right after the venue loads.
        long locationX = PreferencesManager.getIndoorLocationX(view.getContext());
        long locationY = PreferencesManager.getIndoorLocationY(view.getContext());
        long locationZ = PreferencesManager.getIndoorLocationZ(view.getContext());
        // Both coordinates equal to -1 mean no stored position, so any marker is removed instead
        // of scrolling.
        if (locationX == locationY && locationY == -1) {
            mapFragmentView.clearLocation();
        } else if (getCurrentFloorObject() != null && getCurrentFloorObject().getLevel() == locationZ) {
            mapFragmentView.scrollToCurrentPosition(locationX, locationY, locationZ);
        } else {
            // When the position is on another floor, the view is asked to switch to that level
            // before scrolling; a level with no floor in this venue leaves the map unchanged.
            FloorObject floorObjectByLevel = getFloorObjectByLevel(locationZ);
            if (floorObjectByLevel != null) {
                view.selectFloorLevel(locationZ);
                mapFragmentView.scrollToCurrentPosition(locationX, locationY, locationZ);
            }
        }
    }

    /**
     * Scroll to facility.
     *
     * @param locationX the location x
     * @param locationY the location y
     * @param locationZ the location z
     */
    public void scrollToFacility(long locationX, long locationY, long locationZ) {
        // Same floor-switching logic as scrollToCurrentPosition, without the no-location check,
        // because the caller passes explicit coordinates.
        if (getCurrentFloorObject() != null && getCurrentFloorObject().getLevel() == locationZ) {
            mapFragmentView.scrollToCurrentPosition(locationX, locationY, locationZ);
        } else {
            FloorObject floorObjectByLevel = getFloorObjectByLevel(locationZ);
            if (floorObjectByLevel != null) {
                view.selectFloorLevel(locationZ);
                mapFragmentView.scrollToCurrentPosition(locationX, locationY, locationZ);
            }
        }
    }

    /**
     * The level map is a TreeMap, so its first key is the lowest level; with levels -2, 0 and 1
     * the view is asked for level -2.
     */
    private void selectFirstLevel() {
        ArrayList<Long> floorIds = new ArrayList<>(mapFloorLevelFloorObject.keySet());
        if (floorIds.size() > 0) {
            view.selectFloorLevel(floorIds.get(0).intValue());
        }
    }

    /**
     * Scroll to end point.
     */
    public void scrollToEndPoint() {
        // Picks the floor to show for the destination, falling back to the lowest level when there
        // is no destination or it has no indoor point.
        IndoorPointerRouteWrapper destenitionPoint = routePointsManager.getDestinationPoint();
        int floorLevel;
        if (destenitionPoint != null && destenitionPoint.pointRouteObject.indoorPoint != null) {
            PointRouteObject indoorPointRoute = destenitionPoint.pointRouteObject;
            try {
                // A FacilityObject with a positive floor id gets its level from the database floor
                // record; other instances are not facilities, the cast throws, and the catch below
                // uses the point's own zLevel.
                if (indoorPointRoute.instance != null && ((FacilityObject) indoorPointRoute.instance).getFloorId() > 0) {
                    FloorObject floorObject = FloorDBSession.getFloorData(view.getContext(), ((FacilityObject) indoorPointRoute.instance).getFloorId());
                    floorLevel = floorObject.getLevel();
                } else {
                    floorLevel = (int) destenitionPoint.pointRouteObject.indoorPoint.zLevel;
                }
            } catch (ClassCastException e) {
                floorLevel = (int) destenitionPoint.pointRouteObject.indoorPoint.zLevel;
            }
            view.selectFloorLevel(floorLevel);
            // If selecting the destination level produced no fragment, the lowest level is shown
            // instead so the screen is not left empty.
            if (mapFragmentView == null) {
                selectFirstLevel();
            }
        } else {
            selectFirstLevel();
        }
    }

    @RxLogObservable
    @DebugLog
    private void loadVenueData() {
        // The database work runs on the io scheduler and the results are handled on the main
        // thread; progress stays visible until completion or error.
        String venueId = PreferencesManager.getCurrentSelectedVenueId(view.getContext());
        view.showProgressView();
        venueDataObservable(venueId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    view.hideProgressView();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    view.hideProgressView();
                    Logger.e(e.getMessage());
                }

                @Override
                public void onNext(Boolean isSuccess) {
                    // Floor selection happens only when the venue has floors; with none, just the
                    // location overlay and the positioning check run.
                    ArrayList<FloorObject> value = new ArrayList<>(mapFloorsIDFloorObject.values());
                    routePointsManager.onResume();
                    if (value.size() > 0) {
                        // Without a destination the map opens at the stored location, or at the
                        // lowest level, and is titled with the venue name. With one, it opens at
                        // the destination's floor and uses the destination's title when it has
                        // one.
                        if (routePointsManager.getDestinationPoint() == null) {
                            if (locationAvailableInSelectedVenue()) {
                                scrollToCurrentPosition();
                            } else {
                                selectFirstLevel();
                            }
                            view.setTitle(venueObject.getName());
                        } else {
                            scrollToEndPoint();
                            String title = routePointsManager.getDestinationPoint().getTitle();
                            if (title == null) {
                                title = venueObject.getName();
                            }
                            view.setTitle(title);
                        }
                    }
                    updateLocationOnMap();
                    // Either prompts for manual positioning now or asks for the current provider
                    // state; a CurrentProviderStateEvent that then arrives on RxBus is handled by
                    // the constructor's subscription.
                    if (needForcedPositioningInVenue()) {
                        boolean featureAvailability = SubscriptionUtil.checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypePositioning, String.valueOf(venueObject.getId()));
                        if (featureAvailability) {
                            view.showDialogStartManualPosition(String.valueOf(venueObject.getId()), venueObject.getName());
                        }
                    } else {
                        RxBus.getInstance().send(new CheckCurrentProviderStateEvent());
                    }
                }
            });
    }

    @RxLogObservable
    private Observable<Boolean> venueDataObservable(String venueId) {
        // Each of the six sources emits once, so the combiner runs once after all have finished.
        // The floor maps are filled separately in the floor source's doOnNext, and an error in any
        // source goes straight to onError in loadVenueData.
        return Observable.zip(userObservable(PreferencesManager.getUserId(view.getContext())),
            createObserverGetVenue(venueId),
            createObserverGetFloorsFromDB(venueId),
            createObservableFacility(venueId),
            createIndoorPointerRouteWrapperObservable(arguments),
            pointRouteObjectObservable.toList(),
            (userRes, venueSubscriptionPair, floorObjectMap, longCollectionMap, indoorPointerRouteWrappers, pointRouteObject) -> {
                userObject = userRes;
                venueObject = venueSubscriptionPair.first;
                venueSubscription = venueSubscriptionPair.second;
                mapFloorPlanFacility = longCollectionMap;
                routePointsManager.setRoutePoints(indoorPointerRouteWrappers);
                // Step type defaults to 0 when the bundle has no KEY_STEP_TYPE; route details are
                // built only after the points and step type are set.
                routePointsManager.setStepType(arguments != null && arguments.containsKey("KEY_STEP_TYPE")
                    ? arguments.getInt("KEY_STEP_TYPE") : 0);
                routePointsManager.buildRouteDetails(view.getContext());
                return true;
            });
    }

    @RxLogObservable
    private Observable<UserObject> userObservable(String userId) {
        // Reads the user synchronously inside the chain, so it runs on the scheduler chosen in
        // loadVenueData.
        return Observable.just(userId).map(id -> UserDBSession.getUserById(view.getContext(), id));
    }

    /**
     * Is route setup boolean.
     *
     * @return the boolean
     */
    public boolean isRouteSetup() {
        // True only after a non-null route response whose step list is not empty.
        return (routeManager != null && navigationRouteStepsList.size() > 0);
    }

    /**
     * Gets route steps for the selected floor level.
     *
     * @return the route steps of the selected floor
     */
    public List<RouteStepObject> getCurrentRouteStepForSelectedLevel() {
        // Needs a selected floor; with none, getCurrentFloorObject returns null and the level
        // lookup throws.
        FloorObject selectedFloor = getCurrentFloorObject();
        return getCurrentRouteStepsForFloorLevel(selectedFloor.getLevel());
    }

    /**
     * Setup route manager.
     *
     * @param routesResponse the routes response
     */
    public void setupRouteManager(RoutesResponse routesResponse) {
        // Clearing the flag lets the near-end or exit dialog appear again for the new route; old
        // route data is dropped before the new steps replace it.
        isOutdoorRouteShowed = false;
        hideProgress();
        if (routeManager != null) {
            routeManager.resetRouteData();
        }
        if (routesResponse != null) {
            // Each step gets its floor's millimetres per pixel. For a floor 100000 mm wide drawn
            // 2000 px wide the scale is 50. Steps on levels with no floor in this venue keep
            // whatever scale they had.
            for (RouteStepObject routeStepObject : routesResponse.getPoints()) {
                FloorObject floorObject = getFloorObjectByLevel(routeStepObject.getZ());
                if (floorObject != null) {
                    float scaleMMtoPX = floorObject.getMmWidth() / (floorObject.getPxWidth() * 1.0f);
                    routeStepObject.setScaleMMtoPX(scaleMMtoPX);
                }
            }

            routePointsManager.getDestinationPoint();
            routeManager = new RouteManager(routesResponse.getPoints(), routePointsManager.isStepToExit());
            initRouteManager();
            // After 500 ms the stored position is fed to the route manager, so a projection
            // appears without waiting for the next location event.
            new Handler().postDelayed(() -> buildOnRouteNextUserPosition(), 500);
            navigationRouteStepsList = routesResponse.getPoints();
            String totalRouteString = String.format(view.getContext().getString(R.string.route_total), String.valueOf(routeManager.getTotalRoute()));
            // The route length toast is shown only when the subscription allows indoor voice
            // navigation.
            if (!isVoiceNavigationRestrictedBySubscription()) {
                Toast.makeText(view.getContext(), totalRouteString, Toast.LENGTH_LONG).show();
            }
        } else {
            DialogUtil.getAlert(((Activity) view.getContext()), "", view.getContext().getString(R.string.route_can_not_be_created)).show();
        }
        // Moves the floor selector to the floor of the first step. After a null response the list
        // still holds the previous route's steps unless resetRoute cleared them.
        if (navigationRouteStepsList != null && !navigationRouteStepsList.isEmpty()) {
            RouteStepObject firstRouteStep = navigationRouteStepsList.get(0);
            FloorObject firstMapFloor = getFloorObjectByLevel(firstRouteStep.getZ());
            view.updateFloorSelectionView(firstMapFloor);
        }
        // Draws only the steps on the floor being shown; requires a fragment and a selected floor.
        mapFragmentView.setupRoute(getCurrentRouteStepsForFloorLevel(getCurrentFloorObject().getLevel()));
    }

    /**
     * Init route manager.
     */
    public void initRouteManager() {
        // Projections and voice are wired only when the route starts at the user's current
        // location; routes from other points are drawn without them.
        if (isMyLocationStartPointerOnRoute()) {
            routeManager.subscribeProjectionUpdate(new Subscriber<UserProjectionOnSegment>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(UserProjectionOnSegment projection) {
                    // The projection is drawn only while the user's stored level equals the floor
                    // on screen.
                    if (PreferencesManager.getIndoorLocationZ(view.getContext()) == getCurrentFloorObject().getLevel()) {
                        final UserProjectionOnSegment userProjectionOnSegment = projection;
                        if (userProjectionOnSegment != null) {
                            mapFragmentView.showProjection(((long) userProjectionOnSegment.getUserPointOnSegment().x),
                                ((long) userProjectionOnSegment.getUserPointOnSegment().y),
                                PreferencesManager.getIndoorLocationZ(view.getContext()));
                            mapFragmentView.outOfRoute(userProjectionOnSegment.isOutOfRoute());
                        }
                    }
                    // Near the end, a route that leads to an exit offers the outdoor continuation;
                    // otherwise the near-end dialog appears only while the user is on the route.
                    if (!isOutdoorRouteShowed && routeManager.getRouteLeft() <= DISTANCE_TO_EXIT) {
                        if (routePointsManager.isStepToExit()) {
                            showOutDoorRoute();
                        } else if (!projection.isOutOfRoute()) {
                            showNearEndPoint();
                        }
                    }
                }
            });
            // Voice follows the user's saved preference, but only when the venue subscription
            // allows it.
            if (userObject.isVoice_nav() && !isVoiceNavigationRestrictedBySubscription()) {
                routeManager.subscribeVoice();
            } else {
                routeManager.unsubscribeVoice();
            }
        }
    }

    /**
     * True when either endpoint is the user's current location, which needForcedPositioningInVenue
     * uses to decide whether positioning is needed.
     */
    private boolean isMyLocationUseOnRoute() {
        IndoorPointerRouteWrapper startPoint = routePointsManager.getStartPoint();
        IndoorPointerRouteWrapper destenitionPoint  = routePointsManager.getDestinationPoint() ;
        return (startPoint != null && startPoint.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT)
                   || (destenitionPoint != null && destenitionPoint.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT);
    }

    private boolean isMyLocationStartPointerOnRoute() {
        IndoorPointerRouteWrapper startPoint = routePointsManager.getStartPoint();
        return (startPoint != null && startPoint.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT);
    }

    /**
     * On voice change.
     */
    public void onVoiceChange() {
        // Toggles voice only on a route that follows the user; switching it on is refused with an
        // alert when the subscription restricts voice navigation.
        if (routeManager != null && routeManager.isSubscribedUserProjection()) {
            if (routeManager.isSubscribedVoiceNavigation()) {
                routeManager.unsubscribeVoice();
            } else {
                if (!isVoiceNavigationRestrictedBySubscription()) {
                    routeManager.subscribeVoice();
                } else {
                    DialogUtil.getAlert((Activity) view.getContext(), "", view.getContext().getString(R.string.voice_guidance_limited_message)).show();
                }
            }
        }
    }

    /**
     * Sends the stored indoor x, y and level to the route manager, which publishes the resulting
     * projection to the subscriber set in initRouteManager.
     */
    private void buildOnRouteNextUserPosition() {
        if (routeManager != null && routeManager.isSubscribedUserProjection()) {
            routeManager.onNextUserPosition(new MathUtil.Point(PreferencesManager.getIndoorLocationX(view.getContext()),
                                                                  PreferencesManager.getIndoorLocationY(view.getContext()),
                                                                  PreferencesManager.getIndoorLocationZ(view.getContext())));
        }
    }

    /**
     * Is enable voice boolean.
     *
     * @return the boolean
     */
    public boolean isEnableVoice() {
        return routeManager != null && routeManager.isSubscribedVoiceNavigation();
    }

    /**
     * Reset route.
     */
    public void resetRoute() {
        // Clears the manager's data and the step list but keeps the manager, so isRouteSetup
        // returns false until a new response arrives.
        if (routeManager != null) {
            routeManager.resetRouteData();
        }
        navigationRouteStepsList.clear();
        mapFragmentView.resetRoute();
    }



    /**
     * Gets current floor facilities.
     *
     * @return the current floor facilities
     */
    public Collection<FacilityObject> getCurrentFloorFacilities() {
        // Looks up by the shown floor's level because the facility map is keyed by level; returns
        // null when that level has no facilities.
        return mapFloorPlanFacility.get((long) getCurrentFloorObject().getLevel());
    }

    /**
     * Gets current floor object.
     *
     * @return the current floor object
     */
    public FloorObject getCurrentFloorObject() {
        return mapFloorsIDFloorObject == null ? null : mapFloorsIDFloorObject.get(selectedFloorID);
    }

    /**
     * Gets floor object by level.
     *
     * @param level the level
     * @return the floor object by level
     */
    public FloorObject getFloorObjectByLevel(long level) {
        // Keys are levels as long, so an int level passed here is widened and matches.
        return mapFloorLevelFloorObject.get(level);
    }

    /**
     * Show progress.
     */
    public void showProgress() {
        view.showProgressView();
    }

    /**
     * Hide progress.
     */
    public void hideProgress() {
        if (view != null) {
            view.hideProgressView();
        }
    }

    /**
     * Floors without a perimeter use the canvas fragment and floors with one use the OpenGL
     * fragment. A fragment of the right kind is kept, so moving between floors of the same kind
     * does not replace it; a new one is handed to the view through onChangeFragment.
     */
    private IMapFragmentView getMapFragmentView(long floorID, Bundle arguments) {
        FloorObject floorObject = mapFloorsIDFloorObject.get(floorID);
        // Positioning is disabled for this floor when the floor has no positioning or the
        // subscription restricts it.
        routePointsManager.setWithOutPositioning(!floorObject.isWithPosition() || isPositioningRestrictedBySubscription());
        IMapFragmentView retMapFragmentView;
        if (floorObject.getPerimeter() == null) {
            if (mapFragmentView != null && mapFragmentView instanceof BaseVenueMapFragment) {
                retMapFragmentView = mapFragmentView;
            } else {
                BaseVenueMapFragment baseVenueMapFragment = BaseVenueMapFragment.getInstance(arguments);
                baseVenueMapFragment.setActivityPresenter(this);
                retMapFragmentView = baseVenueMapFragment;
                view.onChangeFragment(baseVenueMapFragment);
            }
        } else {
            if (mapFragmentView != null && mapFragmentView instanceof OpenGLIndoorMapFragment) {
                retMapFragmentView = mapFragmentView;
            } else {
                OpenGLIndoorMapFragment openGLIndoorMapFragment = new OpenGLIndoorMapFragment();
                openGLIndoorMapFragment.setArguments(arguments);
                openGLIndoorMapFragment.setActivityPresenter(this);
                retMapFragmentView = openGLIndoorMapFragment;
                view.onChangeFragment(openGLIndoorMapFragment);
            }
        }
        return retMapFragmentView;
    }

    private Observable<Pair<Venue, VenueSubscription>> createObserverGetVenue(String venueID) {
        // A subscription is loaded only for a venue with a positive subscription id; otherwise the
        // pair carries null, which the restriction checks treat as restricted. A venue missing
        // from the database also yields a null venue.
        return Observable.just(venueID).map(s -> VenueDBSession.getVenueById(view.getContext(), s)).map(venue -> {
            VenueSubscription subscription = venue != null && venue.getSubscriptionId() > 0
                                                 ? SubscriptionsDBSession.getSubscriptionById(view.getContext(), venue.getSubscriptionId())
                                                 : null;

            return new Pair<>(venue, subscription);
        });
    }

    @RxLogObservable
    private Observable<Map<Long, FloorObject>> createObserverGetFloorsFromDB(String venueID) {
        // The query runs on io, but the maps are built on the main thread because the view is
        // bound with the floor list in the same step.
        return Observable.just(venueID)
            .map(string -> FloorDBSession.queryFloorsOfVenue(view.getContext(), string))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(longFloorObjectMap -> {
                mapFloorsIDFloorObject = longFloorObjectMap;
                mapFloorLevelFloorObject = new TreeMap<>();
                List<FloorObject> floorObjects = new ArrayList<>(mapFloorsIDFloorObject.values());
                // Floors are added in ascending level order; if two floors share a level, the one
                // put last replaces the earlier one in the level map.
                Collections.sort(floorObjects, (lhs, rhs) -> lhs.getLevel() > rhs.getLevel() ? 1 : -1);
                for (FloorObject floorObject : floorObjects) {
                    mapFloorLevelFloorObject.put((long) floorObject.getLevel(), floorObject);
                }
                ArrayList<FloorObject> value = new ArrayList<>(mapFloorsIDFloorObject.values());
                view.bindViewOnFloorsInfo(value);
            })
            .doOnError(Throwable::printStackTrace);
    }

    @RxLogObservable
    private Observable<Map<Long, Collection<FacilityObject>>> createObservableFacility(String venueID) {
        // Products come keyed by facility id; every facility gets its list, or an empty one,
        // before the facilities are grouped by floor level.
        Observable<Map<Long, List<ProductObject>>> productsObservable = Observable.just(venueID)
            .map(id -> ProductDBSession.queryProductsInVenue(view.getContext(), venueID));
        Observable<List<FacilityObject>> venueFacilitiesObservable = Observable.just(venueID)
            .map(id -> FacilityDBSession.queryFacilitiesForVenue(view.getContext(), venueID));
        return Observable.zip(venueFacilitiesObservable, productsObservable, (facilities, productsMap) -> {
            for (FacilityObject facilityObj : facilities) {
                List<ProductObject> facProds = productsMap.get(Long.valueOf(facilityObj.getId()));
                if (facProds == null) {
                    facProds = new ArrayList<>();
                }
                facilityObj.setProducts(facProds);
            }
            return facilities;
        }).flatMap(Observable::from).toMultimap(FacilityObject::getFloorLevel);
    }

    /**
     * Location available in selected venue boolean.
     *
     * @return the boolean
     */
    public boolean locationAvailableInSelectedVenue() {
        // A location counts only if it belongs to this venue and neither coordinate is -1 nor the
        // level -9999; before the venue loads the result is false.
        boolean locationAvailable = false;
        long mallId = PreferencesManager.getIndoorLocationVenue(view.getContext());
        long x = PreferencesManager.getIndoorLocationX(view.getContext());
        long y = PreferencesManager.getIndoorLocationY(view.getContext());
        long z = PreferencesManager.getIndoorLocationZ(view.getContext());
        if (venueObject != null && mallId == venueObject.getId() && x != -1 && y != -1 && z != -9999) {
            locationAvailable = true;
        }
        return locationAvailable;
    }

    /**
     * Need forced positioning in venue boolean.
     *
     * @return the boolean
     */
    public boolean needForcedPositioningInVenue() {
        // Prompts for manual positioning only when the route uses the user's location, the screen
        // is not in selection mode, sensors are present, no choice has been made yet, no indoor
        // venue is stored, the device is within the venue radius and the venue has atlas floors.
        boolean start = false;
        boolean sensorMissing = PreferencesManager.isSensorMissing(view.getContext());
        PreferencesManager.ManualPositionState manualPositioningEnabled = PreferencesManager.isManualPositioningEnabled(view.getContext());
        long indoorLocationVenue = PreferencesManager.getIndoorLocationVenue(view.getContext());
        if (isMyLocationUseOnRoute() && !isSelectionMode && !sensorMissing
                && manualPositioningEnabled == PreferencesManager.ManualPositionState.Undefined && indoorLocationVenue == -1 && isCurrentLocationInsideVenue()) {
            start = isAtlasFloorsExist();
        }
        return start;
    }

    /**
     * Needs both atlas credentials on the venue and at least one atlas floor row; the database is
     * queried on every call.
     */
    private boolean isAtlasFloorsExist() {
        boolean start = false;
        if (venueObject != null) {
            if (!TextUtils.isEmpty(venueObject.getIndoorAtlasApiKey()) && !TextUtils.isEmpty(venueObject.getIndoorAtlasSecret())) {
                List<FloorObject> floors = FloorDBSession.getIndoorAtlasFloorsOfVenue(view.getContext(), String.valueOf(venueObject.getId()));
                if (floors != null && floors.size() > 0) {
                    start = true;
                }
            }
        }
        return start;
    }

    /**
     * Is current location inside venue boolean.
     *
     * @return the boolean
     */
    public boolean isCurrentLocationInsideVenue() {
        // Missing venue coordinates are replaced by -200 before the distance is computed; the
        // result is true when the distance to the last stored GPS fix is at most 750 m.
        boolean isInVenueRadius = false;
        float locationLatitude = PreferencesManager.getLastLatitude(view.getContext());
        float locationLongitude = PreferencesManager.getLastLongitude(view.getContext());
        double venueLat;
        if (venueObject == null || venueObject.getLatitude() == null) {
            venueLat = -200;
        } else {
            venueLat = Double.parseDouble(venueObject.getLatitude());
        }
        double venueLg;
        if (venueObject == null || venueObject.getLongitude() == null) {
            venueLg = -200;
        } else {
            venueLg = Double.parseDouble(venueObject.getLongitude());
        }
        double distance = MathUtil.distanceInM(locationLatitude, locationLongitude, venueLat, venueLg);
        if (distance <= IN_VENUE_RADIUS_DISTANCE_IN_METERS) {
            isInVenueRadius = true;
        }
        return isInVenueRadius;
    }

    /**
     * On receive location change in venue.
     *
     * @param event the event
     */
    public void onReceiveLocationChangeInVenue(IndoorAverageLocationChangedEvent event) {
        Log.i("TAG", "IndoorLocationChangedEvent receive in venue map");
        FloorObject currentFloorObject = getCurrentFloorObject();
        LocationObject locationObjectAverage = event.getAverageLocationObject().getLocationObjectAverage();
        // Events for another venue, or any event before a fragment and a floor exist, clear the
        // user's pointer and marker.
        if (mapFragmentView != null && currentFloorObject != null && venueObject != null && venueObject.getId().longValue() == locationObjectAverage.getVenueID()) {
            // The pointer used by the route points is moved even when the event's floor is not the
            // one shown, so endpoints that follow the user stay current.
            routePointsManager.updateMyPointerPosition(new MapPoint(locationObjectAverage.getPxX(), locationObjectAverage.getPxY(), (long) locationObjectAverage.getFloor(), locationObjectAverage.getVenueID()));
            // On the shown floor the route projection, the marker and the error radius are
            // updated, with coordinates taken from preferences rather than from the event.
            if (currentFloorObject.getLevel() == locationObjectAverage.getFloor()) {
                buildOnRouteNextUserPosition();
                view.hideProgressMoveToDetect();
                mapFragmentView.setLocation((int) PreferencesManager.getIndoorLocationX(view.getContext()),
                    (int) PreferencesManager.getIndoorLocationY(view.getContext()),
                    (int) locationObjectAverage.getFloor(),
                    event.getAverageLocationObject().getLocationDetectError());
                // The first location on the shown floor triggers the route requested by
                // KEY_AUTO_BUILD_ROUTE, once only.
                if (buildRouteToEndpointAfterIndoorStart) {
                    buildRouteToEndpointAfterIndoorStart = false;
                    mapFragmentView.buildRouteToEndpoint();
                }
            } else {
                // On another floor the marker is removed, and a route that starts at the user's
                // location may offer a tip to jump to that floor, unless one is already showing or
                // the user has declined.
                mapFragmentView.clearLocation();
                long newFloorLevel = (long) locationObjectAverage.getFloor();
                if (displayChangeFloorTip && isMyLocationStartPointerOnRoute() && (tipDialog == null || !tipDialog.isShowing())) {
                    tipDialog = DialogUtil.getYesNoAlert(((Activity) view.getContext()), "", view.getContext().getString(R.string.tip_location_on_other_floor),
                        (dialogInterface, i) -> {
                            FloorObject floorObjectByLevel = getFloorObjectByLevel(newFloorLevel);
                            if (floorObjectByLevel != null) {
                                scrollToCurrentPosition();
                            }
                            displayChangeFloorTip = true;
                        }, (dialogInterface, i) -> {
                            displayChangeFloorTip = false;
                        });
                    tipDialog.show();
                }
            }
        } else {
            routePointsManager.updateMyPointerPosition(null);
            if (mapFragmentView != null) {
                mapFragmentView.clearLocation();
            }
        }
        // Runs for every event so the button follows whichever branch was taken.
        updateStateButtonManualPosition();
    }

    /**
     * Update route state.
     */
    public void updateRouteState() {
        Log.e(TAG, "updateRouteState: buildRouteToEndpointAfterIndoorStart " + buildRouteToEndpointAfterIndoorStart);
        Log.e(TAG, "updateRouteState: locationAvailableInSelectedVenue() " + locationAvailableInSelectedVenue());
        Log.e(TAG, "updateRouteState: isRoutePointsInSelectedVenue() " + isRoutePointsInSelectedVenue());

        // The automatic route is built once when either a location or the route points exist in
        // this venue; otherwise the current floor's steps are redrawn.
        if (buildRouteToEndpointAfterIndoorStart && (locationAvailableInSelectedVenue() || isRoutePointsInSelectedVenue())) {
            buildRouteToEndpointAfterIndoorStart = false;
            mapFragmentView.buildRouteToEndpoint();
        } else {
            mapFragmentView.setupRoute(getCurrentRouteStepsForFloorLevel(getCurrentFloorObject().getLevel()));
        }
    }

    /**
     * Update location on map.
     */
    public void updateLocationOnMap() {
        // The marker is shown only for this venue and only on the stored level, with an error
        // radius of 0; in all other cases it is cleared.
        FloorObject currentFloorObject = getCurrentFloorObject();
        if (mapFragmentView != null) {
            if (venueObject != null && venueObject.getId() == PreferencesManager.getIndoorLocationVenue(view.getContext())) {
                if (currentFloorObject != null && currentFloorObject.getLevel() == (int) PreferencesManager.getIndoorLocationZ(view.getContext())) {
                    mapFragmentView.setLocation((int) PreferencesManager.getIndoorLocationX(view.getContext()),
                        (int) PreferencesManager.getIndoorLocationY(view.getContext()),
                        (int) PreferencesManager.getIndoorLocationZ(view.getContext()), 0d);
                } else {
                    mapFragmentView.clearLocation();
                }
            } else {
                mapFragmentView.clearLocation();
            }
        }
    }

    /**
     * Create indoor pointer route wrapper list.
     *
     * @param arguments the arguments
     * @return the list
     */
    @RxLogObservable
    Observable<List<IndoorPointerRouteWrapper>> createIndoorPointerRouteWrapperObservable(Bundle arguments) {
        // Each point is mapped to a wrapper of the matching type, in emission order, so the start
        // stays first; a null point or an unlisted type gives a null entry.
        return pointRouteObjectObservable.map(pointRouteObject -> {
            IndoorPointerRouteWrapper indoorPointerRouteWrapper = null;
            if (pointRouteObject != null) {
                switch (pointRouteObject.type) {
                    case CHILD:
                        indoorPointerRouteWrapper = new ChildIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        // Child and friend endpoints move. When one leaves this venue or the floor
                        // shown, the fragment is told and the step details are rebuilt; otherwise
                        // only its position is updated.
                        indoorPointerRouteWrapper.addPositionChangeListner(endPointObject -> {
                            if (mapFragmentView != null) {
                                if (endPointObject != null && (endPointObject.getMapPoint() == null ||
                                                                   (endPointObject.getMapPoint().venueId != venueObject.getId()
                                                                        || endPointObject.getMapPoint().zLevel != getCurrentFloorObject().getLevel()))) {
                                    mapFragmentView.onEndpointLeftFloor(endPointObject);
                                    routePointsManager.buildRouteDetails(view.getContext());
                                } else {
                                    mapFragmentView.updateEndpointPosition(endPointObject);
                                }
                            }
                        });
                        break;
                    case CAR:
                        indoorPointerRouteWrapper = new CarIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        // Car endpoints are only repositioned, with no floor or venue check.
                        indoorPointerRouteWrapper.addPositionChangeListner(endPointObject -> {
                            if (mapFragmentView != null) {
                                mapFragmentView.updateEndpointPosition(endPointObject);
                            }
                        });
                        break;
                    case FRIEND:
                        indoorPointerRouteWrapper = new FriendIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        indoorPointerRouteWrapper.addPositionChangeListner(endPointObject -> {
                            if (mapFragmentView != null) {
                                if (endPointObject != null && (endPointObject.getMapPoint() == null ||
                                                                   (endPointObject.getMapPoint().venueId != venueObject.getId()
                                                                        || endPointObject.getMapPoint().zLevel != getCurrentFloorObject().getLevel()))) {
                                    mapFragmentView.onEndpointLeftFloor(endPointObject);
                                    routePointsManager.buildRouteDetails(view.getContext());
                                } else {
                                    mapFragmentView.updateEndpointPosition(endPointObject);
                                }
                            }
                        });
                        break;

                    case PRODUCT:
                        indoorPointerRouteWrapper = new ProductIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    case FACILITY:
                        indoorPointerRouteWrapper = new FacilityIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    case SELECTED_POINT:
                        indoorPointerRouteWrapper = new SelectedIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    case VENUE:
                        indoorPointerRouteWrapper = new VenueIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    case SPACE:
                        indoorPointerRouteWrapper = new SpaceIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    case CURRENT_POINT:
                        indoorPointerRouteWrapper = new CurrentIndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    case EMPTY:
                        indoorPointerRouteWrapper = new IndoorPointerRouteWrapper(view.getContext(), pointRouteObject);
                        break;
                    default:
                        break;
                }
            }
            return indoorPointerRouteWrapper;
        }).toList();
    }

    /**
     * On receive venue and floor change.
     *
     * @param event the event
     */
    @Subscribe
    public void onReceiveVenueAndFloorChange(IndoorChangedMallFloor event) {
        // The marker is cleared when the event has no venue, when it names this venue, or when it
        // has no floor or a floor whose level differs from the one shown. Only another venue on
        // the same level leaves the marker in place.
        if (mapFragmentView != null) {
            if (event.getVenueObject() == null) {
                //outside venue
                mapFragmentView.clearLocation();
            } else if (venueObject != null && event.getVenueObject().getId()
                                              .equals(venueObject.getId())) {
                //inside venue
                mapFragmentView.clearLocation();
            } else if (event.getFloorObject() == null
                           || event.getFloorObject().getLevel() != getCurrentFloorObject().getLevel()) {
                //outside floor
                mapFragmentView.clearLocation();
            }
        }
    }

    /**
     * Cancels any sync started by startStep and drops the list, so startStep must not run again
     * before onResume.
     */
    public void onPause() {
        routePointsManager.onPause();
        if (subscriptionList != null) {
            subscriptionList.unsubscribe();
        }
        subscriptionList = null;
    }

    /**
     * Requires the venue to be loaded, since its id is read directly.
     */
    public boolean isStartPointFromExit() {
        return routePointsManager.isStepFromExit(venueObject.getId());
    }

    public boolean isStepToExit() {
        return routePointsManager.isStepToExit();
    }

    /**
     * Prefers the destination from the launch arguments and falls back to the one set through
     * setDestinationPoint.
     */
    public IndoorPointerRouteWrapper getDestinationPoint() {
        return routePointsManager.getDestinationPoint() != null ? routePointsManager.getDestinationPoint() : destination;
    }

    /**
     * Sets destination point.
     *
     * @param iPointerDestinationRouteWrapper the i pointer destination route wrapper
     */
    public void setDestinationPoint(IndoorPointerRouteWrapper iPointerDestinationRouteWrapper) {
        this.destination = iPointerDestinationRouteWrapper;
    }

    /**
     * Gets end point object current floor.
     *
     * @return the end point object current floor
     */
    public List<EndPointObject> getEndPointObjectsCurrentFloor() {
        // Requires a selected floor; endpoints are filtered by its level and venue id.
        return routePointsManager.getEndPointObjectsCurrentFloor(getCurrentFloorObject().getLevel(), getCurrentFloorObject().getVenueId());
    }

    /**
     * Is route points in selected venue boolean.
     *
     * @return the boolean
     */
    public boolean isRoutePointsInSelectedVenue() {
        // False until the venue is loaded.
        return venueObject == null ? false : routePointsManager.isRoutePointsInSelectedVenue(venueObject.getId());
    }

    /**
     * Gets start point.
     *
     * @return the start point
     */
    public IndoorPointerRouteWrapper getStartPoint() {
        return routePointsManager.getStartPoint();
    }

    /**
     * Is star point in venue boolean.
     *
     * @return the boolean
     */
    public boolean isStarPointInVenue() {
        IndoorPointerRouteWrapper startPoint = routePointsManager.getStartPoint();
        // True only when the start point has an indoor point whose venue id matches this venue.
        return venueObject != null && startPoint != null && startPoint.pointRouteObject.indoorPoint != null
                   && startPoint.pointRouteObject.indoorPoint.venueId == venueObject.getId();
    }

    /**
     * Is positioning restricted by subscription boolean.
     *
     * @return the boolean
     */
//region Subscription restrictions
    public boolean isPositioningRestrictedBySubscription() {
        // A venue without a subscription counts as restricted.
        return venueSubscription == null || !venueSubscription.isIndoorMappingEnabled();
    }

    /**
     * Is voice navigation restricted by subscription boolean.
     *
     * @return the boolean
     */
    public boolean isVoiceNavigationRestrictedBySubscription() {
        // As with positioning, a missing subscription counts as restricted.
        return venueSubscription == null || !venueSubscription.isIndoorVoiceNavEnabled();
    }
    //endregion

    /**
     * Is show available steps boolean.
     *
     * @return the boolean
     */
    public boolean isShowAvalibleSteps() {
        return routePointsManager.isShowAvailableSteps();
    }

    /**
     * Show route steps.
     */
    public void showRouteSteps() {
        view.showRoteSteps();
    }

    /**
     * Gets route steps details.
     *
     * @return the route steps details
     */
    public List<RouteStepDetail> getRouteStepsDetails() {
        return routePointsManager.getRouteStepsDetails();
    }

    /**
     * Start step.
     *
     * @param item the item
     */
    public void startStep(RouteStepDetail item) {
        // Type 2 syncs the venue of the step's start point, type 3 starts the next activity at
        // once, and types 4 and 5 sync the venue of the step's end point. After a sync completes,
        // that venue is saved as selected before the next activity starts and this step finishes.
        // Other types do nothing.
        switch (item.getRouteStepType()) {
            case 2:
                view.showLoadingProgress();
                // The sync subscription goes into subscriptionList so onPause cancels it; the list
                // exists only between onResume and onPause.
                subscriptionList.add(new VenuesDetailsSync(view.getContext(), item.getFromPoint().indoorPoint.venueId, new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoadingProgress();
                        PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(item.getFromPoint().indoorPoint.venueId));
                        view.getContext().startActivity(RouteStepDetail.startIndoorMapRouteToExit(view.getContext(), item.getFromPoint(), item.getToPoint()));
                        view.finishStep();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideLoadingProgress();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        view.updateLoadingProgress(integer);
                    }
                }).startSync());
                break;
            case 3:
                // No sync is needed here, so the next activity starts at once.
                view.getContext().startActivity(RouteStepDetail.startOutDoorOutDoor(view.getContext(), item.getFromPoint(), item.getToPoint()));
                view.finishStep();
                break;
            case 4:
            case 5:
                view.showLoadingProgress();
                subscriptionList.add(new VenuesDetailsSync(view.getContext(), item.getToPoint().indoorPoint.venueId, new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoadingProgress();
                        PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(item.getToPoint().indoorPoint.venueId));
                        view.getContext().startActivity(RouteStepDetail.startIndoorRouteInVenue(view.getContext(), item.getFromPoint(), item.getToPoint()));
                        view.finishStep();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideLoadingProgress();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        view.updateLoadingProgress(integer);
                    }
                }).startSync());

                break;
            default:
                break;
        }
    }

    /**
     * Gets route steps type.
     *
     * @return the route steps type
     */
    public int getRouteStepsType() {
        return routePointsManager.getStepType();
    }

    public boolean isRouteMode() {
        // Requires the venue to be loaded.
        return routePointsManager.isRouteMode(venueObject.getId());
    }

    /**
     * Gets the route steps on the given floor level.
     *
     * @param level the floor level
     * @return the route steps of that floor
     */
    public ArrayList<RouteStepObject> getCurrentRouteStepsForFloorLevel(long level) {
        // Filters the full step list by level; steps on levels 0, 0 and 1 with level 1 give one
        // step. An empty or null list gives an empty result.
        ArrayList<RouteStepObject> floorsRouteSteps = new ArrayList<>();
        if (navigationRouteStepsList != null) {
            for (RouteStepObject step : navigationRouteStepsList) {
                if (step.getZ() == level) {
                    floorsRouteSteps.add(step);
                }
            }
        }
        return floorsRouteSteps;
    }
}
