/*
 * Receives client messages on a handler bound to the thread that ran onCreate, the main thread for
 * a Service, and dispatches them by MessageType ordinal. Registering creates a ClientSession, then
 * runs a licence check and a building download; each REST callback is posted back to the handler,
 * so session flags change only on that thread. Position, detail and orientation updates are sent
 * to every listener messenger of every client, and debug coordinates go to debugListeners.
 * currentBuilding, currentPosition and locationDetails are volatile and are replaced under the
 * service's monitor, which sendToListeners also holds.
 */
package com.norlavik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.bridges.IndoorsDebugBridge;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.model.Floor;
import com.norlavik.service.http.BuildingRequest;
import com.norlavik.service.http.LicenseCheckRequest;
import com.norlavik.service.http.RestClient2;
import com.norlavik.service.managers.BuildingManager;
import com.norlavik.service.managers.ListenerRegistry;
import com.norlavik.service.managers.LocalizationTask;
import com.norlavik.service.managers.LocatorDependencies;
import com.norlavik.service.managers.UploadController;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Indoors positioning service. Clients (Indoors instances) bind to it and talk over Messenger
 * with the {@link MessageType}s. A registering client's API key is first checked against the
 * licence server; localization stays disabled unless that check confirms a valid licence, and
 * only then is the client's building downloaded and the engine started for the location
 * listeners.
 */
public class LocalizationService extends Service implements Handler.Callback {

    private static final Logger logger = LoggerFactory.getLogger(LocalizationService.class);

    /**
     * Keyed by the replyTo messenger of REGISTER_CLIENT, so later messages find their session only
     * if they carry the same replyTo. ListenerRegistry receives this same map.
     */
    private final Map<Messenger, ClientSession> clients = new ConcurrentHashMap<Messenger, ClientSession>();

    /**
     * Messengers that sent the START command; copy-on-write, so publishCoordinates can iterate
     * while controlDebugStream adds or removes entries.
     */
    private final Set<Messenger> debugListeners = new CopyOnWriteArraySet<Messenger>();

    private Handler handler;

    private Messenger messenger;

    private ExecutorService executor;

    private RestClient2 restClient;

    private LocatorDependencies deps;

    private BuildingManager buildingManager;

    private LocalizationTask localizationTask;

    private ListenerRegistry listenerRegistry;

    /**
     * Holds the result of the most recent licence check, whichever client it was for.
     */
    private volatile boolean localizationEnabled = false;

    private volatile BuildingCache currentBuilding;

    private volatile Coordinate currentPosition;

    /**
     * Starts with accuracy 0 and no zones, and is reset to that when a building loads.
     */
    private volatile LocationDetails locationDetails = new LocationDetails(0, Collections.<String>emptyList());

