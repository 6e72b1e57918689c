/*
 * Relays fingerprint-measurement requests to the Indoors object as Android Messages and turns the
 * Bundles that come back into calls on a StatusListener. initialize must run first because it
 * builds the Handler and Messenger that serve as the reply address, and start stores the listener
 * that handleMessage requires. Each reply is routed by its message type, and a Bundle holding an
 * "error" key selects the error callback. Requests are sent as MessageType ordinals, and replies
 * are mapped back to MessageType in the same way.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.library.model.FingerprintPoint;
import com.norlavik.locator.RadioType;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintMeasurementBridge implements Handler.Callback {

	private Indoors indoors;

	private Messenger messenger;

	private Handler h;

	/**
	 * Callbacks that receive the replies; on the error paths each gets the reply's own Bundle,
	 * including its error key.
	 */
	public interface StatusListener {
		public void onSuccessInitFingerprintRecorder(Bundle data);

		public void onErrorInitFingerprintRecorder(Bundle data);

		public void onSuccessMeasuringFingerprint(Bundle data);

		public void onErrorMeasuringFingerprint(Bundle data);

		public void onSuccessGetExistingFingerprints(ArrayList<FingerprintPoint> existingFPs);

		public void onErrorGetExistingFingerprints(Bundle data);

		public void gotMeasurementDuration(long durationInMs);
	}

	private StatusListener statusListener;

	public static final String EXTRA_MEASUREMENT_TOOL_FINGERPRINTS = "EXTRA_MEASUREMENT_TOOL_FINGERPRINTS";
	public static final String FINGER_PRINTS_NO_RADIO_DATA = "No radio Data";
	
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

    public void initialize(Indoors indoors) {
        this.indoors = indoors;
        // new Handler(this) binds to the calling thread's Looper, so initialize must run on a
        // thread that has one, and replies then reach handleMessage on that thread.
        h = new Handler(this);
        messenger = new Messenger(h);
    }

    public void start(StatusListener statusListener, long durationInMs, List<RadioType> radioTypes){
		this.statusListener = statusListener;
		
		Bundle b = new Bundle();
        b.putLong("duration", durationInMs);
        // Every RadioType gets an enable_<NAME> flag, so types missing from radioTypes are sent as
        // false rather than left out; a list holding one type yields one true flag and all the
        // rest false.
        for (RadioType type : RadioType.values()) {
        	boolean shouldEnable = radioTypes.contains(type);
        	b.putBoolean("enable_" + type.name(), shouldEnable);
		}
        // The messenger is set as replyTo here so that the configure reply reaches handleMessage.
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.MEASUREMENT_FINGERPRINT_CONFIGURE, b);
	}

	public void measure(Coordinate coordinate){
        Bundle b = new Bundle();
        b.putSerializable("coordinate",coordinate);
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, b);
	}

    public void cancelRunningMeasurement() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.CANCEL_MEASUREMENT);
    }
        
    public void getMeasurementDuration() {
    	IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_FINGERPRINT_DURATION);
    }

	public void getExistingFingerprints() {
		IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_FINGERPRINT_LIST);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that arrives before start has set the listener fails here with
		// NullPointerException.
		Preconditions.checkNotNull(statusListener);
		Bundle b = msg.getData();

		// msg.what must be a MessageType ordinal; any other value throws
		// ArrayIndexOutOfBoundsException.
		MessageType messageType = MessageType.values()[msg.what];
        switch (messageType) {
            case MEASUREMENT_FINGERPRINT_CONFIGURE:
    			if(b.containsKey("error"))
    				statusListener.onErrorInitFingerprintRecorder(b);
    			else
    				statusListener.onSuccessInitFingerprintRecorder(b);
                break;
            case MEASUREMENT_FINGERPRINT_MEASURE:
    			if(b.containsKey("error"))
    				statusListener.onErrorMeasuringFingerprint(b);
    			else
    				statusListener.onSuccessMeasuringFingerprint(b);
                break;
            case MEASUREMENT_FINGERPRINT_LIST:
                // The class loader must be set before the Bundle is first read, and containsKey
                // already reads it, or the FingerprintPoint parcelables cannot be rebuilt.
                b.setClassLoader(FingerprintPoint.class.getClassLoader());
                if (b.containsKey("error")) {
                    statusListener.onErrorGetExistingFingerprints(b);
                } else {
                    ArrayList<FingerprintPoint> fps = b.getParcelableArrayList(EXTRA_MEASUREMENT_TOOL_FINGERPRINTS);
                    statusListener.onSuccessGetExistingFingerprints(fps);
                }
                break;
            case MEASUREMENT_FINGERPRINT_DURATION:
                // A duration reply carrying an error is dropped without any callback, because the
                // listener has no error method for it.
                if (!b.containsKey("error")) {
                    statusListener.gotMeasurementDuration(b.getLong("duration"));
                }
                break;
            default:
                logger.info("unknown messageType sent to IndoorsMeasurementBridge: " + messageType);
                break;
        }
		
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}

	public void setWorkerPermanent(boolean keepAlive,String apiKey){
		Bundle b = new Bundle();
		b.putBoolean("flag",keepAlive);
		b.putString("text", apiKey);
		// This builds the Message directly and sends it with no replyTo, and any exception from
		// sendMessage propagates to the caller.
		Message m = Message.obtain(null, MessageType.WORKER_PERMANENT.ordinal());
		m.setData(b);
		indoors.sendMessage(m);
	}
}
