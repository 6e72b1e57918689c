/*
 * Shows a parked car's saved location next to the user's current location, and lets the user save
 * the current position as the car's location or change its leave-here flag. loadData reads the car
 * on an IO thread, and updateCarData then pushes its name, saved status and saved location to the
 * view. The current location is rebuilt from PreferencesManager values whenever a bus event
 * arrives. A save that needs an indoor fix is parked in taskToDOSave while detection runs, and the
 * location-changed or timeout event runs it later. setView must be called first, and the bus only
 * delivers events between resume and pause.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.car.CarDataManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.GpsLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationDetectTimeOutFinished;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarLocationView;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarLocationPresenter implements ICarLocationPresenter {

    /**
     * Every method dereferences this, so setView must come before any other call.
     */
    private ICarLocationView view;

    /**
     * Null until loadData's query delivers. Replaced by the stored copy after each successful
     * update.
     */
    private CarObject carObject;

    private CarDataManager carDataManager;

    /**
     * Holds at most one deferred save. A later request overwrites it, and it is cleared when run
     * or dismissed.
     */
    private Runnable taskToDOSave;

    /**
     * The reverse-geocoding lookups are kept so that a newer lookup or destroy can cancel one
     * still in flight.
     */
    private Subscription subscribeGetGpsAddress;
    private Subscription subscribeGetCarGpsAddress;

    /**
     * Last GPS pair the map was zoomed to, both starting at 0.0; used to skip repeated zoom and
     * geocoding for the same position.
     */
    private double currentLg;
    private double currentLat;
    /**
     * Last resolved address, reused while the position is unchanged.
     */
    private String currentGpsAddress;
    /**
     * Cached venue for the current indoor fix, so a repeat event for the same venue needs no
     * database read.
     */
    private Venue currentLocationVenue;

    private Subscription subscription;

    @Override
    public void setView(ICarLocationView v) {
        // A new CarDataManager is created on every setView call.
        this.carDataManager = new CarDataManager();
        this.view = v;
    }

    @Override
    public void loadData(String objectId) {
        view.showProgressView();
        // Cancels an earlier load so a slower result for another id cannot overwrite carObject.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(objectId)
                .subscribeOn(Schedulers.io())
                .map(s -> CarDBSession.getCarById(view.getContext(), s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    carObject = object;
                    updateCarData(carObject);
                    view.hideProgressView();
                }, throwable -> {
                    throwable.printStackTrace();
                    view.hideProgressView();
                });


        // Runs right away on the calling thread, independent of whether the car load has finished.
        evaluateCurrentUserLocation();
    }


    @Override
    public void saveLocation() {
        // With an indoor fix, save at once. If detection has timed out, ask for confirmation and
        // save without indoor coordinates on yes. Otherwise show detection progress and defer.
        if (isDetectedCurrentLocation()) {
            setLocationDataAndSave();
        } else if (PreferencesManager.isLocationDetectedTimeOutFinished(view.getContext())) {
            DialogUtil.showYesNoAlert(view.getContext(),
                    null,
                    view.getContext().getString(R.string.car_change_location_error),
                    (dialog, which) -> {
                        setLocationDataAndSave();
                    },
                    null)
                    .show();
        } else {
            view.showProgressDetectingLocation();
            // Re-entering saveLocation later repeats all three checks with whatever the event has
            // made available.
            taskToDOSave = this::saveLocation;
        }
    }

    private void setLocationDataAndSave() {
        // Example: stored indoor X of 12 copies x, y, z and venue, truncated to int. Without a fix
        // the markers -1, -1, -9999, -1 are written, and updateCarData then reads them as no
        // indoor coordinates.
        if (isDetectedCurrentLocation()) {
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
        // GPS is copied in both branches, so a stored latitude of -200 leaves the car without
        // usable GPS coordinates.
        carObject.setGps_latitude(PreferencesManager.getLastLatitude(view.getContext()));
        carObject.setGps_longitude(PreferencesManager.getLastLongitude(view.getContext()));
        saveCarObjectChanges();
    }

    @Override
    public boolean isInSelectedVenue() {
        // True only with an indoor fix whose venue id equals the car's in_mall.
        return isDetectedCurrentLocation()
                && carObject.getIn_mall() == PreferencesManager.getIndoorLocationVenue(view.getContext());
    }

    private boolean isDetectedCurrentLocation() {
        // Only X is tested. Y and the venue are not checked here.
        return PreferencesManager.getIndoorLocationX(view.getContext()) > -1;
    }

    @Override
    public void pause() {
        // Once unregistered, events stop arriving, so a deferred task waits until resume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void resume() {
        BusProvider.getInstance().register(this);
    }

    @Override
    public void dismissTaskForDetectLocation() {
        // Drops the deferred action so later location events no longer run it.
        taskToDOSave = null;
    }

    private void saveCarObjectChanges() {
        view.showProgressView();
        // Results are delivered on the main thread. onNext replaces carObject with the returned
        // car and redraws it.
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
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (view != null) {
                            view.hideProgressView();
                        }
                    }

                    @Override
                    public void onNext(CarObject o) {
                        if (view != null) {
                            carObject = o;
                            view.hideProgressView();
                            updateCarData(carObject);
                        }
                    }
                });
    }

    /**
     * A null car leaves the view untouched.
     */
    private void updateCarData(CarObject car) {
        if (car != null) {
            view.updateCarName(car.getName());

            boolean isCarHaveSavedLocation;
            // Indoor needs x and y above -1 and in_mall not -1, and z is ignored. Example: x=5,
            // y=7, in_mall=-1 with latitude -200 gives not saved, so leaveHere is false even when
            // leave_here is 1.
            boolean isCarHaveIndoorsCoordinates = car.getX() > -1
                    && car.getY() > -1
                    && car.getIn_mall() != -1;
            boolean carHaveGPSCoordinates = car.getGps_latitude() != -200
                    && car.getGps_longitude() != -200;
            isCarHaveSavedLocation = isCarHaveIndoorsCoordinates || carHaveGPSCoordinates;

            boolean leaveHere = car.getLeave_here() == 1 && isCarHaveSavedLocation;

            view.updateCarSavedStatus(isCarHaveSavedLocation, leaveHere);

            // Reads the carObject field, not the car parameter; in the callers shown here the two
            // are the same object.
            evaluateCarSavedLocation();
        }
    }

    @Override
    public void savePositionLocation(boolean needSave) {
        boolean leaveHereStatus = carObject.getLeave_here() == 1 ? true : false;
        // Does nothing when the requested flag already matches the stored one.
        if (leaveHereStatus != needSave) {
            if (isInSelectedVenue()) {
                setLeaveHearAndSave(needSave);
            } else if (PreferencesManager.isLocationDetectedTimeOutFinished(view.getContext())) {
                DialogUtil.showYesNoAlert(view.getContext(),
                        null,
                        view.getContext().getString(R.string.car_change_leave_here_error),
                        (dialog, which) -> {
                            setLeaveHearAndSave(needSave);
                        },
                        (dialog, which) -> {
                            // On no, redraws from the stored car so the view drops the toggle the
                            // user just made.
                            updateCarData(carObject);
                        })
                        .show();
            } else {
                view.showProgressDetectingLocation();
                // The lambda captures needSave so the deferred retry asks for the same value.
                taskToDOSave = () -> {
                    savePositionLocation(needSave);
                };
            }
        }
    }

    @Override
    public void setLeaveHearAndSave(boolean needSave) {
        // Changes only the in-memory car until saveCarObjectChanges stores it.
        carObject.setLeave_here(needSave ? 1 : 0);
        saveCarObjectChanges();
    }

    @Override
    public void destroy() {
        // The car load is unsubscribed unconditionally; the geocoding subscriptions only while
        // still active.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
            subscribeGetGpsAddress.unsubscribe();
        }
        if (subscribeGetCarGpsAddress != null && !subscribeGetCarGpsAddress.isUnsubscribed()) {
            subscribeGetCarGpsAddress.unsubscribe();
        }
    }

    @Subscribe
    public void onReceiveLocationChangeInVenue(IndoorLocationChangedEvent event) {
        evaluateCurrentUserLocation();
        // The task is cleared before it runs, because the retried method may defer again and set a
        // new task that must survive.
        if (taskToDOSave != null) {
            Runnable task = taskToDOSave;
            taskToDOSave = null;
            view.hideProgressDetectingLocation();
            task.run();
        }
    }

    @Subscribe
    public void onReceiveLocationDetectedTimeout(IndoorLocationDetectTimeOutFinished event) {
        // Here the task runs first and the field is cleared afterwards.
        if (taskToDOSave != null) {
            view.hideProgressDetectingLocation();
            taskToDOSave.run();
            taskToDOSave = null;
        }
    }

    @Subscribe
    public void locationEnable(GpsLocationEventItem gpsLocationEvent) {
        // A GPS event only refreshes the current-location text and zoom.
        evaluateCurrentUserLocation();
    }

    private void evaluateCarSavedLocation() {


        // Same indoor test as updateCarData.
        boolean isCarHaveIndoorsCoordinates = carObject.getX() > -1
                && carObject.getY() > -1
                && carObject.getIn_mall() != -1;

        Venue carSavedVenue = null;
        if (isCarHaveIndoorsCoordinates) {
            // The venue is read on the calling thread with in_mall as a string id. An unknown
            // venue demotes the car to GPS, or to not saved.
            carSavedVenue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(carObject.getIn_mall()));
            if (carSavedVenue == null) {
                isCarHaveIndoorsCoordinates = false;
            }
        }

        boolean carHaveGPSCoordinates = carObject.getGps_latitude() != -200
                && carObject.getGps_longitude() != -200;

        if (!isCarHaveIndoorsCoordinates && !carHaveGPSCoordinates) {
            view.bindCarSavedLocation(view.getContext().getString(R.string.location_not_saved));
        } else if (isCarHaveIndoorsCoordinates) {
            String locationStatusString = view.getContext().getString(R.string.location_saved_in_venue)
                    + " " + carSavedVenue.getName();
            view.bindCarSavedLocation(locationStatusString);
        } else {
            // Raw coordinates are shown first. The resolved address replaces them only when the
            // lookup returns non-null.
            LatLng value = new LatLng(carObject.getGps_latitude(), carObject.getGps_longitude());
            view.bindCarSavedLocation(String.format("%s, %s", value.latitude, value.longitude));
            if (subscribeGetCarGpsAddress != null && !subscribeGetCarGpsAddress.isUnsubscribed()) {
                subscribeGetCarGpsAddress.unsubscribe();
            }

            subscribeGetCarGpsAddress = Observable.just(value)
                    .map(latLong -> LocationUtil.getAddressByGpsLocation(view.getContext(), latLong.latitude, latLong.longitude))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        if (address != null) {
                            view.bindCarSavedLocation(address);
                        }
                    }, Throwable::printStackTrace);
        }
    }

    private void evaluateCurrentUserLocation() {
        // An indoor fix takes priority over GPS, which is used only when indoor data is
        // incomplete.
        boolean haveIndoorsCoordinates =
                PreferencesManager.getIndoorLocationX(view.getContext()) > -1
                        && PreferencesManager.getIndoorLocationY(view.getContext()) > -1
                        && PreferencesManager.getIndoorLocationVenue(view.getContext()) != -1;
        boolean haveGPSCoordinates = PreferencesManager.getLastLatitude(view.getContext()) != -200
                && PreferencesManager.getLastLongitude(view.getContext()) != -200;

        String currentLocation = view.getContext().getString(R.string.location_undefined);
        if (!haveIndoorsCoordinates && !haveGPSCoordinates) {
            view.bindCurrentLocation(currentLocation);
        } else if (haveIndoorsCoordinates) {
            // The cached venue is reused when its id matches the stored venue. Otherwise it is
            // read again, and if that read finds nothing, no text is bound.
            if (currentLocationVenue != null
                    && currentLocationVenue.getId().equals(PreferencesManager.getIndoorLocationVenue(view.getContext()))) {
                currentLocation = view.getContext()
                        .getString(R.string.current_location_in_venue, currentLocationVenue.getName());
                view.bindCurrentLocation(currentLocation);
            } else {
                currentLocationVenue = VenueDBSession.getVenueById(view.getContext(),
                        String.valueOf(PreferencesManager.getIndoorLocationVenue(view.getContext())));
                if (currentLocationVenue != null) {
                    currentLocation = view.getContext()
                            .getString(R.string.current_location_in_venue, currentLocationVenue.getName());
                    view.bindCurrentLocation(currentLocation);
                }
            }
        } else {
            // Re-read here because the map zoom and geocoding need the exact float values.
            float currentLatitude = PreferencesManager.getLastLatitude(view.getContext());
            float currentLongitude = PreferencesManager.getLastLongitude(view.getContext());
            if (currentLatitude != -200
                    && currentLongitude != -200) {
                // A new position triggers zoom, caching and geocoding. Otherwise the cached
                // address is reused, or "undefined" is shown if none has resolved yet.
                if (currentLatitude != currentLat
                        && currentLongitude != currentLg) {
                    view.zoomToCurrentLocation(currentLatitude, currentLongitude);

                    currentLat = currentLatitude;
                    currentLg = currentLongitude;
                    LatLng value = new LatLng(currentLatitude, currentLongitude);

                    if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
                        subscribeGetGpsAddress.unsubscribe();
                    }

                    subscribeGetGpsAddress = Observable.just(value)
                            .map(latLong -> LocationUtil.getAddressByGpsLocation(view.getContext(), latLong.latitude, latLong.longitude))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(address -> {
                                if (address != null) {
                                    currentGpsAddress = address;
                                    String currentLocationString = view.getContext().getString(R.string.current_location, currentGpsAddress);
                                    view.bindCurrentLocation(currentLocationString);
                                }
                            }, Throwable::printStackTrace);
                } else {
                    if (currentGpsAddress == null) {
                        currentLocation = view.getContext().getString(R.string.location_undefined);
                    } else {
                        currentLocation = view.getContext().getString(R.string.current_location, currentGpsAddress);
                    }
                    view.bindCurrentLocation(currentLocation);
                }
            }
        }
    }

}
