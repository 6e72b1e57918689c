/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Names of the Locator parameters set with Locator.setParameter.
 */
public class LocatorParams {

    public static String getKSnapToBeaconThreshold() {
        return "snap_to_beacon_threshold";
    }

    public static String getKLocationWriterPath() {
        return "location_writer_path";
    }

    public static String getKUseKalmanFilter() {
        return "use_kalman_filter";
    }

    public static String getKUseStabilizationFilter() {
        return "use_stabilization_filter";
    }

    public static String getKContextDetectionFilterMovementSearchRange() {
        return "context_detection_filter_movement_search_range";
    }
}
