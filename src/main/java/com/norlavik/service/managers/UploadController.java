/*
 * Connects a native UploadMonitor to a single client Messenger. The controller is itself the
 * monitor's listener and registers on the first setListener call. Each request or monitor callback
 * becomes a MessageType message carrying an amount, a request id or both. Until setListener is
 * called, every method only logs and drops the call.
 */
package com.norlavik.service.managers;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.locator.IUploadMonitorListener;
import com.norlavik.locator.UploadMonitor;
import com.norlavik.service.MessageType;
import com.norlavik.service.ServiceMessenger;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadController extends IUploadMonitorListener {

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * The Messenger from the most recent setListener call; each call replaces it.
     */
    private Messenger listenerMessenger = null;

    private UploadMonitor monitor;

    /**
     * Makes sure monitor.setListener(this) runs only once, while the Messenger may still change.
     */
    private boolean listenerSet = false;


    /**
     * Must run before setListener, which dereferences monitor.
     */
    public void init(LocatorDependencies deps) {
        monitor = new UploadMonitor(deps.getUploadContext());
    }

    public void setListener(Messenger messenger) {
        Preconditions.checkNotNull(messenger);
        if (!listenerSet) {
            monitor.setListener(this);
            listenerSet = true;
        }
        listenerMessenger = messenger;
    }

    public void triggerUpload() {
        if (listenerMessenger == null) {
            logger.error("No listener set, ignoring triggerUpload call");
        } else {
            // The long count is narrowed to int under the "amount" key.
            long amount = monitor.triggerUpload();
            Bundle data = new Bundle();
            data.putInt("amount", (int) amount);
            ServiceMessenger.send(listenerMessenger,
                    MessageType.MEASUREMENT_UPLOAD_TRIGGER, data);
        }
    }

    /**
     * Reports the pending count without starting an upload.
     */
    public void requestPendingUploads() {
        if (listenerMessenger == null) {
            logger.error("No listener set, ignoring getPendingUploads call");
        } else {
            long amount = monitor.getPendingUploads();
            Bundle data = new Bundle();
            data.putInt("amount", (int) amount);
            ServiceMessenger.send(listenerMessenger,
                    MessageType.MEASUREMENT_GET_PENDING_UPLOADS, data);
        }
    }

    @Override
    public void startedUpload(long requestId) {
        if (listenerMessenger == null) {
            logger.error("No listener set, ignoring startedUpload call");
        } else {
            Bundle data = new Bundle();
            data.putLong("request_id", requestId);
            ServiceMessenger.send(listenerMessenger,
                    MessageType.MEASUREMENT_UPLOAD_STARTED, data);
        }
    }

    @Override
    public void finishedUpload(long requestId, boolean ok) {
        if (listenerMessenger == null) {
            logger.error("No listener set, ignoring finishedUpload call");
        } else {
            Bundle data = new Bundle();
            long amount = monitor.getPendingUploads();
            data.putLong("request_id", requestId);
            data.putBoolean("success", ok);
            data.putInt("amount", (int) amount);
            ServiceMessenger.send(listenerMessenger,
                    MessageType.MEASUREMENT_UPLOAD_FINISHED, data);
        }
    }
}
