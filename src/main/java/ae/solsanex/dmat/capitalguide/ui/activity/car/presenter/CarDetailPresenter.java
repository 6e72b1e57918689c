/*
 * Presents a single saved car: it loads the car from the local database on a background task,
 * binds it to the view, and saves location and "leave here" changes through the car data manager
 * on an IO thread. A save that needs the indoor position can wait for it: the pending action is
 * kept in taskToDOSave and run by the Otto bus handlers when an indoor-location or
 * detection-timeout event arrives. Those events are only delivered between resume and pause.
 * Navigation chooses an indoor venue map or an outdoor GPS route from the car's stored
 * coordinates, where -1 and -200 mark missing values. In main-menu mode it may sync the venue
 * first and then close the car list and car view screens.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.car.CarDataManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.events.location.GpsLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationDetectTimeOutFinished;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarAddEditActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarEditLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarViewActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarDetailView;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarMapper;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarViewObject;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * setView must be called before any other method, since every method reaches the context through
 * view. loadData must have finished before the save, go-to and location-label methods run, because
 * all of them except updateLocationView read carObject without a null check.
 */
public class CarDetailPresenter implements ICarDetailsPresenter {

    /**
     * Created in setView rather than here, so a presenter has no data manager until a view is
     * attached.
     */
    CarDataManager carDataManager;
    ICarDetailView view;
    /**
     * Car being shown; it is null until TaskGetCar finishes and is replaced on each loadData call,
     * including the reload after a failed save.
     */
    CarObject carObject;
    /**
     * Venue last looked up by evaluateCurrentLocation for the device's indoor position, kept so
     * its name can be reused.
     */
    Venue currentLocationVenue;
    /**
     * Last address resolved for the device's GPS position, reused while that position stays the
     * same.
     */
    String currentGpsAddress;
    /**
     * Pending reverse-geocoding lookup; a running one is unsubscribed before a new one starts and
     * again in destroy.
     */
    Subscription subscribeGetGpsAddress;
    Subscription subscriptionSyncVenue;
    /**
     * Device position last sent for geocoding by evaluateCurrentLocation; both values start at
     * 0.0.
     */
    double currentLat;
    double currentLg;

    /**
     * Save action deferred until an indoor location or timeout event arrives; null when nothing is
     * waiting, and dismissTaskForDetectLocation drops it.
     */
    Runnable taskToDOSave;
    /**
     * True when opened from the main menu; this enables venue sync before opening the map,
     * manual-positioning changes and closing the car screens.
     */
    private boolean mainMenuMode;

    public CarDetailPresenter(boolean mainMenuMode) {
        this.mainMenuMode = mainMenuMode;
    }

    @Override
    public void setView(ICarDetailView iCarDetailView) {
        carDataManager = new CarDataManager();
        this.view = iCarDetailView;
    }

    @Override
    public void loadData(String carObjectId) {
        // The database read runs off the main thread, and the car reaches carObject and the view
        // only in onPostExecute.
        new TaskGetCar().execute(carObjectId);
    }

    /**
     * Save Car Location
     */
    @Override
    public void saveLocation() {
        // There are three paths: with an indoor fix the car is saved at once; after the detection
        // timeout the user confirms; otherwise the save waits for a bus event.
        if (isDetectedLocation()) {
            setLocationDataAndSave();
        } else {
            if (PreferencesManager.isLocationDetectedTimeOutFinished(view.getContext())) {
                // Confirming saves anyway. setLocationDataAndSave checks the fix again, so without
                // one it stores the not-indoors markers and only the GPS position.
                DialogInterface.OnClickListener listener = (dialog, i) -> setLocationDataAndSave();

                DialogUtil.showYesNoAlert(view.getContext(),
                        null,
                        view.getContext().getString(R.string.car_change_location_error),
                        listener,
                        null).show();
            } else {
                view.showProgressDetectingLocation();
                // Retried from a bus handler once an indoor location or the detection timeout is
                // reported.
                taskToDOSave = this::saveLocation;
            }
        }
    }

