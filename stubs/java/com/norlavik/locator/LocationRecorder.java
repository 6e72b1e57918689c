/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Records the positions of a Locator run for later upload.
 */
public class LocationRecorder {

    private final UploadContext uploadContext;
    private long buildingId;
    private int uploadInterval;
    private boolean running;
    private boolean deleted;

    LocationRecorder(UploadContext uploadContext) {
        this.uploadContext = uploadContext;
    }

    public void setBuildingID(long buildingId) {
        this.buildingId = buildingId;
    }

    public void setUploadInterval(int seconds) {
        this.uploadInterval = seconds;
    }

    public void start() {
        if (deleted) {
            throw new IllegalStateException("LocationRecorder was deleted");
        }
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void delete() {
        running = false;
        deleted = true;
    }
}
