/*
 * Picks and runs indoor positioning for a venue, using either the INDOORS provider or the
 * INDOOR_ATLAS provider, and publishes averaged locations. Beacon readings arrive through
 * setBeaconDetectedFloor, which checks the venue, loads its floor map from the database or server,
 * and starts the provider named by the floor's type. If readings keep finding no usable floor, or
 * none arrive for 20 s, startIndoorProviderManual falls back to the venue and floor stored for
 * manual positioning. Provider coordinates arrive as Otto events, become LocationObjects and go
 * through updateCurrentLocation into a PublishSubject, which is averaged per time window, saved to
 * preferences and broadcast on RxBus and Otto. The handlers share positioningVenue,
 * floorObjectList, beaconFloorObject, atlasDetectedFloor, activeProvider and
 * positioningWithoutBeacons, while onPause, onResume and destroy stop and restart providers,
 * subscriptions and timers.
 */
package ae.solsanex.dmat.capitalguide.navigation.indoor;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.CheckCurrentProviderStateEvent;
import ae.solsanex.dmat.capitalguide.events.CurrentProviderStateEvent;
import ae.solsanex.dmat.capitalguide.events.NoBeaconsDetectedEvent;
import ae.solsanex.dmat.capitalguide.events.debug.GetPositionStateEvent;
import ae.solsanex.dmat.capitalguide.events.debug.PositionStateChangeEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorAverageLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorChangedMallFloor;
import ae.solsanex.dmat.capitalguide.events.location.IndoorCheckMallFloorChanged;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationDetectTimeOutFinished;
import ae.solsanex.dmat.capitalguide.events.location.indooratlas.IndoorAtlasLocationEvent;
import ae.solsanex.dmat.capitalguide.events.location.indooratlas.IndoorAtlasRegionChange;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorMapVisibleChangeEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorsLocationEvent;
import ae.solsanex.dmat.capitalguide.events.sync.SynchronizationCompletedEvent;
import ae.solsanex.dmat.capitalguide.navigation.AverageLocationObject;
import ae.solsanex.dmat.capitalguide.navigation.LocationObject;
import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;
import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.PositioningDemoActivity;
import ae.solsanex.dmat.capitalguide.util.HardwareUtil;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;
import ae.solsanex.dmat.capitalguide.util.RxBus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class IndoorManager {

    public static final String TAG = "IndoorManager ";
    /**
     * Averaging window for the location buffer, in milliseconds, used while the indoor map is not
     * visible.
     */
    public static final int DEFAULT_LOCATION_UPDATE_TIME = 5000;

    /**
     * Shorter window used while the indoor map is visible, so averaged updates come every 1500 ms
     * instead of every 5000 ms.
     */
    public static final int MAP_VIEW_LOCATION_UPDATE_TIME = 1500;


    /**
     * Floor reported by beacons and looked up in floorObjectList; setAutoDetectedFloorObject picks
     * the provider from its type.
     */
    public FloorObject beaconFloorObject;
    /**
     * Floor matching the last INDOOR_ATLAS region enter event; set to null on every region change
     * and on a full stop, and published instead of beaconFloorObject while
     * positioningWithoutBeacons is true.
     */
    public FloorObject atlasDetectedFloor;
    /**
     * Venue whose floors are loaded into floorObjectList; setBeaconDetectedFloor compares its id
     * with each reading to decide whether floors must be loaded again.
     */
    public Venue positioningVenue;

    Subscription subscriberLocation;
    Subscription subscribeToBusEvens;
    Subscription subscribeGetFloorsFromDBORServer;
    /**
     * Number of consecutive readings without a usable floor that are absorbed before falling back
     * to manual positioning; the counter reaches 3 after three such readings and the fourth
     * triggers the fallback.
     */
    private static final int FLOOR_UNDEFINED_TRUTH = 3;
    private int floorUndefinedStateCount;
    /**
     * Watchdog that fires 20 s after the last beacon reading unless another reading restarts it.
     */
    Timer timeCheckBeaconVisible;
    /**
     * Fires 45 s after the INDOORS provider is started and marks the detection timeout as finished
     * in preferences.
     */
    Timer timeCheckIsIndoorDetected;
    /**
     * Venue ids rejected once because they were unknown, had navigation 0, had no subscription or
     * had indoor mapping off; they stay rejected on later readings until a completed sync clears
     * the list.
     */
    List<Long> excludeVenueList;
    /**
     * True while INDOOR_ATLAS runs for the manually chosen venue and floor rather than for a
     * beacon floor.
     */
    private boolean positioningWithoutBeacons;
    /**
     * Floors of positioningVenue keyed by floor id; null while loading or after a full stop, and
     * setBeaconDetectedFloor skips floor selection while it is null.
     */
    public Map<Long, FloorObject> floorObjectList;
    Context mContext;
    IndoorsMapLocationProvider indooRsMapLocationProvider;
    IndoorAtlasMapLocationProvider indoorAtlasMapLocationProvider;
    /**
     * Currently chosen provider with its floor and venue; UNDEF means no provider is running.
     */
    ActiveProvider activeProvider;

    /**
     * Buffer window currently applied to the location stream, switched by
     * IndoorMapVisibleChangeEvent.
     */
    int locationTimeSpanValue = DEFAULT_LOCATION_UPDATE_TIME;
    /**
     * Receives every raw or undefined location from updateCurrentLocation; the pipeline built in
     * setObserverForLocationChange averages it in batches.
     */
    PublishSubject<LocationObject> locationObjectPublishSubject = PublishSubject.create();
    /**
     * Keeps onPause and onResume from running their work twice in a row.
     */
    boolean isPaused;
    /**
     * Created with no looper argument, so it is bound to the constructing thread's looper; timer
     * callbacks post through it so that startIndoorProviderManual runs on that thread and not on
     * the Timer thread.
     */
    Handler handler = new Handler();

    /**
     * Starts in UNDEF, builds the location pipeline, subscribes to RxBus and then registers on
     * Otto; destroy releases these subscriptions again.
     */
    public IndoorManager(Context context, IndoorsMapLocationProvider indooRsMapLocationProvider, IndoorAtlasMapLocationProvider indoorAtlasMapLocationProvider) {
        super();
        mContext = context;
        this.indooRsMapLocationProvider = indooRsMapLocationProvider;
        this.indoorAtlasMapLocationProvider = indoorAtlasMapLocationProvider;
        this.excludeVenueList = new ArrayList();
        this.activeProvider = new ActiveProvider();
        activeProvider.providerIndoor = ProviderIndoor.UNDEF;
        this.positioningWithoutBeacons = false;
        //start listen location update
        setObserverForLocationChange();
        //listen app state events
        subscribeApplicationEvents();
        BusProvider.getInstance().register(this);
    }

    /**
     * Each beacon reading calls this, so the watchdog fires only after 20 s with no reading and
     * then runs the manual fallback. Cancelling the old Timer first keeps a single pending task.
     */
    public void startTimerCheckBeaconVisible() {
        if (timeCheckBeaconVisible != null) {
            timeCheckBeaconVisible.cancel();
        }
        timeCheckBeaconVisible = new Timer();
        timeCheckBeaconVisible.schedule(new TimerTask() {
            @Override
            public void run() {
                // Moves the fallback off the Timer thread onto the handler's thread.
                handler.post(() -> startIndoorProviderManual());
            }
        }, 20 * 1000);
    }

    /**
     * Subscribes to RxBus for map visibility changes and provider state queries; the null and
     * isUnsubscribed check lets onResume call this again after onPause without adding a second
     * subscription.
     */
    private void subscribeApplicationEvents() {
        if (subscribeToBusEvens == null || subscribeToBusEvens.isUnsubscribed()) {
            subscribeToBusEvens = RxBus.getInstance().toObservable()
                    .filter(o -> o instanceof IndoorMapVisibleChangeEvent || o instanceof CheckCurrentProviderStateEvent)
                    .subscribe(o -> {
                        if (o instanceof IndoorMapVisibleChangeEvent) {
                            // The pipeline is rebuilt because buffer reads its time span only when
                            // it is subscribed; for example, showing the map switches the window
                            // from 5000 to 1500 ms.
                            locationTimeSpanValue = ((IndoorMapVisibleChangeEvent) o).isVisible() ? MAP_VIEW_LOCATION_UPDATE_TIME : DEFAULT_LOCATION_UPDATE_TIME;
                            setObserverForLocationChange();
                        } else if (o instanceof CheckCurrentProviderStateEvent) {
                            // Answers a state query with the current ActiveProvider object itself.
                            RxBus.getInstance().send(new CurrentProviderStateEvent(activeProvider));
                        }
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Collects raw locations for locationTimeSpanValue ms, drops empty windows, turns each batch
     * into one AverageLocationObject tagged with the current provider, and handles the result on
     * the main thread. Unsubscribing the old pipeline first throws away any partial batch from the
     * old window.
     */
    private void setObserverForLocationChange() {
        if (subscriberLocation != null) subscriberLocation.unsubscribe();
        subscriberLocation = locationObjectPublishSubject.asObservable().buffer(locationTimeSpanValue, TimeUnit.MILLISECONDS)
                .filter(locationObjects -> locationObjects.size() > 0)
                .map(locationObjects -> new AverageLocationObject(locationObjects, activeProvider.providerIndoor))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationObject -> {
                    LocationObject locationObjectAverage = locationObject.getLocationObjectAverage();
                    // Only averages tied to a venue are saved; an average with venue id -1 still
                    // goes out as events below but leaves the stored coordinates as they are.
                    if (locationObjectAverage.getVenueID() != -1) {
                        PreferencesManager.setIndoorLocationX(mContext, locationObjectAverage.getPxX());
                        PreferencesManager.setIndoorLocationY(mContext, locationObjectAverage.getPxY());
                        PreferencesManager.setIndoorLocationZ(mContext, locationObjectAverage.getFloor());
                    }
                    Log.i("TAG", "Indoor location changed = " + locationObject.toString());
                    IndoorAverageLocationChangedEvent averageEvent = new IndoorAverageLocationChangedEvent(locationObject);
                    RxBus.getInstance().send(averageEvent);
                    IndoorLocationChangedEvent event = new IndoorLocationChangedEvent(locationObjectAverage.getPxX(),
                            locationObjectAverage.getPxY(), locationObjectAverage.getFloor(), locationObjectAverage.getVenueID());
                    // observeOn puts this observer on the main thread, so the first branch is the
                    // expected path; the other branch posts through the main-loop bus instance.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        BusProvider.getInstance().post(event);
                    } else {
                        BusProvider.getMainLoopInstance().post(event);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Leaves manual INDOOR_ATLAS positioning only, keeping positioningVenue and floorObjectList so
     * a later beacon reading can reuse them; when positioning is beacon-driven this does nothing.
     */
    public void stopPositioningInsideSelectedVenue() {
        Log.i(TAG, "stopPositioningInsideSelectedVenue: ");

        if (positioningWithoutBeacons) {
            stopIndoorAtlas();
            positioningWithoutBeacons = false;
            atlasDetectedFloor = null;
            activeProvider = new ActiveProvider();
            activeProvider.providerIndoor = ProviderIndoor.UNDEF;
            // Runs after the flag is cleared, so the floor published is beaconFloorObject and not
            // the Atlas floor.
            updateCurrentFloorAndVenue();
            updateCurrentLocation(null);
        }

    }

    /**
     * Full reset: stops both providers, clears the venue, the floor map and both detected floors,
     * sets UNDEF, then publishes no floor and an undefined location. It leaves
     * subscribeGetFloorsFromDBORServer alone; setBeaconDetectedFloor calls this just before it
     * starts a new floor load.
     */
    public void stopPositionDetecting() {
        stopIndoors();
        stopIndoorAtlas();
        positioningWithoutBeacons = false;
        positioningVenue = null;
        beaconFloorObject = null;
        atlasDetectedFloor = null;
        floorObjectList = null;
        activeProvider = new ActiveProvider();
        activeProvider.providerIndoor = ProviderIndoor.UNDEF;

        // State is cleared first so that updateCurrentFloorAndVenue posts a null floor and stores
        // venue -1.
        updateCurrentFloorAndVenue();
        updateCurrentLocation(null);

        // With the watchdog cancelled, no manual fallback fires after a full stop until the next
        // beacon reading starts it again.
        if (timeCheckBeaconVisible != null) {
            timeCheckBeaconVisible.cancel();
            timeCheckBeaconVisible = null;
        }

    }

    /**
     * Undoes onPause: subscribes to RxBus again, restarts the provider recorded in activeProvider,
     * restarts the watchdog and registers on Otto again. The location pipeline is kept during a
     * pause, so it is not rebuilt here.
     */
    public void onResume() {
        if (isPaused) {
            subscribeApplicationEvents();
            restartPositionDetect();
            startTimerCheckBeaconVisible();
            isPaused = false;
            try {
                // Any exception from registering is printed and ignored.
                BusProvider.getInstance().register(this);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }
    }

    /**
     * Stops only the active provider and keeps activeProvider unchanged, so that onResume restarts
     * the same provider. It also unregisters from Otto, ends the RxBus and floor-load
     * subscriptions and cancels the watchdog; isPaused is set even on a repeated call.
     */
    public void onPause() {
        if (!isPaused) {
            if (activeProvider.providerIndoor == ProviderIndoor.INDOORS) {
                stopIndoors();
            } else if (activeProvider.providerIndoor == ProviderIndoor.INDOOR_ATLAS) {
                stopIndoorAtlas();
            }

            try {
                BusProvider.getInstance().unregister(this);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // The constructor has already created this subscription, so it is not null here.
            subscribeToBusEvens.unsubscribe();
            // Cancelling a pending floor load also drops its callback.
            if (subscribeGetFloorsFromDBORServer != null) {
                subscribeGetFloorsFromDBORServer.unsubscribe();
            }

            if (timeCheckBeaconVisible != null) {
                timeCheckBeaconVisible.cancel();
                timeCheckBeaconVisible = null;
            }
        }
        isPaused = true;
    }


    /**
     * Final teardown: marks the manager paused, resets positioning, clears the manual venue and
     * manual state in preferences, and ends every Rx subscription, including the location
     * pipeline.
     */
    public void destroy() {
        isPaused = true;
        this.stopPositionDetecting();

        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        PreferencesManager.setVenueForManualPosition(mContext, null);
        PreferencesManager.enableManualPositioning(mContext, PreferencesManager.ManualPositionState.Undefined);
        subscribeToBusEvens.unsubscribe();
        if (subscriberLocation != null) {
            subscriberLocation.unsubscribe();
        }
        if (subscribeGetFloorsFromDBORServer != null) {
            subscribeGetFloorsFromDBORServer.unsubscribe();
        }
    }

    /**
     * Entry point for each beacon reading. It checks whether the venue can be used, counts
     * readings with no floor toward the manual fallback, and otherwise makes sure the venue's
     * floors are loaded before picking the floor. Without location permission it does nothing, not
     * even restart the watchdog.
     */
    public void setBeaconDetectedFloor(long floorID, long venueId) {
        if (PermissionManager.checkIsLocationPermissionGranted(mContext)) {
            Log.i("TAG", "win beacon on floor:" + floorID + " in venue:" + venueId);
            startTimerCheckBeaconVisible();

            // Venue checks run only when the reading names a venue other than the one already in
            // use, so a venue in use is not checked again.
            if (positioningVenue == null || positioningVenue.getId() != venueId) {
                boolean contains = excludeVenueList.contains(venueId);
                Venue venue = VenueDBSession.getVenueById(mContext, String.valueOf(venueId));
                VenueSubscription venueSubscription = venue != null ? SubscriptionsDBSession.getSubscriptionById(mContext, venue.getSubscriptionId()) : null;
                // Evaluates as (venue present with navigation 0) or no subscription or indoor
                // mapping off; for a null venue the subscription is null, so this is true as well.
                boolean excludeVenue = venue != null && venue.getNavigation() == 0 || venueSubscription == null || !venueSubscription.isIndoorMappingEnabled();
                // A rejected reading is rewritten to venue and floor -1, so below it is handled
                // exactly like a reading that found no floor.
                if (contains || venue == null || excludeVenue) {
                    if (!contains) {
                        excludeVenueList.add(venueId);
                    }
                    venueId = -1;
                    floorID = -1;
                }
            }

            // Example: readings with floor -1 raise the counter 0→1→2→3; the fourth such reading
            // finds 3 and starts the manual fallback, and since only a valid floor resets the
            // counter, every further -1 reading does so again.
            if (floorID == -1) {
                if (floorUndefinedStateCount == FLOOR_UNDEFINED_TRUTH) {
                    String currentSelectedVenueId = PreferencesManager.getCurrentSelectedVenueId(mContext);
                    // Manual positioning is set to user-enabled only when the venue selected in
                    // the app equals the stored manual-position venue.
                    if (currentSelectedVenueId != null && currentSelectedVenueId.equals(PreferencesManager.getVenueForManualPosition(mContext))) {
                        PreferencesManager.enableManualPositioning(mContext, PreferencesManager.ManualPositionState.UserEnable);
                    }
                    startIndoorProviderManual();
                } else {
                    floorUndefinedStateCount++;
                }
            } else {
                // A reading with a valid floor ends the run of undefined readings.
                floorUndefinedStateCount = 0;
                // While manual INDOOR_ATLAS is running, a beacon floor equal to the Atlas floor is
                // taken over and the run becomes beacon-driven without restarting the provider;
                // any other floor stops everything so the code below starts fresh.
                if (positioningWithoutBeacons) {
                    if (atlasDetectedFloor != null && atlasDetectedFloor.getFloorId() == floorID) {
                        beaconFloorObject = atlasDetectedFloor;
                        activeProvider.floorObject = beaconFloorObject;
                        positioningWithoutBeacons = false;
                    } else {
                        this.stopPositionDetecting();
                    }
                }
                // Same venue with floors loaded: only a change of floor triggers a restart. While
                // floors are still loading, floorObjectList is null and the reading is ignored.
                if (positioningVenue != null && positioningVenue.getId() == venueId) {
                    if (floorObjectList != null && (beaconFloorObject == null || beaconFloorObject.getFloorId() != floorID)) {
                        setAutoDetectedFloorObject(floorID);
                    }
                } else {
                    // New venue: reset, load its floors, then replay this same reading through the
                    // callback; on the replay positioningVenue matches, so the floor branch above
                    // runs.
                    this.stopPositionDetecting();
                    // Copied into effectively final locals because floorID and venueId may be
                    // reassigned above, and the lambda cannot capture them.
                    long finalFloorID = floorID;
                    long finalVenueId = venueId;
                    loadPositioningVenueFloors(venueId, () -> this.setBeaconDetectedFloor(finalFloorID, finalVenueId));
                }
            }
        }
    }

    /**
     * Fallback when beacons give no usable floor or stop arriving. With INDOORS active it stops
     * everything. With INDOOR_ATLAS active it restarts only if Atlas is not running for the manual
     * venue, or stops if manual positioning is off. With no provider it starts the manual venue if
     * one is enabled.
     */
    public void startIndoorProviderManual() {
        beaconFloorObject = null;
        // Read before the branches because stopPositionDetecting resets activeProvider to UNDEF;
        // NoBeaconsDetectedEvent is sent only if a provider had been active.
        boolean sendEventNoBeacons = activeProvider.providerIndoor != ProviderIndoor.UNDEF;
        if (activeProvider.providerIndoor == ProviderIndoor.INDOORS) {
            stopPositionDetecting();
        } else if (activeProvider.providerIndoor == ProviderIndoor.INDOOR_ATLAS) {
            if (getUserPositionSelectedVenue() != null) {
                // Reads the same preference that getUserPositionSelectedVenue just returned as
                // non-null.
                if (!indoorAtlasMapLocationProvider.isStartedForVenue(Long.valueOf(PreferencesManager.getVenueForManualPosition(mContext)))) {
                    stopPositionDetecting();
                    startPositionDetectInSelectedVenue();
                }
            } else {
                stopPositionDetecting();
            }
        } else {
            if (getUserPositionSelectedVenue() != null) {
                startPositionDetectInSelectedVenue();
            }
        }
        if (sendEventNoBeacons) {
            RxBus.getInstance().send(new NoBeaconsDetectedEvent());
        }
    }

    /**
     * Sets positioningVenue from the database at once, clears floorObjectList and cancels any
     * earlier load, then reads the floors on an io thread and hands them to the main thread as a
     * map keyed by floor id. If the venue is not in the database, nothing is loaded and
     * positioningVenue stays null.
     */
    private void loadPositioningVenueFloors(long venueId, Runnable callback) {
        positioningVenue = VenueDBSession.getVenueById(mContext, String.valueOf(venueId));
        floorObjectList = null;
        if (subscribeGetFloorsFromDBORServer != null && !subscribeGetFloorsFromDBORServer.isUnsubscribed()) {
            subscribeGetFloorsFromDBORServer.unsubscribe();
        }
        if (positioningVenue != null) {
            subscribeGetFloorsFromDBORServer = Observable.create(new Observable.OnSubscribe<List<FloorObject>>() {
                @Override
                public void call(Subscriber<? super List<FloorObject>> subscriber) {
                    // Database first; when the venue has no stored floors, they are fetched from
                    // the server with the user token, saved and read back.
                    ArrayList<FloorObject> floorsOfVenue = FloorDBSession.getFloorsOfVenue(mContext, String.valueOf(venueId));
                    if (floorsOfVenue.size() == 0) {
                        new RestClient().getApiService().getVenueData(
                                String.valueOf(venueId),
                                PreferencesManager.getUserToken(mContext),
                                "floors").doOnNext(venueObject -> {
                            FloorDBSession.saveFloors(mContext, venueObject.getFloors(), venueId);
                        }).toBlocking().single();

                        floorsOfVenue = FloorDBSession.getFloorsOfVenue(mContext, String.valueOf(venueId));
                    }
                    subscriber.onNext(floorsOfVenue);
                    subscriber.onCompleted();
                }
            }).flatMap(list -> Observable.from(list).subscribeOn(Schedulers.io()))
                    .toMap(FloorObject::getFloorId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Map<Long, FloorObject>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            positioningVenue = null;
                        }

                        @Override
                        public void onNext(Map<Long, FloorObject> longFloorObjectMap) {
                            if (floorObjectList != null) {
                                floorObjectList.clear();
                            }
                            floorObjectList = longFloorObjectMap;
                            // An empty floor map never runs the callback, so callers waiting on it
                            // do nothing. A load error clears positioningVenue, so the next reading
                            // loads the floors again.
                            if (floorObjectList.size() > 0) {
                                if (callback != null) {
                                    callback.run();
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Looks up the beacon floor in the loaded map and publishes it. When found, it turns manual
     * positioning off and starts the provider named by the floor's type: exactly "indoors" gives
     * INDOORS, and any other type gives INDOOR_ATLAS. An unknown id leaves beaconFloorObject null,
     * which publishes no floor and an undefined location.
     */
    private void setAutoDetectedFloorObject(long floorID) {
        beaconFloorObject = floorObjectList.get(floorID);
        updateCurrentFloorAndVenue();
        if (beaconFloorObject != null) {
            PreferencesManager.enableManualPositioning(mContext, PreferencesManager.ManualPositionState.UserDisable);
            ActiveProvider activeProvider = new ActiveProvider();
            activeProvider.floorObject = beaconFloorObject;
            activeProvider.venueID = beaconFloorObject.getVenueId();
            activeProvider.providerIndoor = beaconFloorObject.getType().equals("indoors") ? ProviderIndoor.INDOORS : ProviderIndoor.INDOOR_ATLAS;
            startPositionDetect(activeProvider);
        }
    }

    /**
     * Otto handler that publishes the current floor and venue again when asked.
     */
    @Subscribe
    public void checkIndoorMallFloorChanged(IndoorCheckMallFloorChanged indoorCheckMallFloorChanged) {
        this.updateCurrentFloorAndVenue();
    }

    @Subscribe
    public void onTestLocationChanged(PositioningDemoActivity.TestLocationChanged testLocationChanged) {
        updateCurrentLocation(testLocationChanged.locationObject);
    }

    /**
     * After a completed sync, venues rejected earlier are checked again on their next reading.
     */
    @Subscribe
    public void onSyncDataComplited(SynchronizationCompletedEvent completedEvent) {
        excludeVenueList.clear();
    }

    /**
     * Chooses the floor to publish: while positioning without beacons, the Atlas floor, and only
     * when both it and positioningVenue are set; otherwise the beacon floor. A null choice also
     * clears the current location and stores venue -1; otherwise positioningVenue's id is stored.
     */
    private void updateCurrentFloorAndVenue() {
        FloorObject updatedFloor = null;
        Venue updatedFotVenue = null;
        if (positioningWithoutBeacons) {
            if (positioningVenue != null) {
                if (atlasDetectedFloor != null) {
                    updatedFloor = atlasDetectedFloor;
                    updatedFotVenue = positioningVenue;
                }
            }
        } else {
            updatedFloor = beaconFloorObject;
            updatedFotVenue = positioningVenue;
        }
        Venue venue = positioningVenue;
        if (updatedFloor == null) {
            updateCurrentLocation(null);
            PreferencesManager.setIndoorLocationVenue(mContext, -1);
        } else {
            PreferencesManager.setIndoorLocationVenue(mContext, venue != null ? venue.getId() : -1);
        }
        BusProvider.getInstance().post(new IndoorChangedMallFloor(updatedFloor, updatedFotVenue));

        // Debug snapshot with the venue, both detected floors and the provider kind.
        BusProvider.getInstance().post(new PositionStateChangeEvent(positioningVenue, beaconFloorObject, atlasDetectedFloor, activeProvider.providerIndoor));
    }

    /**
     * Restarts the provider recorded in activeProvider after a pause, without the change checks in
     * startPositionDetect. UNDEF matches no case, so nothing restarts.
     */
    private void restartPositionDetect() {
        switch (activeProvider.providerIndoor) {
            case INDOOR_ATLAS:
                // INDOOR_ATLAS is skipped entirely once a missing gyroscope has been recorded.
                if (!PreferencesManager.isSensorMissing(mContext)) {
                    stopIndoorAtlas();
                    if (positioningWithoutBeacons) {
                        // Manual mode uses the floor stored in activeProvider; beacon mode needs
                        // both beaconFloorObject and positioningVenue.
                        startIndoorAtlas(positioningVenue, activeProvider.getFloorObject());
                    } else {
                        if (beaconFloorObject != null && positioningVenue != null) {
                            startIndoorAtlas(positioningVenue, beaconFloorObject);
                        }
                    }
                    RxBus.getInstance().send(new CurrentProviderStateEvent(activeProvider));

                }
                break;
            case INDOORS:
                stopIndoors();
                String indoorApiKey = positioningVenue.getIndoorsApiKey();
                String indoorBuildingId = positioningVenue.getIndoorsBuildingId();
                // The provider is set up only when both the key and the building id are non-empty;
                // the timeout below is started either way.
                if (indoorApiKey != null && !indoorApiKey.isEmpty() && indoorBuildingId != null && !indoorBuildingId.isEmpty()) {
                    Log.i("TAG", "Start positioning indoorBuilding = " + indoorBuildingId);
                    indooRsMapLocationProvider.setupIndoorsParams(mContext, indoorApiKey, Long.parseLong(indoorBuildingId), positioningVenue.getId());
                }
                // Reset to false here, so the flag reads true only once 45 s have passed since
                // this start.
                PreferencesManager.setLocationDetectedTimeOutFinished(mContext, false);
                if (timeCheckIsIndoorDetected != null) {
                    timeCheckIsIndoorDetected.cancel();
                }
                timeCheckIsIndoorDetected = new Timer();
                // The TimerTask runs on the Timer's own thread, so the event goes through the
                // main-loop bus instance.
                timeCheckIsIndoorDetected.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PreferencesManager.setLocationDetectedTimeOutFinished(mContext, true);
                        BusProvider.getMainLoopInstance().post(new IndoorLocationDetectTimeOutFinished());
                    }
                }, 45 * 1000);

                RxBus.getInstance().send(new CurrentProviderStateEvent(activeProvider));
                break;
        }
    }

    /**
     * Switches to the requested provider only when it differs from what is running. INDOOR_ATLAS
     * starts from UNDEF, restarts from INDOOR_ATLAS when the floor ids differ or either floor is
     * unknown, and from INDOORS unless the floor ids match. INDOORS starts from UNDEF, when the
     * INDOORS provider's venue differs from the floor's venue, or when another provider's floor is
     * in a different venue. this.activeProvider is replaced only when a start happens.
     */
    private void startPositionDetect(ActiveProvider activeProvider) {
        switch (activeProvider.providerIndoor) {
            case INDOOR_ATLAS:
                // With the gyroscope recorded as missing, an INDOOR_ATLAS request changes nothing.
                if (!PreferencesManager.isSensorMissing(mContext)) {
                    boolean start = false;
                    if (this.activeProvider.providerIndoor == ProviderIndoor.UNDEF) {
                        start = true;
                    } else if (this.activeProvider.providerIndoor == ProviderIndoor.INDOOR_ATLAS) {
                        if (activeProvider.floorObject != null && this.activeProvider.floorObject != null) {
                            if (this.activeProvider.floorObject.getFloorId() == activeProvider.floorObject.getFloorId()) {
                                start = false;
                            } else {
                                start = true;
                            }
                        } else {
                            start = true;
                        }

                    } else if (this.activeProvider.providerIndoor == ProviderIndoor.INDOORS) {
                        if (activeProvider.floorObject != null && this.activeProvider.floorObject.getFloorId() == activeProvider.floorObject.getFloorId()) {
                            start = false;
                        } else {
                            start = true;
                        }
                    }
                    if (start) {
                        this.activeProvider = activeProvider;
                        // Both providers are stopped before the Atlas start.
                        stopIndoorAtlas();
                        stopIndoors();
                        if (positioningWithoutBeacons) {
                            startIndoorAtlas(positioningVenue, activeProvider.getFloorObject());
                        } else {
                            if (beaconFloorObject != null && positioningVenue != null) {
                                startIndoorAtlas(positioningVenue, beaconFloorObject);
                            }
                        }
                        RxBus.getInstance().send(new CurrentProviderStateEvent(activeProvider));
                    }

                }
                break;
            case INDOORS:
                if (this.activeProvider.providerIndoor == ProviderIndoor.UNDEF
                        || indooRsMapLocationProvider.getVenueId() != activeProvider.floorObject.getVenueId()) {
                    this.activeProvider = activeProvider;
                    // The Atlas floor is dropped when switching to INDOORS; startIndoors also
                    // stops Atlas.
                    atlasDetectedFloor = null;
                    startIndoors();
                    RxBus.getInstance().send(new CurrentProviderStateEvent(activeProvider));
                } else {
                    if (this.activeProvider.providerIndoor != ProviderIndoor.INDOORS) {
                        if (this.activeProvider.floorObject.getVenueId() != activeProvider.floorObject.getVenueId()) {
                            this.activeProvider = activeProvider;
                            atlasDetectedFloor = null;
                            startIndoors();
                            RxBus.getInstance().send(new CurrentProviderStateEvent(activeProvider));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Starts INDOOR_ATLAS for the venue and floor stored for manual positioning. When that venue's
     * floors are not loaded yet, it loads them and passes itself as the callback, so on the second
     * pass positioningVenue matches. A floor id missing from the map starts nothing; without a
     * stored venue or floor, the existing ActiveProvider is set back to UNDEF.
     */
    private void startPositionDetectInSelectedVenue() {
        String venueId = PreferencesManager.getVenueForManualPosition(mContext);
        String floorID = PreferencesManager.getFloorForManualPosition(mContext);
        if (!TextUtils.isEmpty(venueId) && !TextUtils.isEmpty(floorID)) {
            long selectedVenueId = Long.valueOf(venueId);
            if (positioningVenue != null && positioningVenue.getId() == selectedVenueId) {
                // Matching venue with floors still loading (null map) returns without starting
                // anything.
                if (floorObjectList != null) {
                    // Set before startPositionDetect so that it starts Atlas with the provider's
                    // floor rather than beaconFloorObject.
                    positioningWithoutBeacons = true;
                    ActiveProvider provider = new ActiveProvider();
                    provider.providerIndoor = ProviderIndoor.INDOOR_ATLAS;
                    provider.venueID = Long.parseLong(venueId);
                    provider.floorObject = floorObjectList.get(Long.valueOf(floorID));
                    if (provider.floorObject != null) {
                        startPositionDetect(provider);
                    }
                }
            } else {
                loadPositioningVenueFloors(Long.valueOf(venueId), this::startPositionDetectInSelectedVenue);
            }
        } else {
            activeProvider.providerIndoor = ProviderIndoor.UNDEF;
        }
    }

    /**
     * The manual venue is returned only when the manual state is UserEnable; any other state gives
     * null, which callers take as no manual venue.
     */
    private String getUserPositionSelectedVenue() {
        return PreferencesManager.isManualPositioningEnabled(mContext) != PreferencesManager.ManualPositionState.UserEnable ? null :
                PreferencesManager.getVenueForManualPosition(mContext);
    }

    /**
     * Clears the current location and stops both providers before setting up INDOORS from
     * positioningVenue's key and building id, then starts the 45 s detection timeout.
     */
    private void startIndoors() {

        updateCurrentLocation(null);

        stopIndoorAtlas();
        stopIndoors();
        String indoorApiKey = positioningVenue.getIndoorsApiKey();
        String indoorBuildingId = positioningVenue.getIndoorsBuildingId();
        if (indoorApiKey != null && !indoorApiKey.isEmpty() && indoorBuildingId != null && !indoorBuildingId.isEmpty()) {
            Log.i("TAG", "Start positioning indoorBuilding = " + indoorBuildingId);
            indooRsMapLocationProvider.setupIndoorsParams(mContext, indoorApiKey, Long.parseLong(indoorBuildingId), positioningVenue.getId());
        }
        PreferencesManager.setLocationDetectedTimeOutFinished(mContext, false);
        if (timeCheckIsIndoorDetected != null) {
            timeCheckIsIndoorDetected.cancel();
        }
        timeCheckIsIndoorDetected = new Timer();
        timeCheckIsIndoorDetected.schedule(new TimerTask() {
            @Override
            public void run() {
                PreferencesManager.setLocationDetectedTimeOutFinished(mContext, true);
                BusProvider.getMainLoopInstance().post(new IndoorLocationDetectTimeOutFinished());
            }
        }, 45 * 1000);

    }

    /**
     * Both stop helpers check isStartCalled, so they can be called when nothing is running.
     */
    private void stopIndoors() {
        if (indooRsMapLocationProvider.isStartCalled()) {
            indooRsMapLocationProvider.finishListening(mContext);
        }
    }

    private void stopIndoorAtlas() {
        if (indoorAtlasMapLocationProvider.isStartCalled()) {
            indoorAtlasMapLocationProvider.stopPositioning();
        }
    }

    /**
     * Clears the current location, then either records a missing gyroscope and shows a
     * notification, which blocks INDOOR_ATLAS in later starts, or sets up Atlas with the venue's
     * key and secret and the floor's plan id (null when no floor is given).
     */
    private void startIndoorAtlas(Venue venue, FloorObject floorObject) {
        updateCurrentLocation(null);

        if (!HardwareUtil.isDeviceHasGyroscope(mContext)) {
            PreferencesManager.setSensorMissing(mContext, true);
            ServiceNotification.showNotificationSensorsMissing(mContext);
        } else {
            final String atlasApiKey = venue.getIndoorAtlasApiKey();
            final String atlasApiSecret = venue.getIndoorAtlasSecret();
            try {
                indoorAtlasMapLocationProvider.setupIndoorAtlasParams(mContext, atlasApiKey, atlasApiSecret,
                        floorObject != null ? floorObject.getIndoorAtlasFloorPlanId() : null, venue.getId());
            } catch (IllegalStateException e) {
                Log.e("TAG", "Atlas exception = " + e.toString());
            }
        }
    }

    @Subscribe
    public void onGetPositioningStateEvent(GetPositionStateEvent event) {
        BusProvider.getInstance().post(new PositionStateChangeEvent(positioningVenue, beaconFloorObject, atlasDetectedFloor, activeProvider.providerIndoor));
    }

    /**
     * Atlas coordinates are used only while INDOOR_ATLAS is active; a reading on another floor
     * plan becomes an undefined location, because processIndoorAtlasLocation returns null.
     */
    @Subscribe
    public void indoorAtlasCoordinatesDetected(IndoorAtlasLocationEvent event) {
        if (activeProvider.providerIndoor == ProviderIndoor.INDOOR_ATLAS) {
            Log.i("TAG", "Atlas coordinate update x = " + event.getXCoordinate() + " y = " + event.getYCoordinate() + " floorPlan = " + event.getFloorPlanId());

            LocationObject atlasLocationObject = processIndoorAtlasLocation(event.getVenueID(), event.getFloorPlanId(), event.getXCoordinate(), event.getYCoordinate());
            updateCurrentLocation(atlasLocationObject);
        }
    }

    /**
     * ENTER looks up the floor with the event's plan id; any other state leaves atlasDetectedFloor
     * null. Either way the floor is published again.
     */
    @Subscribe
    public void indoorAtlasRegionChange(IndoorAtlasRegionChange event) {
        Log.i(TAG, "indoorAtlasRegionChange: " + event);
        atlasDetectedFloor = null;
        if (event.getState() == IndoorAtlasRegionChange.RegionState.ENTER) {
            atlasDetectedFloor = FloorDBSession.getFloorInVenueWithFloorPlan(mContext, event.getVenueId(), event.getFloorPlanId());
        }
        updateCurrentFloorAndVenue();
    }

    /**
     * INDOORS readings are converted only when the venue is known and a beacon floor is set;
     * otherwise an undefined location is pushed.
     */
    @Subscribe
    public void onIndoorsLocationUpdate(IndoorsLocationEvent event) {
        if (activeProvider.providerIndoor == ProviderIndoor.INDOORS) {
            LocationObject indoorLocationObject = null;
            if (event != null && event.getVenueId() != -1 && beaconFloorObject != null) {
                indoorLocationObject = processIndoorsLocation(new LocationObject(event.getXCoordinate(), event.getYCoordinate(), event.getFloor(), event.getVenueId()));
            }
            updateCurrentLocation(indoorLocationObject);
        }
    }

    /**
     * Scales provider millimetres to map pixels, px = pxWidth × x / mmWidth, and changes the
     * passed object in place. Example: pxWidth 2000, mmWidth 100000, x 25000 gives 2000 × 25000 /
     * 100000 = 500 px, with integer division truncating. Any zero dimension returns null, which
     * avoids dividing by zero.
     */
    private LocationObject processIndoorsLocation(LocationObject locationObject) {
        if (beaconFloorObject.getPxHeight() == 0 || beaconFloorObject.getPxWidth() == 0 || beaconFloorObject.getMmHeight() == 0 || beaconFloorObject.getMmWidth() == 0) {
            locationObject = null;
        } else {
            long xPx = beaconFloorObject.getPxWidth() * locationObject.getPxX() / beaconFloorObject.getMmWidth();
            long yPx = beaconFloorObject.getPxHeight() * locationObject.getPxY() / beaconFloorObject.getMmHeight();
            locationObject.setPxX(xPx);
            locationObject.setPxY(yPx);
        }
        return locationObject;
    }

    /**
     * Builds a LocationObject from Atlas x and y only when the event's floor plan matches the
     * floor in use: beaconFloorObject in beacon mode, and atlasDetectedFloor in manual mode or
     * when no beacon floor is set. That floor's level becomes the z value. It returns null for
     * venue -1, an empty plan id or a mismatch.
     */
    private LocationObject processIndoorAtlasLocation(long venueId, String floorPlanId, int x, int y) {
        LocationObject locationObject = null;
        if (venueId != -1 && !TextUtils.isEmpty(floorPlanId)) {
            if (!positioningWithoutBeacons && beaconFloorObject != null) {
                String indoorAtlasFloorPlanId = beaconFloorObject.getIndoorAtlasFloorPlanId();
                if (indoorAtlasFloorPlanId != null && indoorAtlasFloorPlanId.equals(floorPlanId)) {
                    int level = beaconFloorObject.getLevel();
                    locationObject = new LocationObject(x, y, level, venueId);
                }
            } else {
                if (atlasDetectedFloor != null && atlasDetectedFloor.getIndoorAtlasFloorPlanId().equals(floorPlanId)) {
                    int level = atlasDetectedFloor.getLevel();
                    locationObject = new LocationObject(x, y, level, venueId);
                }
            }
        }
        return locationObject;
    }

    /**
     * Single way into the averaging stream. A null location clears the stored last location and is
     * replaced by an undefined location object, so listeners still get a batch; a debug state
     * snapshot is posted on every call.
     */
    private void updateCurrentLocation(LocationObject evaluatedLocation) {
        if (evaluatedLocation == null) {
            PreferencesManager.clearLastKnownIndoorLocationData(mContext);
            evaluatedLocation = LocationObject.createUndefinedLocationObject();
        }
        locationObjectPublishSubject.onNext(evaluatedLocation);
        BusProvider.getInstance().post(new PositionStateChangeEvent(positioningVenue, beaconFloorObject, atlasDetectedFloor, activeProvider.providerIndoor));
    }


    /**
     * UNDEF means no provider is running.
     */
    public enum ProviderIndoor {
        UNDEF, INDOORS, INDOOR_ATLAS
    }

    /**
     * Holds the chosen provider, its floor and its venue; the fields are package-private and
     * IndoorManager sets them directly.
     */
    public static class ActiveProvider {
        ProviderIndoor providerIndoor;
        FloorObject floorObject;
        long venueID;

        public ProviderIndoor getProviderIndoor() {
            return providerIndoor;
        }

        public FloorObject getFloorObject() {
            return floorObject;
        }

        public long getVenueID() {
            return venueID;
        }
    }
}
