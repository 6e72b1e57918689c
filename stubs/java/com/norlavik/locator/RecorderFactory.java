/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

public class RecorderFactory {

    private final InputManager inputManager;
    private final UploadContext uploadContext;

    public RecorderFactory(InputManager inputManager, UploadContext uploadContext) {
        this.inputManager = inputManager;
        this.uploadContext = uploadContext;
    }

    public LocationRecorder getLocationRecorder() {
        return new LocationRecorder(uploadContext);
    }

    public OnDemandRecorder getOnDemandRecorder() {
        return new OnDemandRecorder(uploadContext);
    }
}
