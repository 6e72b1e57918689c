/*
 * Streams debug values from the Indoors service to registered listeners, starting the stream when
 * the first listener registers and stopping it when the last one leaves. Starting and stopping are
 * request and reply exchanges: the caller sends a SERVICE_CONTROL_DEBUG_STREAM command while
 * holding lock, then waits on stateChanged. handleMessage runs on a dedicated HandlerThread,
 * records the reply in streamStarted or streamError and signals the waiter. await releases lock
 * while it waits, which lets the handler take the lock to record the reply.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsDebugBridge implements Handler.Callback {
    public static final String CONTROL_COMMAND = "command";
    public static final String CONTROL_COMMAND_START = "start";
    public static final String CONTROL_COMMAND_STOP = "stop";
    public interface DebugInfoListener {
        void valueAdded(String identifier, String dbgString);
    }


    private Indoors indoors;
    private Messenger messenger;
    private Handler h;
    private HandlerThread handlerThread;

    private boolean streamStarted = false;
    /**
     * startStream resets this to null at the start of each run; a non-null value ends both wait
     * loops and is rethrown as a RuntimeException.
     */
    private String streamError = null;

    /**
     * Copy-on-write, so handleMessage can iterate it on the stream thread without the lock while
     * register and unregister change it.
     */
    private List<DebugInfoListener> listeners = new CopyOnWriteArrayList<DebugInfoListener>();
    private final Lock lock = new ReentrantLock();
    private final Condition stateChanged = lock.newCondition();

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    public void initialize(Indoors indoors) {
        this.indoors = indoors;
    }

    // always called with lock held
    private void quitHandlerThread() {
        // The fields are nulled so that the next startStream builds a new thread, Handler and
        // Messenger.
        handlerThread.quit();
        handlerThread = null;
        h = null;
        messenger = null;
    }

    // always called with lock held
    private void startStream() {
        // The listener list must be empty, because the first listener is added only after this
        // method returns.
        Preconditions.checkState(listeners.isEmpty());
        logger.debug("Starting IndoorsDebugBridge");
        streamError = null;
        // Replies are handled on this thread rather than the caller's, because the caller blocks
        // on stateChanged below and could not process them itself.
        handlerThread = new HandlerThread("debug-stream");
        handlerThread.start();
        h = new Handler(handlerThread.getLooper(), this);
        messenger = new Messenger(h);

        Bundle b = new Bundle();
        b.putString(CONTROL_COMMAND, CONTROL_COMMAND_START);

        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, b);

        // Each await releases lock so handleMessage can record the reply, and the loop rechecks
        // after wakeups and interrupts; 20 seconds with no signal quits the thread and throws.
        while (!streamStarted && streamError == null) {
            try {
                if (!stateChanged.await(20, TimeUnit.SECONDS)) {
                    logger.warn("Starting debug stream timed out");
                    quitHandlerThread();
                    throw new RuntimeException("Could not start debug stream");
                }
            } catch (InterruptedException e) {
                // retry
            }
        }
        if (streamError != null) {
            // The thread is kept only when streamStarted is already true, so a running stream
            // still has its reply handler.
            if (!streamStarted) {
                quitHandlerThread();
            }
            throw new RuntimeException(streamError);
        }
    }

    // always called with lock held
    private void stopStream() {
        // This runs only after the last listener has been removed.
        Preconditions.checkState(listeners.isEmpty());
        Bundle b = new Bundle();
        b.putString(CONTROL_COMMAND, CONTROL_COMMAND_STOP);

        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, b);

        // A timeout here throws without quitting the thread, leaving streamStarted true.
        while (streamStarted && streamError == null) {
            try {
                if (!stateChanged.await(20, TimeUnit.SECONDS)) {
                    logger.warn("Stopping debug stream timed out");
                    throw new RuntimeException("Could not stop debug stream");
                }
            } catch (InterruptedException e) {
                // retry
            }
        }
        // The handler thread is released only once the service has confirmed the stop; after an
        // error reply with the stream still running, the thread is kept.
        if(!streamStarted) {
            handlerThread.quit();
            handlerThread = null;
            h = null;
            messenger = null;
        }
        if (streamError != null) {
            throw new RuntimeException(streamError);
        }
    }

    public void registerDebugInfoListener(DebugInfoListener debugInfoListener){
        lock.lock();
        try {
            // The first registration starts the stream while holding lock, so concurrent
            // registrations wait rather than start it twice; if startStream throws, the listener
            // is not added.
            if (!streamStarted) {
                startStream();
            }
            logger.debug("Register new listener");
            listeners.add(debugInfoListener);
        } finally {
            lock.unlock();
        }
    }

    public void unregisterDebugInfoListener(DebugInfoListener debugInfoListener) {
        lock.lock();
        try {
            logger.debug("Unregister listener");
            listeners.remove(debugInfoListener);
            // The stream stops only when this removal leaves the list empty and the stream is
            // running; removing a listener that was never added changes nothing else.
            if (listeners.isEmpty() && streamStarted) {
                logger.debug("No more listeners, stopping.");
                stopStream();
            }

        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean handleMessage(Message inMessage) {
        MessageType messageType = MessageType.values()[inMessage.what];
        switch (messageType) {
            // Each Bundle key is an identifier and its String value goes to every listener,
            // without taking the lock; a Bundle with 3 keys and 2 listeners makes 6 valueAdded
            // calls.
            case CLIENT_ON_DEBUG_VALUE: {
                 Bundle b = inMessage.getData();
                 // bundle contains String data
                 // keys are the identifiers
                 Set<String> keys = b.keySet();
                 for (String identifier : keys) {
                     for (DebugInfoListener listener : listeners) {
                         listener.valueAdded(identifier, b.getString(identifier));
                     }
                 }
                 break;
             }
            // Every control reply signals stateChanged, even one with an unknown command, so the
            // waiter rechecks its loop condition.
            case SERVICE_CONTROL_DEBUG_STREAM:
                lock.lock();
                try {
                    Bundle b = inMessage.getData();
                    if (b.containsKey("error")) {
                        streamError = b.getString("error");
                    } else {
                        // A reply without an error must carry a command; if it is missing,
                        // getString returns null and equals throws NullPointerException.
                        String command = b.getString(CONTROL_COMMAND);
                        if (command.equals(CONTROL_COMMAND_START)) {
                            streamStarted = true;
                        } else if (command.equals(CONTROL_COMMAND_STOP)) {
                            streamStarted = false;
                        } else {
                            logger.warn("Unknown command: {}", command);
                        }
                    }
                    stateChanged.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            default:
                logger.error("unknown message: " + messageType);
                break;
        }
        // Returning true marks every message as handled.
        return true;
    }

    // Stop the stream's HandlerThread and destroy all other objects.
    // Also remove all registered listeners.
    public void destroy(){
        lock.lock();
        try {
            // Only a started stream has its thread quit and its listeners cleared; the signal
            // below wakes any waiter either way.
            if(streamStarted) {
                handlerThread.quit();
                handlerThread = null;
                h = null;
                messenger = null;
                listeners.clear();
                streamStarted = false;
            }
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

}
