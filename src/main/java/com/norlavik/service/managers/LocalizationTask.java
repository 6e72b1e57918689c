/*
 * Manages one native Locator session. startLocating posts work to the inherited handler, which
 * checks location permission and providers and then, if nothing is running and the service has a
 * building with localization enabled, builds a Locator. The new Locator is configured from stored
 * settings, given a location recorder and an orientation listener, and started. Location updates
 * are scaled to integer coordinates and passed with zone names to the service, and orientation
 * angles are converted to degrees. Plain setters only affect the next start; the predefined-route
 * calls both store their value and apply it to a running locator; the other route-snapping calls
 * act only on an existing locator and are not kept. stopLocatingTask detaches and deletes the
 * listeners, locator and recorder and nulls them.
 */
package com.norlavik.service.managers;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.norlavik.locator.CacheManager;
import com.norlavik.locator.Coordinate3D;
import com.norlavik.locator.CppVectorOfCoordinate3D;
import com.norlavik.locator.CppVectorOfStrings;
import com.norlavik.locator.ILocationListener;
import com.norlavik.locator.IOrientationListener;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocationRecorder;
import com.norlavik.locator.LocationUpdate;
import com.norlavik.locator.Locator;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.StrategyFactory;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.BuildingDao;
import com.norlavik.service.LocalizationService;
import com.norlavik.shared.Coordinate;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalizationTask extends ServiceComponent {

    /**
     * Non-null from a successful start until stopLocatingTask. isLocating also requires it to
     * report running.
     */
    private Locator locator;

    private LocatorDependencies deps;

    private BuildingManager buildingSource;

    private LocationListener listener;

    private OrientationListener orientationListener;

    private LocationRecorder recorder;

    /**
     * Kept so that predefined-route snapping is reapplied whenever a new locator is started.
     */
    private boolean predefinedRouteEnabled;

    /**
     * The boxed settings up to movementSearchRange are nullable; null means the parameter is not
     * sent to the locator.
     */
    private Double predefinedRouteThreshold;

    private Boolean useKalmanFilter;

    private Boolean useStabilizationFilter;

    private Long movementSearchRange;


    /**
     * Zero means the snap-to-beacon parameter is not set.
     */
    private int snapToBeaconThreshold = 0;

    /**
     * Zero leaves the input manager's scan rate untouched.
     */
    private int emulatedScanRate = 0;

    /**
     * Only positive values reach the recorder, so the default -1 keeps the recorder's own
     * interval.
     */
    private int uploadInterval = -1;

    private LocalizationService service;

    /**
     * Must run before startLocating, whose start dereferences service, deps and buildingSource.
     */
    public void init(File root, LocalizationService service, LocatorDependencies deps,
                     BuildingManager buildingSource) {
        super.init(root);
        this.service = service;
        this.deps = deps;
        this.buildingSource = buildingSource;
    }

    /**
     * These setters return this for chaining; the values are read only when a locator is next
     * built.
     */
    public LocalizationTask setSnapToBeaconThreshold(int threshold) {
        this.snapToBeaconThreshold = threshold;
        return this;
    }

    public LocalizationTask setEmulatedScanRate(int rate) {
        this.emulatedScanRate = rate;
        return this;
    }

    public LocalizationTask setUseKalmanFilter(Boolean useKalmanFilter) {
        this.useKalmanFilter = useKalmanFilter;
        return this;
    }

    public LocalizationTask setUseStabilizationFilter(Boolean useStabilizationFilter) {
        this.useStabilizationFilter = useStabilizationFilter;
        return this;
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    /**
     * Both the checks and the start run later on the handler thread, so no locator exists yet when
     * this returns.
     */
    public void startLocating(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkLocationPermissions(context);
                startLocatingTask();
            }
        });
    }

    /**
     * Applies only above API level 22. A result of -1 is PackageManager.PERMISSION_DENIED.
     * Problems are only logged, and the start goes ahead anyway.
     */
    private void checkLocationPermissions(Context context) {
        if (Build.VERSION.SDK_INT > 22) {
            int permissionLocation = context.checkCallingOrSelfPermission(android.Manifest
                    .permission.ACCESS_COARSE_LOCATION);
            if (permissionLocation == -1) {
                logger.error("You need to allow at least COARSE Location on android 6 or above ");
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager
                    .NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
                logger.error("You need to have location services turned on if you are using " +
                        "android 6 or above");
            }
        }
    }

    private void startLocatingTask() {
        // The guards run in this order: already running, localization disabled, no current
        // building, then building id 0 below.
        if (isLocating()) {
            logger.debug("locating task already running");
            return;
        } else if (!service.isLocalizationEnabled()) {
            logger.debug("Localization not enabled for this building.");
            return;
        }
        BuildingCache cache = service.getCurrentBuilding();
        if (cache == null) {
            logger.debug("no building set yet");
            return;
        }
        // A proximity-only building descriptor selects the proximity strategies further down
        // instead of the buffer-combiner ones.
        boolean proximingOnly = BuildingDao.isProximityOnly(cache.getDescriptor());

        long building = buildingSource.getBuildingId();
        // A building id of 0 counts as no building loaded, so the start is skipped.
        if (building == 0) {
            logger.debug("no building loaded");
            return;
        }

        // A fresh listener is created for each start; stopLocatingTask deletes the previous one.
        listener = new LocationListener();

        InputManager im = deps.getInputManager();
        // A missing InputManager or CacheManager throws NullPointerException with this message
        // before any locator is created.
        Preconditions.checkNotNull(im, "InputManager is null");
        CacheManager cm = buildingSource.getCacheManager();
        Preconditions.checkNotNull(cm, "CacheManager is null");
        locator = new Locator(im, cm);
        locator.addListener(listener);
        locator.setDutyCycle(100);

        // Parameters are passed as strings, so a threshold of 5 is sent as "5".
        if (snapToBeaconThreshold != 0) {
            locator.setParameter(LocatorParams.getKSnapToBeaconThreshold(),
                    Integer.toString(snapToBeaconThreshold));
        }
        if (emulatedScanRate != 0) {
            im.setEmulatedScanRate(emulatedScanRate);
        }

        // Pins the locator to the loaded building id and points its location writer at the
        // "locations" subdirectory.
        locator.forceBuilding(building);
        File recorderDir = getSubdirectory("locations");
        locator.setParameter(LocatorParams.getKLocationWriterPath(),
                recorderDir.getAbsolutePath());

        if (useKalmanFilter != null) {
            locator.setParameter(LocatorParams.getKUseKalmanFilter(), String.valueOf
                    (useKalmanFilter));
        }
        if (useStabilizationFilter != null) {
            locator.setParameter(LocatorParams.getKUseStabilizationFilter(), String.valueOf
                    (useStabilizationFilter));
        }
        if (movementSearchRange != null) {
            locator.setParameter(LocatorParams
                            .getKContextDetectionFilterMovementSearchRange(),
                    Long.toString(movementSearchRange));
        }

        if (proximingOnly) {
            locator.setStrategies(StrategyFactory.getProximityOnlyStrategies(im));
        } else {
            locator.setStrategies(StrategyFactory.getBufferCombinerStrategies(im));
        }

        // The recorder is tagged with the building and started before the locator, and the locator
        // receives the same factory.
        recorder = deps.getRecorderFactory().getLocationRecorder();
        recorder.setBuildingID(building);
        if(uploadInterval>0) {
            recorder.setUploadInterval(uploadInterval);
        }
        locator.setRecorderFactory(deps.getRecorderFactory());
        recorder.start();

        orientationListener = new OrientationListener();
        InformationHub hub = deps.getInformationHub();
        Preconditions.checkNotNull(hub, "InformationHub is null");
        hub.registerOrientationListener(orientationListener);

        // Starts only after every parameter and strategy is set. Predefined-route snapping is
        // applied after the start from the stored flag and threshold.
        locator.start();

        logger.debug("locating task started");
        if (predefinedRouteEnabled) {
            locator.enablePredefinedRouteSnapping();
            if (predefinedRouteThreshold != null) {
                locator.setPredefinedRouteSnappingThreshold(predefinedRouteThreshold);
            }
        }
    }

    /**
     * Does nothing unless a locator is running. Each callback object is detached from its source
     * before delete() is called on it, and each field is nulled so isLocating turns false.
     */
    public synchronized void stopLocatingTask() {
        if (isLocating()) {
            deps.getInformationHub().deregisterOrientationListener(orientationListener);
            orientationListener.delete();
            orientationListener = null;
            locator.removeListener(listener);
            listener.delete();
            listener = null;
            locator.disableRouteSnapping();
            locator.stop();
            locator.delete();
            locator = null;
            recorder.stop();
            recorder.delete();
            recorder = null;
            logger.debug("locating task killed");
        }
    }

    public void startRecording() {
        deps.getRecordingControl().start();
    }

    public void stopRecording() {
        deps.getRecordingControl().stop();
    }

    /**
     * False both before the first start and after a stop.
     */
    public boolean isLocating() {
        return locator != null && locator.isRunning();
    }

    /**
     * Any session still running after super.destroy() is logged and torn down.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (isLocating()) {
            logger.warn("didn't shut down localization cleanly");
            stopLocatingTask();
        }
    }

    /**
     * Does nothing without a locator or a route. Coordinates are copied unchanged into a native
     * vector, and the route is not stored, so a restarted locator has none.
     */
    public void enableRouteSnapping(ArrayList<Coordinate> route) {
        if (locator == null || route == null) {
            return;
        }
        CppVectorOfCoordinate3D vector = new CppVectorOfCoordinate3D();
        for (Coordinate coord : route) {
            vector.add(new Coordinate3D(coord.x, coord.y, coord.z));
        }
        locator.enableRouteSnapping(vector);
    }

    public void setRouteSnappingThreshold(long threshold) {
        if (locator != null) {
            locator.setRouteSnappingThreshold(threshold);
        }
    }

    public void disableRouteSnapping() {
        if (locator != null) {
            locator.disableRouteSnapping();
        }
    }

    /**
     * The flag is kept even when nothing is running, so the next start enables snapping too.
     */
    public void enablePredefinedRouteSnapping() {
        if (isLocating()) {
            locator.enablePredefinedRouteSnapping();
        }
        predefinedRouteEnabled = true;
    }

    public void disablePredefinedRouteSnapping() {
        if (isLocating()) {
            locator.disablePredefinedRouteSnapping();
        }
        predefinedRouteEnabled = false;
    }

    public void setPredefinedRouteSnappingThreshold(double threshold) {
        if (isLocating()) {
            locator.setPredefinedRouteSnappingThreshold(threshold);
        }
        predefinedRouteThreshold = threshold;
    }

    public void setMovementSearchRange(Long movementSearchRange) {
        this.movementSearchRange = movementSearchRange;
    }

    private class OrientationListener extends IOrientationListener {

        @Override
        public void onOrientationChange(float angle) {
            // Converts radians to degrees, e.g. π/2 becomes 90.
            angle = (float) (angle * 180 / Math.PI);
            service.updateOrientation(angle);
        }
    }

    private class LocationListener extends ILocationListener {

        @Override
        public void update(LocationUpdate update) {
            // x, y and the error are multiplied by 1000 and truncated, e.g. x = 12.3456 becomes
            // 12345. z is only truncated and later serves as the key into a building's floor map.
            // Only the X error component is used.
            int error = (int) (update.getErrorX() * 1000);
            Coordinate coord = new Coordinate((int) (update.getX() * 1000),
                    (int) (update.getY() * 1000), (int) (update.getZ()));
            service.updatePosition(coord, error);

            // Copies the native zone vector into a Java list before handing it to the service.
            CppVectorOfStrings cppZones = update.getCurrentZones();
            List<String> zones = new ArrayList<String>((int) cppZones.size());
            for (int i = 0; i < cppZones.size(); i++) {
                zones.add(cppZones.get(i));
            }
            service.updateZones(zones);
        }
    }
}
