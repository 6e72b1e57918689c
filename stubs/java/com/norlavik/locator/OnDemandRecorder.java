/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records input on demand (a walk with ground truths) for upload. This stand-in receives no
 * radio or sensor input, so a recording holds only its metadata and reports no data available.
 */
public class OnDemandRecorder {

    public static class AvailableData {

        private final boolean radioData;
        private final boolean groundTruth;
        private final boolean rotationData;
        private final boolean steps;
        private final boolean acceleration;

        AvailableData(boolean radioData, boolean groundTruth, boolean rotationData, boolean steps,
                      boolean acceleration) {
            this.radioData = radioData;
            this.groundTruth = groundTruth;
            this.rotationData = rotationData;
            this.steps = steps;
            this.acceleration = acceleration;
        }

        public boolean getRadio_data_available() {
            return radioData;
        }

        public boolean getGround_thruth_available() {
            return groundTruth;
        }

        public boolean getRotation_data_available() {
            return rotationData;
        }

        public boolean getSteps_available() {
            return steps;
        }

        public boolean getAcceleration_available() {
            return acceleration;
        }
    }

    private final UploadContext uploadContext;
    private final Map<RadioType, Boolean> radioTypes = new EnumMap<RadioType, Boolean>(RadioType.class);
    private final Map<String, String> metadata = new LinkedHashMap<String, String>();
    private IOnDemandRecorderListener listener;
    private boolean recording;

    OnDemandRecorder(UploadContext uploadContext) {
        this.uploadContext = uploadContext;
    }

    public void setListener(IOnDemandRecorderListener listener) {
        this.listener = listener;
    }

    public void setRadioTypeEnabled(RadioType type, boolean enabled) {
        radioTypes.put(type, enabled);
    }

    public void start() {
        metadata.clear();
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    /**
     * Drops the recording.
     */
    public void cancel() {
        recording = false;
        metadata.clear();
    }

    /**
     * Hands the recording on for upload; with no input recorded there is nothing to queue.
     */
    public void finish() {
        recording = false;
    }

    public void addMetadata(String key, String value) {
        metadata.put(key, value);
    }

    public AvailableData getAvailableData() {
        return new AvailableData(false, false, false, false, false);
    }
}