    @Override
    public void onCreate() {
        super.onCreate();
        // Handler(this) uses the current thread's looper, so handleMessage and every Runnable
        // posted below run on the main thread.
        handler = new Handler(this);
        messenger = new Messenger(handler);
        // The uploads directory, the cache directory and the task's root all live under this
        // private "indoors" directory.
        File root = getDir("indoors", MODE_PRIVATE);
        deps = new LocatorDependencies(new File(root, "uploads"));
        buildingManager = new BuildingManager(new File(root, "cache"));
        localizationTask = new LocalizationTask();
        localizationTask.init(root, this, deps, buildingManager);
        listenerRegistry = new ListenerRegistry(localizationTask, this, clients, this);
        // A single thread runs REST requests one at a time in submission order, so a client's
        // licence check is sent before its building request.
        executor = Executors.newSingleThreadExecutor();
        restClient = new RestClient2(executor, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same messenger, so all clients share one handler.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        localizationTask.stopLocatingTask();
        localizationTask.destroy();
        // shutdownNow interrupts a running request and drops queued ones, so their callbacks may
        // never arrive.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Checks the ordinal range before indexing values(); an unknown what would otherwise
        // throw. It is logged and still reported as handled.
        if (msg.what < 0 || msg.what >= MessageType.values().length) {
            logger.warn("message not handled by the service: " + msg.what);
            return true;
        }
        // msg.what is the enum ordinal, so client and service must agree on the MessageType order.
        MessageType type = MessageType.values()[msg.what];
        switch (type) {
            case REGISTER_CLIENT:
                registerClient(msg);
                break;
            case UNREGISTER_CLIENT:
                unregisterClient(msg);
                break;
            case ADD_LOCATION_LISTENER:
                listenerRegistry.addLocationListener(msg);
                break;
            case REMOVE_LOCATION_LISTENER:
                listenerRegistry.removeLocationListener(msg);
                break;
            case ENABLE_STREAMING:
                listenerRegistry.enableStreaming(msg);
                break;
            case DISABLE_STREAMING:
                listenerRegistry.disableStreaming(msg);
                break;
            case CANCEL_BUILDING_DOWNLOAD:
                cancelBuildingDownload(msg);
                break;
            case SERVICE_CONTROL_DEBUG_STREAM:
                controlDebugStream(msg);
                break;
            default:
                logger.warn("message not handled by the service: " + type);
                break;
        }
        return true;
    }

    private void registerClient(Message msg) {
        Bundle data = msg.getData();
        // A missing building_id reads as 0 and a missing api_key as null. Registering again with
        // the same replyTo replaces the earlier session.
        ClientSession session = new ClientSession(msg.replyTo, data.getString("api_key"),
                data.getLong("building_id"));
        session.tracker = new UploadController();
        session.tracker.init(deps);
        session.tracker.setListener(msg.replyTo);
        // Set before the licence check, so a CANCEL_BUILDING_DOWNLOAD that arrives during the
        // check stops the download from starting.
        session.loadingBuilding = true;
        clients.put(msg.replyTo, session);
        checkLicense(session);
    }

    private void unregisterClient(Message msg) {
        // Stops the engine only if the session existed and no remaining session has listeners.
        if (clients.remove(msg.replyTo) != null && !hasListeners()) {
            localizationTask.stopLocatingTask();
        }
    }

    /**
     * Fail-closed: only onSuccess(true) enables localization. A refused licence, an error or a
     * request that never answers leaves it disabled, and no building is loaded.
     */
    private void checkLicense(final ClientSession session) {
        restClient.execute(session, new LicenseCheckRequest(new RestClient2.Request2.Callback2<Boolean>() {
            @Override
            public void onSuccess(final Boolean licensed) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Boolean.TRUE.equals treats a null answer as not licensed.
                        onLicenseChecked(session, Boolean.TRUE.equals(licensed), null);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLicenseChecked(session, false, e);
                    }
                });
            }
        }, this));
    }

    private void onLicenseChecked(ClientSession session, boolean licensed, Exception error) {
        // Applies to the whole service: a failed check stops the engine for all clients.
        localizationEnabled = licensed;
        if (!licensed) {
            localizationTask.stopLocatingTask();
            session.loadingBuilding = false;
            // A null error means the server answered "not licensed"; otherwise the request itself
            // failed, and the message says so.
            sendError(session, error == null
                    ? new IndoorsException("No valid licence for this API key")
                    : new IndoorsException("Licence check failed: " + error));
            return;
        }
        // the client may have gone or cancelled while the check ran
        if (clients.get(session.client) == session && session.loadingBuilding) {
            loadBuilding(session);
        }
    }

    private void loadBuilding(final ClientSession session) {
        // DOWNLOADING is sent before the request is queued; DOWNLOADED follows only in
        // onBuildingLoaded.
        sendLoadingStatus(session, LoadingBuildingStatus.DOWNLOADING);
        restClient.execute(session, new BuildingRequest(session.buildingId,
                new RestClient2.Request2.Callback2<BuildingCache>() {
                    @Override
                    public void onSuccess(final BuildingCache cache) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onBuildingLoaded(session, cache);
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the download was cancelled meanwhile, the error is dropped;
                                // the client already got CLIENT_BUILDING_LOADING_CANCELED.
                                if (session.loadingBuilding) {
                                    session.loadingBuilding = false;
                                    sendError(session, new IndoorsException("Could not load building "
                                            + session.buildingId + ": " + e));
                                }
                            }
                        });
                    }
                }, this));
    }

    private void onBuildingLoaded(ClientSession session, BuildingCache cache) {
        // A cancelled or already finished download is discarded, and the current building stays.
        if (!session.loadingBuilding) {
            return;
        }
        session.loadingBuilding = false;
        sendLoadingStatus(session, LoadingBuildingStatus.DOWNLOADED);
        BuildingCache old = currentBuilding;
        if (old != null) {
            // The engine is stopped before the swap and restarted below only if some listener
            // exists.
            localizationTask.stopLocatingTask();
        }
        // Holds the same lock as updatePosition and updateZones, so a position update never reads
        // the new building with the old position or details.
        synchronized (this) {
            currentBuilding = cache;
            currentPosition = null;
            locationDetails = new LocationDetails(0, Collections.<String>emptyList());
            buildingManager.setBuilding(cache);
        }
        if (old != null) {
            // Every client's listeners, not just this session's, hear first that the old building
            // was released and then about the new one.
            sendToListeners(buildingMessage(MessageType.CLIENT_BUILDING_RELEASED, old));
        }
        sendToListeners(createBuildingMessage(cache));
        if (hasListeners()) {
            localizationTask.startLocating(this);
        }
    }

    private void cancelBuildingDownload(Message msg) {
        ClientSession session = clients.get(msg.replyTo);
        // Cancels only while loading. The request in flight is not aborted; its result is dropped
        // by the loadingBuilding checks.
        if (session != null && session.loadingBuilding) {
            session.loadingBuilding = false;
            ServiceMessenger.send(session.client, MessageType.CLIENT_BUILDING_LOADING_CANCELED, null);
        }
    }

    private void controlDebugStream(Message msg) {
        // The reply echoes the command for START and STOP, carries an "error" entry for anything
        // else, and is always sent back to replyTo.
        String command = msg.getData().getString(IndoorsDebugBridge.CONTROL_COMMAND);
        Bundle reply = new Bundle();
        if (IndoorsDebugBridge.CONTROL_COMMAND_START.equals(command)) {
            // A set, so a repeated START registers the messenger once.
            debugListeners.add(msg.replyTo);
            reply.putString(IndoorsDebugBridge.CONTROL_COMMAND, command);
        } else if (IndoorsDebugBridge.CONTROL_COMMAND_STOP.equals(command)) {
            debugListeners.remove(msg.replyTo);
            reply.putString(IndoorsDebugBridge.CONTROL_COMMAND, command);
        } else {
            reply.putString("error", "unknown command: " + command);
        }
        ServiceMessenger.send(msg.replyTo, MessageType.SERVICE_CONTROL_DEBUG_STREAM, reply);
    }

    private void sendLoadingStatus(ClientSession session, LoadingBuildingStatus status) {
        Bundle b = new Bundle();
        b.putSerializable("status", status);
        ServiceMessenger.send(session.client, MessageType.CLIENT_LOADING_BUILDING, b);
    }

    private void sendError(ClientSession session, IndoorsException e) {
        logger.warn(e.getMessage());
        Bundle b = new Bundle();
        b.putSerializable("error", e);
        ServiceMessenger.send(session.client, MessageType.CLIENT_ERROR, b);
    }

    private boolean hasListeners() {
        for (ClientSession session : clients.values()) {
            // True as soon as any session has at least one listener.
            if (!session.listeners.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each listener gets its own copy, as a Message can be queued only once.
     */
    private synchronized void sendToListeners(Message m) {
        for (ClientSession session : clients.values()) {
            for (Messenger listener : session.listeners) {
                sendMessage(listener, Message.obtain(m));
            }
        }
    }

    public BuildingCache getCurrentBuilding() {
        return currentBuilding;
    }

    public void sendMessage(Messenger messenger, Message message) {
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            // A failed send is only logged; the messenger stays in its set.
            logger.warn("could not send to " + messenger, e);
        }
    }

    public Coordinate getCurrentPosition() {
        return currentPosition;
    }

    public LocationDetails getLocationDetails() {
        return locationDetails;
    }

    /**
     * Whether a position is known in the current building.
     */
    public boolean isAvailable() {
        // False from a building load until the first updatePosition.
        return currentPosition != null;
    }

    public boolean isLocalizationEnabled() {
        return localizationEnabled;
    }

    /**
     * @param accuracy estimated error in millimetres
     */
    public void updatePosition(Coordinate coordinate, int accuracy) {
        BuildingCache cache;
        synchronized (this) {
            // Zones are kept from the previous update until updateZones replaces them.
            currentPosition = coordinate;
            locationDetails = new LocationDetails(accuracy, locationDetails.zones);
            cache = currentBuilding;
        }
        // Looks up the floor by level using z; floor_name is left out when there is no building or
        // no floor at that level.
        Floor floor = cache == null ? null : cache.getBuilding().getFloors().get(coordinate.z);
        sendToListeners(createPositionMessage(coordinate, floor));
    }

    /**
     * Completes a position update: the listeners get the position's details.
     */
    public void updateZones(List<String> zones) {
        Coordinate coordinate;
        LocationDetails details;
        synchronized (this) {
            // Keeps the accuracy set by the last updatePosition.
            locationDetails = new LocationDetails(locationDetails.accuracy, zones);
            coordinate = currentPosition;
            details = locationDetails;
        }
        sendToListeners(createLocationDetailsMessage(coordinate, details));
    }

    /**
     * @param orientation degrees
     */
    public void updateOrientation(float orientation) {
        // Orientation is not stored; it is only forwarded.
        Message m = Message.obtain(null, MessageType.CLIENT_ORIENTATION.ordinal());
        m.getData().putFloat("orientation", orientation);
        sendToListeners(m);
    }

    /**
     * Sends the coordinates to the debug stream as "x,y,z;x,y,z;...".
     */
    public void publishCoordinates(ArrayList<Coordinate> coordinates) {
        // For example, (1,2,0) and (3,4,0) give "1,2,0;3,4,0"; an empty list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (Coordinate c : coordinates) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(c.x).append(',').append(c.y).append(',').append(c.z);
        }
        Bundle b = new Bundle();
        b.putString("coordinates", sb.toString());
        for (Messenger listener : debugListeners) {
            ServiceMessenger.send(listener, MessageType.CLIENT_ON_DEBUG_VALUE, b);
        }
    }

    /**
     * A whole position update (position and details) from outside the engine.
     */
    public void publishPosition(Coordinate coordinate, int accuracy) {
        updatePosition(coordinate, accuracy);
        // updatePosition kept the zones, so this re-sends the last reported zones with the new
        // position.
        updateZones(locationDetails.zones);
    }

    public static Message createBuildingMessage(BuildingCache cache) {
        return buildingMessage(MessageType.CLIENT_BUILDING, cache);
    }

    private static Message buildingMessage(MessageType type, BuildingCache cache) {
        Message m = Message.obtain(null, type.ordinal());
        // Only the Building is sent, not the descriptor it was read from.
        m.getData().putSerializable("building", cache.getBuilding());
        return m;
    }

    public static Message createPositionMessage(Coordinate coordinate, Floor floor) {
        Message m = Message.obtain(null, MessageType.CLIENT_POSITION.ordinal());
        m.getData().putSerializable("coordinate", coordinate);
        if (floor != null) {
            m.getData().putString("floor_name", floor.getName());
        }
        return m;
    }

    public static Message createLocationDetailsMessage(Coordinate coordinate, LocationDetails details) {
        Message m = Message.obtain(null, MessageType.CLIENT_LOCATION_DETAILS.ordinal());
        m.getData().putSerializable("coordinate", coordinate);
        m.getData().putInt("accuracy", details.accuracy);
        m.getData().putStringArrayList("zones", details.zones);
        return m;
    }

    /**
     * Carries no payload; the message type alone is the signal.
     */
    public static Message createUnavailableMessage() {
        return Message.obtain(null, MessageType.CLIENT_UNAVAILABLE.ordinal());
    }
}
