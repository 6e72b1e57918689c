package com.norlavik.service.managers;

import com.norlavik.locator.CacheManager;
import com.norlavik.service.BuildingCache;

import java.io.File;

/**
 * Holds the engine's building cache and the id of the building the service has loaded.
 */
public class BuildingManager {

    private final CacheManager cacheManager;

    private volatile long buildingId;

    public BuildingManager(File cacheDir) {
        cacheManager = new CacheManager(cacheDir.getAbsolutePath());
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    /**
     * The loaded building's id, 0 when none is loaded.
     */
    public long getBuildingId() {
        return buildingId;
    }

    public void setBuilding(BuildingCache cache) {
        buildingId = cache.getBuilding().getId();
    }
}
