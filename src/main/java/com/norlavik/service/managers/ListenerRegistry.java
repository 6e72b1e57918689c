/*
 * Handles client requests to add or remove location listeners and to switch streaming on or off.
 * Each request finds its ClientSession by the Message's replyTo in the shared clients map. A new
 * listener is added and sent the service's current building, position, details and availability
 * under a lock on the service, and then the locating task is asked to start. Removing a listener
 * stops the locating task once no session in the map has any listener left. Each session's active
 * flag decides whether its tracker is asked to upload or to report pending uploads.
 */
package com.norlavik.service.managers;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.model.Floor;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.ClientSession;
import com.norlavik.service.LocalizationService;
import com.norlavik.shared.Coordinate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListenerRegistry {

    /**
     * The anonymous subclass's enclosing class resolves to ListenerRegistry, so the logger name
     * follows the class without spelling it out.
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private LocalizationTask locatorTask;

    private LocalizationService service;

    /**
     * Sessions keyed by the Messenger a client puts in Message.replyTo; every handler below looks
     * clients up by that key.
     */
    private Map<Messenger, ClientSession> clients;

    private final Context context;

    public ListenerRegistry(LocalizationTask locatorTask, LocalizationService service,
                            Map<Messenger, ClientSession> clients, Context context) {
        this.locatorTask = locatorTask;
        this.service = service;
        this.clients = clients;
        this.context = context;
    }

    /**
     * A replyTo with no session only logs a warning and changes nothing. The listener Messenger
     * itself is read from the "listener" parcelable in the message data.
     */
    public void addLocationListener(Message msg) {
        ClientSession client = clients.get(msg.replyTo);
        if (client == null) {
            logger.warn("cant register location listener: client null");
        } else {
            Messenger listener = msg.getData().getParcelable("listener");
            logger.debug("added location listener for " + msg.replyTo);
            registerListener(client, listener);
            // A streaming client gets an upload triggered as soon as it has a listener; the
            // listener set is checked while holding the tracker's lock.
            if(client.active) {
                synchronized(client.tracker) {
                    if(!client.listeners.isEmpty()) {
                        client.tracker.triggerUpload();
                    }
                }
            }
        }
    }

    /**
     * Replays the current state so a new listener does not wait for the next update: first the
     * building, if one is loaded, then position and location details, if a position is known, then
     * an unavailable notice if needed. The floor is looked up by the coordinate's z. For example,
     * z = 2 with floors keyed 0 and 1 yields a null floor in the position message.
     */
    private void registerListener(ClientSession client, Messenger listener) {
        synchronized (service) {
            client.listeners.add(listener);
            BuildingCache cache = service.getCurrentBuilding();
            if (cache != null && cache.getBuilding() != null) {
                service.sendMessage(listener, LocalizationService.createBuildingMessage(cache));
            }
            Coordinate coord = service.getCurrentPosition();
            if (coord != null) {
                Floor floor = null;
                if (cache != null && cache.getBuilding() != null) {
                    Map<Integer, Floor> floors = cache.getBuilding().getFloors();
                    floor = floors.get(coord.z);
                }
                service.sendMessage(listener,
                        LocalizationService.createPositionMessage(coord, floor));
                service.sendMessage(listener,
                        LocalizationService.createLocationDetailsMessage(coord, service.getLocationDetails()));
            }
            if (!service.isAvailable()) {
                service.sendMessage(listener, LocalizationService.createUnavailableMessage());
            }
        }
        // Runs outside the service lock. startLocating only posts work, and the posted start
        // returns early if a locator is already running.
        locatorTask.startLocating(context);
    }

    /**
     * Unlike adding, the listener is read from the data before the session lookup.
     */
    public void removeLocationListener(Message msg) {
        Messenger listener = msg.getData().getParcelable("listener");
        ClientSession client = clients.get(msg.replyTo);
        if (client == null) {
            logger.warn("cant remove location listener: client null");
        } else {
            logger.debug("removed location listener for " + msg.replyTo);
            unregisterListener(client, listener);
            // When a streaming client loses its last listener, its tracker is asked to report the
            // pending upload count.
            if(client.active && client.listeners.isEmpty()) {
                client.tracker.requestPendingUploads();
            }
        }
    }

    private void unregisterListener(ClientSession client, Messenger listener) {
        client.listeners.remove(listener);
        // check if any listeners registered from any clients to determine if
        // localization can be stopped
        boolean anyRegistered = false;
        // Stops at the first session that still has listeners. With an empty map the flag stays
        // false and locating is stopped.
        for (ClientSession clientSession : clients.values()) {
            anyRegistered = !clientSession.listeners.isEmpty();
            if (anyRegistered) {
                break;
            }
        }

        if (!anyRegistered) {
            locatorTask.stopLocatingTask();
        }
    }

    /**
     * An unknown replyTo is ignored without logging; a known one is marked streaming and an upload
     * is triggered at once.
     */
    public void enableStreaming(Message msg) {
        ClientSession client = clients.get(msg.replyTo);
        if(client != null) {
            client.active = true;
            client.tracker.triggerUpload();
        }
    }

    /**
     * Ends streaming for the client and reports the pending upload count to it.
     */
    public void disableStreaming(Message msg) {
        // A session without a tracker is left unchanged, including its active flag.
        ClientSession client = clients.get(msg.replyTo);
        if(client != null && client.tracker!=null) {
            client.active = false;
            client.tracker.requestPendingUploads();
        }
    }
}
