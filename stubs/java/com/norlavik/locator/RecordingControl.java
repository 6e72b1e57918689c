/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Switches the raw input recording on and off.
 */
public class RecordingControl {

    private final InputManager inputManager;
    private boolean recording;

    public RecordingControl(InputManager inputManager) {
        this.inputManager = inputManager;
    }

    public void start() {
        recording = true;
    }

    public void stop() {
        recording = false;
    }
}
