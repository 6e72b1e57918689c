/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Collects the radio and sensor input the strategies work on.
 */
public class InputManager {

    private int emulatedScanRate;

    /**
     * @param rate scans per second to emulate; 0 uses the real scan rate
     */
    public void setEmulatedScanRate(int rate) {
        this.emulatedScanRate = rate;
    }
}