    /**
     * Writes the indoor coordinates from preferences, cast to int, or else the not-indoors markers
     * x=-1, y=-1, z=-9999 and venue -1. It then always writes the last GPS position and persists
     * the car.
     */
    private void setLocationDataAndSave() {
        if (isDetectedLocation()) {
            carObject.setX((int) PreferencesManager.getIndoorLocationX(view.getContext()));
            carObject.setY((int) PreferencesManager.getIndoorLocationY(view.getContext()));
            carObject.setZ((int) PreferencesManager.getIndoorLocationZ(view.getContext()));
            carObject.setIn_mall((int) PreferencesManager.getIndoorLocationVenue(view.getContext()));
        } else {
            carObject.setX(-1);
            carObject.setY(-1);
            carObject.setZ(-9999);
            carObject.setIn_mall(-1);
        }
        carObject.setGps_latitude(PreferencesManager.getLastLatitude(view.getContext()));
        carObject.setGps_longitude(PreferencesManager.getLastLongitude(view.getContext()));
        // A newly saved position resets the leave-here flag to 0.
        carObject.setLeave_here(0);
        saveCarObjectChanges();
    }

    /**
     * @return true if the indoor location is detected and the car is in the current venue
     */
    @Override
    public boolean isInSelectedVenue() {
        // The car's venue id must equal the venue of the currently detected indoor position.
        return (isDetectedLocation() && carObject.getIn_mall() == PreferencesManager.getIndoorLocationVenue(view.getContext()));
    }

    private boolean isDetectedLocation() {
        // An indoor X above -1 counts as a detected position; -1 is treated as none.
        return PreferencesManager.getIndoorLocationX(view.getContext()) > -1;
    }

    /**
     * Life cycle
     */
    @Override
    public void pause() {
        // After unregistering, bus events are no longer delivered, so a deferred save stays queued
        // until an event arrives after resume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void resume() {
        BusProvider.getInstance().register(this);
    }

    @Override
    public void dismissTaskForDetectLocation() {
        taskToDOSave = null;
    }

    @Override
    public void editInfo() {
        Intent intent = new Intent(view.getContext(), CarAddEditActivity.class);
        // The extra keys here ("carID") and in editLocation ("CAR_ID") differ; each has to match
        // what its target screen reads.
        intent.putExtra("carID", this.carObject.getId());
        intent.putExtra("is_edit", true);
        view.getContext().startActivity(intent);
    }

    @Override
    public void editLocation() {
        Intent intent = new Intent(view.getContext(), CarEditLocationActivity.class);
        intent.putExtra("CAR_ID", this.carObject.getId());
        view.getContext().startActivity(intent);
    }

    /**
     * Save user changes
     */
    private void saveCarObjectChanges() {
        // Progress is shown before the update and hidden again in each callback.
        view.showProgressView();
        // The update runs on the IO scheduler, and its callbacks are delivered on the main thread,
        // where they can touch the view.
        carDataManager.update(view.getContext(), carObject, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarObject>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged and shown, and the stored car is loaded again so
                        // the car object drops any unsaved changes.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (view != null) {
                            view.hideProgressView();
                            view.showMessage(view.getContext().getString(R.string.error_status_failed));
                            loadData(String.valueOf(carObject.getId()));
                        }
                    }

