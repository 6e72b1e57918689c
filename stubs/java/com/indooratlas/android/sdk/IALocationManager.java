/*
 * Stand-in for the IndoorAtlas SDK (com.indooratlas.android.sdk, not served by any registry). It
 * positions nothing by itself: locations and region changes reach the listeners only when they are
 * fed to IALocationManager, as the device service would deliver them.
 * IALocationManager: keeps the listeners of one client. The static feed methods deliver a
 * location, a status or a region enter/exit to the listeners of every manager not yet destroyed.
 */
package com.indooratlas.android.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IALocationManager {

    public static final String EXTRA_API_KEY = "com.indooratlas.android.sdk.intent.extras.apiKey";
    public static final String EXTRA_API_SECRET = "com.indooratlas.android.sdk.intent.extras.apiSecret";

    private static final List<IALocationManager> managers = new CopyOnWriteArrayList<>();

    private final List<IALocationListener> locationListeners = new CopyOnWriteArrayList<>();
    private final List<IARegion.Listener> regionListeners = new CopyOnWriteArrayList<>();
    private final String apiKey;
    private IALocation explicitLocation;

    private IALocationManager(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * extras carry the venue's EXTRA_API_KEY and EXTRA_API_SECRET.
     */
    public static IALocationManager create(Context context, Bundle extras) {
        IALocationManager manager = new IALocationManager(extras.getString(EXTRA_API_KEY));
        managers.add(manager);
        return manager;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Sets where the device is known to be (e.g. only its floor plan) as a hint for positioning.
     */
    public void setLocation(IALocation location) {
        explicitLocation = location;
    }

    /**
     * The location last given to setLocation, or null.
     */
    public IALocation getExplicitLocation() {
        return explicitLocation;
    }

    public void requestLocationUpdates(IALocationRequest request, IALocationListener listener) {
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    public void removeLocationUpdates(IALocationListener listener) {
        locationListeners.remove(listener);
    }

    public void registerRegionListener(IARegion.Listener listener) {
        if (!regionListeners.contains(listener)) {
            regionListeners.add(listener);
        }
    }

    public void unregisterRegionListener(IARegion.Listener listener) {
        regionListeners.remove(listener);
    }

    /**
     * Drops all listeners; the manager gets no more feeds.
     */
    public void destroy() {
        managers.remove(this);
        locationListeners.clear();
        regionListeners.clear();
    }

    /**
     * Delivers a location, on the calling thread, to every requesting listener.
     */
    public static void feedLocation(IALocation location) {
        for (IALocationManager manager : managers) {
            for (IALocationListener listener : manager.locationListeners) {
                listener.onLocationChanged(location);
            }
        }
    }

    /**
     * Delivers a status change, on the calling thread, to every requesting listener.
     */
    public static void feedStatus(String provider, int status, Bundle extras) {
        for (IALocationManager manager : managers) {
            for (IALocationListener listener : manager.locationListeners) {
                listener.onStatusChanged(provider, status, extras);
            }
        }
    }

    /**
     * Tells every region listener, on the calling thread, that the device entered the region.
     */
    public static void feedEnterRegion(IARegion region) {
        for (IALocationManager manager : managers) {
            for (IARegion.Listener listener : manager.regionListeners) {
                listener.onEnterRegion(region);
            }
        }
    }

    /**
     * Tells every region listener, on the calling thread, that the device left the region.
     */
    public static void feedExitRegion(IARegion region) {
        for (IALocationManager manager : managers) {
            for (IARegion.Listener listener : manager.regionListeners) {
                listener.onExitRegion(region);
            }
        }
    }
}
