/*
 * Binds the LocalizationService and talks to it only through Messengers: outgoing requests carry
 * the MessageType ordinal and this client's reply messenger, and replies come back on main-thread
 * handlers. One handler serves client-wide events, and each registered listener gets its own
 * messenger and ListenerCallback. The service messenger and the listener map are shared between
 * the app's calling threads and the main thread. Listeners are kept across connections and
 * replayed after each connect. connect() must run before sendMessage can succeed, and disconnect()
 * ends the instance and shuts down the tile thread pool.
 */
package com.norlavik.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.service.ClientSession;
import com.norlavik.service.LocalizationService;
import com.norlavik.service.MessageType;
import com.norlavik.service.http.RestClient2;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client handle of the Indoors service, made by {@link IndoorsFactory.Builder#build()}. It binds
 * the {@link LocalizationService}, registers itself with its API key and building, and turns the
 * service's messages into listener calls on the main thread.
 */
public class Indoors {

    private static final Logger logger = LoggerFactory.getLogger(Indoors.class);

    private final Context context;

    private final String apiKey;

    private final long buildingId;

    private final IndoorsLocationListener userInteractionListener;

    private final IndoorsServiceCallback serviceCallback;

    private final Messenger clientMessenger;

    /**
     * Maps each app listener to the messenger the service replies to; entries outlive a connection
     * so onServiceConnected can register them again.
     */
    private final Map<IndoorsLocationListener, Messenger> listeners =
            new ConcurrentHashMap<IndoorsLocationListener, Messenger>();

    /**
     * Written on the main thread by the connection callbacks and read from any thread in
     * sendMessage; null means no binding is live.
     */
    private volatile Messenger service;

    /**
     * Makes disconnect idempotent; unbinding a connection that is no longer bound throws
     * IllegalArgumentException on Android.
     */
    private boolean disconnected;

    /**
     * Created lazily together with tileExecutor in getTileRequester, under this instance's lock.
     */
    private RestClient2 tileClient;

    private ExecutorService tileExecutor;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Must be set before send, which reads it.
            service = new Messenger(binder);
            Bundle b = new Bundle();
            b.putString("api_key", apiKey);
            b.putLong("building_id", buildingId);
            send(MessageType.REGISTER_CLIENT, b);
            // listeners registered before the connection (or before a service restart)
            for (Messenger listener : listeners.values()) {
                sendListener(MessageType.ADD_LOCATION_LISTENER, listener);
            }
            if (serviceCallback != null) {
                serviceCallback.connected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener map is kept, so if Android later rebinds the restarted service,
            // onServiceConnected re-adds every listener.
            service = null;
        }
    };

    Indoors(Context context, String apiKey, long buildingId,
            IndoorsLocationListener userInteractionListener, IndoorsServiceCallback serviceCallback) {
        // The application context keeps the binding independent of an activity's lifetime; the
        // given context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        this.buildingId = buildingId;
        this.userInteractionListener = userInteractionListener;
        this.serviceCallback = serviceCallback;
        // Returning true marks every reply as handled; dispatch happens in handleClientMessage on
        // the main looper.
        this.clientMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleClientMessage(msg);
                return true;
            }
        }));
    }

    void connect() {
        // BIND_AUTO_CREATE starts the service if needed; a refused bind is reported through
        // onError rather than thrown, and is silent without a callback.
        boolean bound = context.bindService(new Intent(context, LocalizationService.class), connection,
                Context.BIND_AUTO_CREATE);
        if (!bound && serviceCallback != null) {
            serviceCallback.onError(new IndoorsException("Could not bind the Indoors service"));
        }
    }

    /**
     * Unregisters from the service and unbinds it; this instance cannot be used afterwards.
     */
    void disconnect() {
        if (disconnected) {
            return;
        }
        if (service != null) {
            send(MessageType.UNREGISTER_CLIENT, null);
        }
        disconnected = true;
        service = null;
        context.unbindService(connection);
        // Same lock as getTileRequester, so the executor field is read consistently with its lazy
        // creation.
        synchronized (this) {
            if (tileExecutor != null) {
                tileExecutor.shutdown();
            }
        }
    }

    /**
     * Sends m to the service; an unset replyTo is left as is.
     *
     * @throws IllegalStateException if the service is not connected or the send fails
     */
    public void sendMessage(Message m) {
        // Read once into a local so a concurrent disconnect cannot null it between the check and
        // the send.
        Messenger s = service;
        if (s == null) {
            throw new IllegalStateException("Indoors service not connected");
        }
        try {
            s.send(m);
        } catch (RemoteException e) {
            throw new IllegalStateException("Indoors service gone", e);
        }
    }

    /**
     * Registers the listener for positions and building events; registering it again does
     * nothing. Before the connection it is only remembered and registered on connect.
     */
    public void registerLocationListener(final IndoorsLocationListener listener) {
        // Identity of a listener follows its equals and hashCode, as the map key.
        if (listeners.containsKey(listener)) {
            return;
        }
        // A separate messenger per listener keeps each ListenerCallback's building, floor and zone
        // state apart.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new ListenerCallback(listener)));
        listeners.put(listener, messenger);
        if (service != null) {
            sendListener(MessageType.ADD_LOCATION_LISTENER, messenger);
        }
    }

    public void removeLocationListener(IndoorsLocationListener listener) {
        // Removed from the map even while disconnected, so a later connect does not register it
        // again.
        Messenger messenger = listeners.remove(listener);
        if (messenger != null && service != null) {
            sendListener(MessageType.REMOVE_LOCATION_LISTENER, messenger);
        }
    }

    /**
     * Drops the building download this client asked for; the user interaction listener hears
     * buildingLoadingCanceled if one was running.
     *
     * @throws IllegalStateException if the service is not connected
     */
    public void cancelBuildingDownload() {
        send(MessageType.CANCEL_BUILDING_DOWNLOAD, null);
    }

    /**
     * A requester for this client's map tiles; it reports to callback.
     */
    public synchronized TileRequester getTileRequester(TileRequester.TileRequestCallback callback) {
        // Only the first call creates the client and its two-thread pool; each call still returns
        // a new TileRequester with a fresh ClientSession built from apiKey and buildingId.
        if (tileClient == null) {
            tileExecutor = Executors.newFixedThreadPool(2);
            tileClient = new RestClient2(tileExecutor, context);
        }
        return new TileRequester(context, tileClient, new ClientSession(null, apiKey, buildingId), callback);
    }

    private void send(MessageType type, Bundle data) {
        // The message code is the enum ordinal, and replies are decoded with
        // MessageType.values()[what], so both sides depend on the enum's order.
        Message m = Message.obtain(null, type.ordinal());
        // Lets the service answer this client's handler, which receives the CLIENT_ERROR and
        // loading messages.
        m.replyTo = clientMessenger;
        m.setData(data);
        sendMessage(m);
    }

    private void sendListener(MessageType type, Messenger listener) {
        Bundle b = new Bundle();
        // Messenger is Parcelable, so the listener's reply channel travels inside the bundle.
        b.putParcelable("listener", listener);
        send(type, b);
    }

    private void handleClientMessage(Message msg) {
        Bundle data = msg.getData();
        // Needed so the bundle can unmarshal the library's Serializable types such as
        // IndoorsException and LoadingBuildingStatus.
        data.setClassLoader(Indoors.class.getClassLoader());
        MessageType type = MessageType.values()[msg.what];
        switch (type) {
            case CLIENT_ERROR:
                if (serviceCallback != null) {
                    serviceCallback.onError((IndoorsException) data.getSerializable("error"));
                }
                break;
            case CLIENT_LOADING_BUILDING:
                if (userInteractionListener != null) {
                    userInteractionListener.loadingBuilding((LoadingBuildingStatus) data.getSerializable("status"));
                }
                break;
            case CLIENT_BUILDING_LOADING_CANCELED:
                if (userInteractionListener != null) {
                    userInteractionListener.buildingLoadingCanceled();
                }
                break;
            default:
                logger.debug("no client handling for " + type);
                break;
        }
    }

    /**
     * Turns the messages to one listener's messenger into its callbacks. A position comes as
     * CLIENT_POSITION (floor change) followed by CLIENT_LOCATION_DETAILS (position with accuracy
     * and zones).
     */
    private static class ListenerCallback implements Handler.Callback {

        private final IndoorsLocationListener listener;

        /**
         * Last building from CLIENT_BUILDING; it is also what leftBuilding reports.
         */
        private Building building;

        /**
         * Last floor passed to changedFloor, or null before any position in the current building.
         */
        private Integer floorLevel;

        /**
         * Last zone list reported, compared with each new one.
         */
        private List<String> zones;

        ListenerCallback(IndoorsLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            data.setClassLoader(Indoors.class.getClassLoader());
            MessageType type = MessageType.values()[msg.what];
            switch (type) {
                case CLIENT_BUILDING:
                    building = (Building) data.getSerializable("building");
                    // Resetting both makes the first position in a new building always report
                    // changedFloor and enteredZones.
                    floorLevel = null;
                    zones = null;
                    listener.buildingLoaded(building);
                    break;
                case CLIENT_BUILDING_RELEASED:
                    listener.buildingReleased((Building) data.getSerializable("building"));
                    break;
                case CLIENT_POSITION: {
                    Coordinate coordinate = (Coordinate) data.getSerializable("coordinate");
                    // Example: floorLevel null, a position on floor 2 calls changedFloor(2, name);
                    // another on 2 calls nothing; one on 3 calls it again.
                    if (floorLevel == null || floorLevel != coordinate.z) {
                        floorLevel = coordinate.z;
                        listener.changedFloor(coordinate.z, data.getString("floor_name"));
                    }
                    break;
                }
                case CLIENT_LOCATION_DETAILS: {
                    Coordinate coordinate = (Coordinate) data.getSerializable("coordinate");
                    listener.positionUpdated(coordinate, data.getInt("accuracy"));
                    ArrayList<String> newZones = data.getStringArrayList("zones");
                    // List equality is order-sensitive, so ["A","B"] followed by ["B","A"] reports
                    // again.
                    if (!newZones.equals(zones)) {
                        zones = newZones;
                        List<Zone> entered = new ArrayList<Zone>();
                        for (String name : newZones) {
                            entered.add(new Zone(name));
                        }
                        // Carries the whole current set, not only the additions: ["A"] then
                        // ["A","B"] reports A and B.
                        listener.enteredZones(entered);
                    }
                    break;
                }
                case CLIENT_UNAVAILABLE:
                    // Null if no CLIENT_BUILDING has arrived for this listener.
                    listener.leftBuilding(building);
                    break;
                case CLIENT_ORIENTATION:
                    listener.orientationUpdated(data.getFloat("orientation"));
                    break;
                default:
                    logger.debug("no listener handling for " + type);
                    break;
            }
            // Every type counts as handled, including the ones only logged.
            return true;
        }
    }
}
