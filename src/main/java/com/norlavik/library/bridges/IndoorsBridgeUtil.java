/*
 * Packs a MessageType ordinal, an optional reply Messenger and an optional Bundle into an Android
 * Message and hands it to Indoors. The four sendMessage overloads all funnel into trySendMessage,
 * passing null for any absent argument, and they log a failed send and swallow it.
 * sendMessageWithCallback builds a main-looper Messenger for the reply and reports a success
 * reply, a CLIENT_ERROR reply or a failed send to a FutureCallback.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.MessageType;
import com.google.common.util.concurrent.FutureCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsBridgeUtil {

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    public static void sendMessage(final Indoors indoors, MessageType messageType) {
        sendMessage(indoors, null, messageType);
    }

    public static void sendMessage(final Indoors indoors, MessageType messageType, final Bundle b) {
        sendMessage(indoors, null, messageType, b);
    }

    public static void sendMessage(final Indoors indoors, final Messenger messenger, final MessageType messageType) {
        sendMessage(indoors, messenger, messageType, null);
    }

    public static void sendMessage(final Indoors indoors, final Messenger messenger, final MessageType messageType, final Bundle b) {
        trySendMessage(indoors, messenger, messageType, b);
    }

    /**
     * Sends as sendMessage does and returns the logged failure, or null when the message was
     * handed on.
     */
    private static Exception trySendMessage(final Indoors indoors, final Messenger messenger, final MessageType messageType, final Bundle b) {

        Message m = Message.obtain(null, messageType.ordinal());
        m.replyTo = messenger;
        // A null Bundle is accepted here; Message.getData later hands the receiver an empty Bundle
        // instead.
        m.setData(b);

        try {
            indoors.sendMessage(m);
            return null;
        } catch (Exception e) {
            logger.error("could not send info",e);
            return e;
        }
    }

    public static void sendMessageWithCallback(Indoors indoors, Bundle bundle, final MessageType successType, final FutureCallback<Object> callback) {
        Messenger messenger = null;

        // Without a callback no Messenger is made, so the message goes out with no replyTo and
        // nothing is reported.
        if (callback != null) {
            Handler.Callback cb = new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (MessageType.values()[msg.what] == successType) {
                        callback.onSuccess(null);
                    } else if (MessageType.values()[msg.what] == MessageType.CLIENT_ERROR) {
                        // The error extra must be an IndoorsException; any other serializable
                        // value throws ClassCastException here.
                        callback.onFailure((IndoorsException) msg.getData().getSerializable("error"));
                    }
                    // Replies of any other type are consumed without calling the callback.
                    return true;
                }
            };
            // The handler is bound to the main Looper, so the callback runs on the main thread
            // whichever thread called this method.
            Handler h = new Handler(Looper.getMainLooper(), cb);
            messenger = new Messenger(h);
        }
        // The request is sent with successType as its own message type, so the reply of that same
        // type is the one the handler counts as success.
        Exception failure = trySendMessage(indoors, messenger, successType, bundle);
        if (failure != null && callback != null) {
            callback.onFailure(failure);
        }
    }
}
