/*
 * Stand-in for the IndoorAtlas SDK (com.indooratlas.android.sdk, not served by any registry). It
 * positions nothing by itself: locations and region changes reach the listeners only when they are
 * fed to IALocationManager, as the device service would deliver them.
 * IARegion: a region the device enters and leaves, here a floor plan.
 */
package com.indooratlas.android.sdk;

public final class IARegion {

    public static final int TYPE_FLOOR_PLAN = 1;

    public interface Listener {
        void onEnterRegion(IARegion region);

        void onExitRegion(IARegion region);
    }

    private final String id;
    private final int type;

    private IARegion(String id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * The region of the floor plan with this id.
     */
    public static IARegion floorPlan(String floorPlanId) {
        return new IARegion(floorPlanId, TYPE_FLOOR_PLAN);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "IARegion{id=" + id + ", type=" + type + "}";
    }
}
