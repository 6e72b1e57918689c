/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the localization strategies on the input and reports positions to its listeners. This
 * stand-in has no strategies to run, so its listeners receive nothing.
 */
public class Locator {

    private final InputManager inputManager;
    private final CacheManager cacheManager;
    private final List<ILocationListener> listeners = new CopyOnWriteArrayList<ILocationListener>();
    private final Map<String, String> parameters = new HashMap<String, String>();
    private int dutyCycle = 100;
    private long building;
    private CppVectorOfStrategies strategies;
    private RecorderFactory recorderFactory;
    private boolean predefinedRouteSnapping;
    private double predefinedRouteSnappingThreshold;
    private CppVectorOfCoordinate3D route;
    private long routeSnappingThreshold;
    private volatile boolean running;
    private boolean deleted;

    public Locator(InputManager inputManager, CacheManager cacheManager) {
        this.inputManager = inputManager;
        this.cacheManager = cacheManager;
    }

    public void addListener(ILocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ILocationListener listener) {
        listeners.remove(listener);
    }

    public void setDutyCycle(int percent) {
        this.dutyCycle = percent;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void forceBuilding(long buildingId) {
        this.building = buildingId;
    }

    public void setStrategies(CppVectorOfStrategies strategies) {
        this.strategies = strategies;
    }

    public void setRecorderFactory(RecorderFactory recorderFactory) {
        this.recorderFactory = recorderFactory;
    }

    public void start() {
        checkNotDeleted();
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void delete() {
        running = false;
        listeners.clear();
        deleted = true;
    }

    public void enablePredefinedRouteSnapping() {
        predefinedRouteSnapping = true;
    }

    public void disablePredefinedRouteSnapping() {
        predefinedRouteSnapping = false;
    }

    public void setPredefinedRouteSnappingThreshold(double threshold) {
        predefinedRouteSnappingThreshold = threshold;
    }

    public void enableRouteSnapping(CppVectorOfCoordinate3D route) {
        this.route = route;
    }

    public void setRouteSnappingThreshold(long threshold) {
        routeSnappingThreshold = threshold;
    }

    public void disableRouteSnapping() {
        route = null;
    }

    private void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("Locator was deleted");
        }
    }
}
