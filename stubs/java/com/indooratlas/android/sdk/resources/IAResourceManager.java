/*
 * Stand-in for the IndoorAtlas SDK resources (com.indooratlas.android.sdk.resources, not served by
 * any registry). Floor plans are not downloaded: only those registered with
 * IAResourceManager.registerFloorPlan can be fetched.
 * IAResourceManager: fetches floor plans by id from the registered ones.
 */
package com.indooratlas.android.sdk.resources;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAResourceManager {

    private static final Map<String, IAFloorPlan> floorPlans = new ConcurrentHashMap<>();

    private IAResourceManager() {
    }

    public static IAResourceManager create(Context context, Bundle extras) {
        return new IAResourceManager();
    }

    /**
     * Makes the floor plan available to fetchFloorPlanWithId under its id (replacing one with the
     * same id).
     */
    public static void registerFloorPlan(IAFloorPlan floorPlan) {
        floorPlans.put(floorPlan.getId(), floorPlan);
    }

    /**
     * The task's result is the registered floor plan with this id; without one the task fails.
     */
    public IATask<IAFloorPlan> fetchFloorPlanWithId(String floorPlanId) {
        IAFloorPlan floorPlan = floorPlans.get(floorPlanId);
        if (floorPlan == null) {
            return new IATask<>(IAResult.<IAFloorPlan>failure(new IllegalArgumentException("no floor plan with id " + floorPlanId)));
        }
        return new IATask<>(IAResult.success(floorPlan));
    }
}