                    @Override
                    public void onNext(CarObject item) {
                        if (view != null) {
                            view.hideProgressView();
                            // Binds the presenter's own carObject, which already holds the edits,
                            // not the emitted item.
                            view.bindView(carObject);
                            view.showMessage("Data saved");
                        }
                    }
                });
    }

    @Override
    public void savePositionLocation(boolean checked) {
        // The stored flag is 1 for checked. Nothing happens when the switch already matches, e.g.
        // stored 1 and checked true.
        boolean saveValue = carObject.getLeave_here() == 1;

        if (saveValue != checked) {

            // Leave-here is set directly only when the detected venue is the car's venue.
            if (isInSelectedVenue()) {
                setLeaveHearAndSave(checked);
            } else {
                if (PreferencesManager.isLocationDetectedTimeOutFinished(view.getContext())) {
                    DialogInterface.OnClickListener ok = (dialog, i) -> setLeaveHearAndSave(checked);
                    // Cancelling rebinds the stored car, so the switch returns to its saved state.
                    DialogInterface.OnClickListener cancel = (dialog, i) -> view.bindView(carObject);

                    DialogUtil.showYesNoAlert(view.getContext(),
                            null,
                            view.getContext().getString(R.string.car_change_leave_here_error),
                            ok,
                            cancel)
                            .show();
                } else {
                    view.showProgressDetectingLocation();

                    // Captures the requested value, so the retry compares it with the stored flag
                    // again after a location event.
                    taskToDOSave = () -> savePositionLocation(checked);
                }
            }

        }
    }

    @Override
    public void updateLocationStatus() {
        evaluateCurrentLocation();
    }

    @Override
    public void setLeaveHearAndSave(boolean checked) {
        // Stores 1 for checked and 0 otherwise, then persists through the same update path as
        // location saves.
        carObject.setLeave_here(checked ? 1 : 0);
        saveCarObjectChanges();
    }

    @Override
    public void handleResultWithRequestCode(int requestCode, Intent data) {
        // Only the sync screen's result is handled; any other request code is ignored.
        if (requestCode == SyncDataActivity.SYNC_REQUEST_CODE) {
            ISyncView.SyncResult syncResult = (ISyncView.SyncResult) data.getSerializableExtra(SyncDataActivity.RESULT_EXTRA);

            if (syncResult == ISyncView.SyncResult.SyncResultSuccess) {
                openVenueMap();
            } else if (syncResult == ISyncView.SyncResult.SyncResultCompleteWithError) {
                // A partial sync still opens the map when the car's venue exists in the local
                // database; otherwise a toast reports the failure.
                Venue selectedVenue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(carObject.getIn_mall()));
                if (selectedVenue != null) {
                    openVenueMap();
                } else {
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Cancels outstanding subscriptions so their callbacks no longer reach the view.
        if (subscriptionSyncVenue != null) {
            subscriptionSyncVenue.unsubscribe();
        }
        if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
            subscribeGetGpsAddress.unsubscribe();
        }
    }

    @Override
    public void goTo() {
        // Indoor coordinates need venue, x and y all above -1. A GPS latitude or longitude of
        // -200, which lies outside valid coordinate ranges, marks an unknown position.
        boolean isCarHaveIndoorCoordinates = (carObject.getIn_mall() > -1 && carObject.getX() > -1 && carObject.getY() > -1);
        boolean knownGpsLocation = (carObject.getGps_latitude() != -200 && carObject.getGps_longitude() != -200);

        // For example, a car with venue 5, x=10 and y=20, in main-menu mode while the device is
        // outside venue 5, goes to the outdoor route if GPS is known. Outside main-menu mode it
        // goes to the venue map.
        if (isCarHaveIndoorCoordinates) {
            if (mainMenuMode && !LocationUtil.isCurrentLocationInVenue(view.getContext(), carObject.getIn_mall())) {
                if (knownGpsLocation) {
                    showOnTheMap();
                }
            } else {
                // Map viewing for the venue depends on the subscription check; when it fails, a
                // dialog offers the venue details screen instead.
                if (SubscriptionUtil.checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypeViewMap, String.valueOf(carObject.getIn_mall()))) {
                    showInVenue();
                } else {
                    Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(carObject.getIn_mall()));

                    DialogUtil.showYesNoAlert(((Activity) view.getContext()),
                            view.getContext().getString(R.string.info),
                            view.getContext().getString(R.string.map_limited_for_venue_message, venue.getName()),
                            view.getContext().getString(R.string.venue_details),
                            "Ok",
                            (dialogInterface, i) -> {
                                // Selects the car's venue before opening the venue screen, then
                                // closes the car screens in main-menu mode.
                                PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(carObject.getIn_mall()));
                                VenueActivity.startActivity(view.getContext());
                                clearActivitiesStack();
                            },
                            (dialogInterface, i) -> dialogInterface.dismiss());
                }
            }
        } else if (knownGpsLocation) {
            showOnTheMap();
        }
    }

    void showOnTheMap() {
        // Opens the GPS screen in route mode with the car as the endpoint and passes on the
        // main-menu flag.
        Intent intent = new Intent(view.getContext(), BaseGpsLocationActivity.class);

        PointRouteObject<CarViewObject> endPointRouteObject = buildPoinRouteObject();
        intent.putExtra("endpointObject_extra_key", endPointRouteObject);
        intent.putExtra("KEY_IS_ROUTE_MODE", true);
        intent.putExtra("main menu mode", mainMenuMode);
        view.getContext().startActivity(intent);
    }

    @NonNull
    private PointRouteObject<CarViewObject> buildPoinRouteObject() {
        // The car is mapped to its view object, and the route endpoint copies id, indoor point and
        // GPS position from it, tagged as a car.
        CarViewObject carViewObject = CarMapper.fromCarObjectToCarViewObject(carObject);
        PointRouteObject<CarViewObject> endPointRouteObject = new PointRouteObject<>();
        endPointRouteObject.id = carViewObject.id;
        endPointRouteObject.type = PointRouteObject.EndpointType.CAR;
        endPointRouteObject.instance = carViewObject;
        endPointRouteObject.indoorPoint = carViewObject.indoorPosition;
        endPointRouteObject.gps = carViewObject.gpsPosition;
        return endPointRouteObject;
    }

    void showInVenue() {

        // Outside main-menu mode, and in main-menu mode while offline, the map opens with local
        // data. Online in main-menu mode, the venue is synced first.
        if (!mainMenuMode) {
            openVenueMap();
        } else {
            if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
                openVenueMap();
            } else {
                Intent intent = new Intent(view.getContext(), SyncDataActivity.class);
                intent.putExtra(SyncDataActivity.EXTRA_VENUE_ID, String.valueOf(carObject.getIn_mall()));
                // The sync screen's result returns through handleResultWithRequestCode, which
                // opens the map.
                view.startIntentForResult(intent, SyncDataActivity.SYNC_REQUEST_CODE);
            }
        }
    }

    @Subscribe
    public void onReceiveLocationChangeInVenue(IndoorLocationChangedEvent event) {
        // Every indoor location change refreshes the view's GPS state, whether or not a save is
        // waiting.
        view.onNewGpsLocation();
        if (taskToDOSave != null) {
            view.hideProgressDetectingLocation();
            // Clearing before the run keeps any task that the run itself queues again, for
            // example when saveLocation still finds no location and the timeout has not finished,
            // so a deferred save is retried at most once per event.
            Runnable task = taskToDOSave;
            taskToDOSave = null;
            task.run();
        }
    }

    @Subscribe
    public void onReceiveLocationDetectedTimeout(IndoorLocationDetectTimeOutFinished event) {
        // Once the timeout preference reads finished, the rerun task takes the confirmation-dialog
        // path of saveLocation or savePositionLocation instead of waiting again.
        if (taskToDOSave != null) {
            view.hideProgressDetectingLocation();
            taskToDOSave.run();
            taskToDOSave = null;
        }
    }

    @Subscribe
    public void locationEnable(GpsLocationEventItem gpsLocationEvent) {
        // A GPS availability event only refreshes the view; no save is attempted.
        view.onNewGpsLocation();
    }

    /**
     * Updates the current and saved location labels of the view.
     */
    private void evaluateCurrentLocation() {
        // Same indoor test as goTo, except that the venue only has to differ from -1.
        boolean isCarHaveIndoorsCoordinates = (carObject.getX() > -1 && carObject.getY() > -1 && carObject.getIn_mall() != -1);
        boolean carHaveGPSCoordinates = (carObject.getGps_latitude() != -200 && carObject.getGps_longitude() != -200);
        String currentLocation = view.getContext().getString(R.string.location_undefined);
        String locationStatus;

        // Check current car location
        if (!isCarHaveIndoorsCoordinates && !carHaveGPSCoordinates) {
            view.bindIndoorLocation(view.getContext().getString(R.string.location_not_saved));
        }

        // Location by gps
        if (carHaveGPSCoordinates) {
            float latitude = PreferencesManager.getLastLatitude(view.getContext());
            float longitude = PreferencesManager.getLastLongitude(view.getContext());

            // -200 from preferences means the device has no fix yet, which leaves currentLocation
            // at the undefined text.
            if (latitude != -200 && longitude != -200) {
                // Resolve the address only when the position has changed
                if (latitude != this.currentLat || longitude != this.currentLg) {
                    this.currentLat = latitude;
                    this.currentLg = longitude;

                    LatLng gpsPosition = new LatLng(latitude, longitude);
                    // A lookup still running for an older position is cancelled, so its late
                    // result cannot overwrite the newer one.
                    if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
                        subscribeGetGpsAddress.unsubscribe();
                    }

                    subscribeGetGpsAddress = Observable.just(gpsPosition)
                            .map(latLong -> LocationUtil.getAddressByGpsLocation(view.getContext(), latLong.latitude, latLong.longitude))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(address -> {
                                        if (address != null) {
                                            currentGpsAddress = address;
                                            String currentLocationString;

                                            if (currentGpsAddress == null) {
                                                currentLocationString = view.getContext().getString(R.string.location_undefined);
                                            } else {
                                                currentLocationString = view.getContext().getString(R.string.current_location, currentGpsAddress);
                                            }
                                            // This callback runs after the method has returned, so
                                            // it replaces both labels set synchronously below.
                                            view.bindOutdoorLocation(currentLocationString);

                                            String savedLocationStatus = view.getContext().getString(R.string.location_saved) + (address != null ? ": " + address : "");
                                            view.bindIndoorLocation(savedLocationStatus);
                                        }
                                    },
                                    Throwable::printStackTrace);
                } else {
                    if (currentGpsAddress == null) {
                        currentLocation = view.getContext().getString(R.string.location_undefined);
                    } else {
                        currentLocation = view.getContext().getString(R.string.current_location, currentGpsAddress);
                    }
                }
            }
        }

        // Location inside venue
        if (isCarHaveIndoorsCoordinates) {
            // The cached venue is reused when its id matches the detected venue; otherwise it is
            // looked up again in the database.
            if (currentLocationVenue != null && currentLocationVenue.getId().equals(PreferencesManager.getIndoorLocationVenue(view.getContext()))) {
                currentLocation = view.getContext().getString(R.string.current_location_in_venue, currentLocationVenue.getName());
            } else {
                currentLocationVenue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(PreferencesManager.getIndoorLocationVenue(view.getContext())));

                if (currentLocationVenue != null) {
                    currentLocation = view.getContext().getString(R.string.current_location_in_venue, currentLocationVenue.getName());
                    locationStatus = view.getContext().getString(R.string.location_saved_in_venue) + " " + currentLocationVenue.getName();
                    view.bindIndoorLocation(locationStatus);
                }
            }
        }
        // Synchronous outdoor label; an address that arrives later replaces it.
        view.bindOutdoorLocation(currentLocation);
    }

    @Override
    public void updateLocationView() {
        if (carObject != null) {
            // Uses the same missing-value markers as evaluateCurrentLocation.
            boolean inVenue = (carObject.getX() > -1 && carObject.getY() > -1 && carObject.getIn_mall() != -1);
            boolean knownGpsLocation = (carObject.getGps_latitude() != -200 && carObject.getGps_longitude() != -200);

            // When nothing is stored, both labels are cleared and the go-to button is disabled.
            if (!inVenue && !knownGpsLocation) {
                view.bindIndoorLocation(null);
                view.bindOutdoorLocation(null);
                view.enableGoToButton(false);
            } else {
                Venue venue = null;
                if (carObject.getIn_mall() != -1) {
                    venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(carObject.getIn_mall()));
                }

                // A venue id with no local record shows no indoor label, although the go-to button
                // stays enabled.
                inVenue = inVenue && venue != null;

                if (inVenue) {
                    view.bindIndoorLocation(venue.getName());
                } else {
                    view.bindIndoorLocation(null);
                }
                if (knownGpsLocation) {
                    LatLng latLng = new LatLng(carObject.getGps_latitude(), carObject.getGps_longitude());

                    // Raw coordinates show at once, e.g. 10.5 and 20.25 as "10.5, 20.25", and are
                    // replaced when the address lookup returns a non-null result.
                    view.bindOutdoorLocation(String.format("%s, %s", latLng.latitude, latLng.longitude));

                    if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
                        subscribeGetGpsAddress.unsubscribe();
                    }
                    subscribeGetGpsAddress = Observable.just(latLng)
                            .map(latLong -> LocationUtil.getAddressByGpsLocation(view.getContext(), latLong.latitude, latLong.longitude))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(address -> {
                                        if (address != null) {
                                            view.bindOutdoorLocationAddress(address);
                                        }
                                    },
                                    Throwable::printStackTrace);
                } else {
                    view.bindOutdoorLocation(null);
                }

                view.enableGoToButton(true);
            }
        }

    }


    private void openVenueMap() {
        if (mainMenuMode) {
            // A manual position the user set for a different venue is stopped, because the map
            // will open on the car's venue.
            if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable) {
                String venueSelectedForPosition = PreferencesManager.getVenueForManualPosition(view.getContext());
                if (venueSelectedForPosition != null && !venueSelectedForPosition.equals(String.valueOf(carObject.getIn_mall()))) {
                    BusProvider.getInstance().post(new StopManualPositioning());
                }
            } else if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserDisable) {
                // A user's earlier refusal is reset to Undefined for the newly opened venue.
                PreferencesManager.enableManualPositioning(view.getContext(), PreferencesManager.ManualPositionState.Undefined);
            }
            // Makes the car's venue the selected one before the map opens.
            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(carObject.getIn_mall()));
        }

        // Opens the indoor map with the car as the route endpoint.
        AppRouter.openIndoorMapScreen(view.getContext(), null, buildPoinRouteObject(), true, false);

        if (mainMenuMode) {
            // Finishing activities are named by simple class name, so the list and detail screens
            // close behind the map.
            List<String> finishActivitiesNames = new ArrayList<>();
            finishActivitiesNames.add(CarListSearchActivity.class.getSimpleName());
            finishActivitiesNames.add(CarViewActivity.class.getSimpleName());
            BusProvider.getInstance().post(new FinishActivitiesEvent(finishActivitiesNames));
        }
    }

    private void clearActivitiesStack() {
        if (mainMenuMode) {
            List<String> finishActivitiesNames = new ArrayList<>();
            finishActivitiesNames.add(CarListSearchActivity.class.getSimpleName());
            finishActivitiesNames.add(CarViewActivity.class.getSimpleName());
            BusProvider.getInstance().post(new FinishActivitiesEvent(finishActivitiesNames));
        }
    }

    /**
     * Async tasks
     */
    private class TaskGetCar extends AsyncTask<String, Void, CarObject> {

        /**
         * Runs on the main thread before the read, so progress shows while the database is
         * queried.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.showProgressView();
        }

        @Override
        protected CarObject doInBackground(String... carIds) {
            // Runs on a worker thread. The id string is used as given; the reload after a failed
            // save passes String.valueOf of the numeric id.
            return CarDBSession.getCarById(view.getContext(), carIds[0]);
        }

        @Override
        protected void onPostExecute(CarObject carObject) {
            super.onPostExecute(carObject);

            // Assigns the outer field, not the parameter, so later presenter calls see the loaded
            // car.
            CarDetailPresenter.this.carObject = carObject;
            view.bindView(carObject);
            view.hideProgressView();
        }
    }
}
