/*
 * Wraps one on-demand recorder taken from a RecorderFactory. init creates it with a listener that
 * overrides nothing, and start enables radio types from a map and begins recording. stop sends
 * CLIENT_RECORDER_STOPPED with five availability flags to the Messenger given to start. cancel and
 * finish forward the caller's bundle as RECORDER_PERSIST. release drops all references, and
 * destroy stops and releases a recorder that was never released.
 */
package com.norlavik.service.managers;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.locator.IOnDemandRecorderListener;
import com.norlavik.locator.OnDemandRecorder;
import com.norlavik.locator.RadioType;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageType;
import com.norlavik.service.ServiceMessenger;
import com.google.common.base.Preconditions;

import java.util.Map;

public class RecorderController extends ServiceComponent {

    /**
     * Overrides no callbacks; it exists only to satisfy setListener.
     */
    private class RecorderListener extends IOnDemandRecorderListener {
        // do nothing
    }

    private OnDemandRecorder recorder;

    private RecorderListener listener;

    private Messenger messenger;

    /**
     * checkState allows one init per release; a second init while a recorder is held throws
     * IllegalStateException.
     */
    public void init(RecorderFactory factory) {
        Preconditions.checkNotNull(factory);
        Preconditions.checkState(recorder == null);
        listener = new RecorderListener();
        recorder = factory.getOnDemandRecorder();
        recorder.setListener(listener);
    }

    /**
     * Each map entry turns its radio type on or off; types missing from the map are not touched by
     * this call.
     */
    public void start(Messenger messenger, Map<RadioType, Boolean> contexts) {
        Preconditions.checkNotNull(messenger);
        this.messenger = messenger;
        for (Map.Entry<RadioType, Boolean> entry : contexts.entrySet()) {
            recorder.setRadioTypeEnabled(entry.getKey(), entry.getValue());
        }
        recorder.start();
    }

    public void addMetadata(String key, String value) {
        this.recorder.addMetadata(key, value);
    }

    /**
     * The flags are read after the recorder is stopped. If start never ran, messenger is null and
     * no message is sent.
     */
    public void stop() {
        recorder.stop();
        OnDemandRecorder.AvailableData data = getAvailableData();

        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("RECORDER_IS_RADIO_DATA_AVAILABLE", data
                .getRadio_data_available());

        dataBundle.putSerializable("RECORDER_IS_GROUND_TRUTH_AVAILABLE", data
                .getGround_thruth_available());
        
        dataBundle.putSerializable("RECORDER_IS_ROTATION_DATA_AVAILABLE", data
                .getRotation_data_available());
        dataBundle.putSerializable("RECORDER_IS_STEPS_AVAILABLE", data
                .getSteps_available());
        dataBundle.putSerializable("RECORDER_IS_ACCELERATION_AVAILABLE", data
                .getAcceleration_available());
        if (messenger != null) {
            ServiceMessenger.send(messenger, MessageType.CLIENT_RECORDER_STOPPED, dataBundle);
        }
    }

    public OnDemandRecorder.AvailableData getAvailableData() {
        return recorder.getAvailableData();
    }

    /**
     * Both cancel and finish forward the caller's bundle as-is under RECORDER_PERSIST.
     */
    public void cancel(Bundle data) {
        recorder.cancel();
        if (messenger != null) {
            ServiceMessenger.send(messenger, MessageType.RECORDER_PERSIST, data);
        }
    }

    public void finish(Bundle data) {
        recorder.finish();
        if (messenger != null) {
            ServiceMessenger.send(messenger, MessageType.RECORDER_PERSIST, data);
        }
    }

    /**
     * After this, init may be called again; start, stop, cancel, finish, addMetadata and
     * getAvailableData dereference recorder and throw NullPointerException until then.
     */
    public void release() {
        recorder = null;
        listener = null;
        messenger = null;
    }

    /**
     * Acts only when init ran without a later release.
     */
    @Override
    public void destroy() {
        if (recorder != null) {
            logger.error("recording still running, destroying now");
            stop();
            release();
        }
    }

}
