/*
 * Serializable holder for a building's id, name and floors, built by BuildingDao.readBuilding and
 * put into the building messages sent to listeners.
 */
package com.norlavik.library.model;

import com.norlavik.model.Floor;

import java.io.Serializable;
import java.util.Map;

/**
 * A building as the service loaded it: its floors keyed by level.
 */
public class Building implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;

    private final String name;

    /**
     * Keyed by floor level, not floor id; LocalizationService looks up a position's floor by using
     * coordinate.z as this key.
     */
    private final Map<Integer, Floor> floors;

    public Building(long id, String name, Map<Integer, Floor> floors) {
        this.id = id;
        this.name = name;
        this.floors = floors;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<Integer, Floor> getFloors() {
        return floors;
    }
}
