package com.norlavik.service;

import com.norlavik.library.model.Building;

import org.json.JSONObject;

/**
 * The building the service holds: the parsed model and the descriptor it was read from.
 */
public class BuildingCache {

    private final Building building;

    private final JSONObject descriptor;

    public BuildingCache(Building building, JSONObject descriptor) {
        this.building = building;
        this.descriptor = descriptor;
    }

    public Building getBuilding() {
        return building;
    }

    public JSONObject getDescriptor() {
        return descriptor;
    }
}
