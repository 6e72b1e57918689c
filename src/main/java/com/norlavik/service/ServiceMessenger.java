package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceMessenger {

    private static final Logger logger = LoggerFactory.getLogger(ServiceMessenger.class);

    /**
     * Sends what = type.ordinal() with data b (may be null). A dead receiver is only logged.
     */
    public static void send(Messenger messenger, MessageType type, Bundle b) {
        Message m = Message.obtain(null, type.ordinal());
        m.setData(b);
        try {
            messenger.send(m);
        } catch (RemoteException e) {
            logger.warn("could not send " + type, e);
        }
    }
}
