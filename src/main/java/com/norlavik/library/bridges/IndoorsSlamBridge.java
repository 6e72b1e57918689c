/*
 * Asks the Indoors service to start a SLAM job or clone a building, each identified by a long id
 * under the "building_id" key, and passes each reply to a StatusListener. initialize must run
 * first, because it sets the listener and builds the Handler and Messenger that receive replies on
 * the calling thread's Looper. A reply Bundle with an "error" key selects the error callback.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsSlamBridge implements Handler.Callback {

	public interface StatusListener {
		public void onSuccessStartingJob(Bundle data);

		public void onErrorStartingJob(Bundle data);

		public void onSuccessCloningBuilding(Bundle b);

		public void onErrorCloningBuilding(Bundle b);
	}

	private Indoors indoors;

	private Messenger messenger;

	private Handler h;

	private StatusListener statusListener;

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

    public void initialize(Indoors indoors, StatusListener statusListener) {
        this.indoors = indoors;
        this.statusListener = statusListener;
        h = new Handler(this);
        messenger = new Messenger(h);
    }

    public void startJob(long jobId) {
        Bundle b = new Bundle();
        // The job id is stored under the building key, the same key that cloneBuilding uses.
        b.putLong("building_id", jobId);
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SLAM_START_JOB, b);
    }

    public void cloneBuilding(long buildingId) {
        Bundle b = new Bundle();
        b.putLong("building_id", buildingId);
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SLAM_CLONE_BUILDING, b);
    }

	@Override
	public boolean handleMessage(Message msg) {
		Preconditions.checkNotNull(statusListener);
		
		Bundle b = msg.getData();
		// msg.what must be a MessageType ordinal; any other value throws
		// ArrayIndexOutOfBoundsException.
		MessageType messageType = MessageType.values()[msg.what];
		switch (messageType) {
            case SLAM_START_JOB:
                if (b.containsKey("error")) {
                    statusListener.onErrorStartingJob(b);
                } else {
                    statusListener.onSuccessStartingJob(b);
                }
                break;
            case SLAM_CLONE_BUILDING:
                if (b.containsKey("error")) {
                    statusListener.onErrorCloningBuilding(b);
                } else {
                    statusListener.onSuccessCloningBuilding(b);
                }
                break;
            default:
                logger.info("unknown messageType sent to IndoorsAuthenticationBridge: " + messageType);
                break;
        }
		
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}
}
