/*
 * Keeps one Socket.IO connection that shares the user's own position and receives the positions of
 * friends and children. Once connected, it emits the user token, and the token reply sets the
 * authorized flag and replays the last indoor or GPS position that was requested while
 * unauthorized. A send goes out only when the socket is authorized; otherwise the position is
 * stored and authorization is requested, and an auth-error reply to a send sets up the same
 * replay. Incoming indoor and GPS positions are written to the local database and published on two
 * event buses. The first indoor update starts a repeating timer that flags stale coordinates, and
 * socketDisconnect stops that timer and removes every listener, so listeners exist only after
 * socketConnect.
 */
package ae.solsanex.dmat.capitalguide.websockets;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.GpsChildLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.GpsFriendLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChildChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationFriendChangedEvent;
import ae.solsanex.dmat.capitalguide.objects.ChildCoordinatesObject;
import ae.solsanex.dmat.capitalguide.objects.EndPointCoordinatesObject;
import ae.solsanex.dmat.capitalguide.objects.FriendCoordinatesObject;
import ae.solsanex.dmat.capitalguide.util.Constants;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;
import ae.solsanex.dmat.capitalguide.websockets.response.BaseResponse;
import ae.solsanex.dmat.capitalguide.websockets.response.GpsCoordinate;
import ae.solsanex.dmat.capitalguide.websockets.response.IndoorCoordinate;
import ae.solsanex.dmat.capitalguide.websockets.response.ObjectGpsLocation;
import ae.solsanex.dmat.capitalguide.websockets.response.ObjectGpsResponse;
import ae.solsanex.dmat.capitalguide.websockets.response.ObjectIndoorLocation;
import ae.solsanex.dmat.capitalguide.websockets.response.ObjectIndoorResponse;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in plain fields that the socket callbacks, the public send methods and the timer
 * thread read and write; the constructor leaves locationSocket null when the URL is rejected,
 * which is why every public method checks it first.
 */
public class SocketManager {
    private Context context;
    /**
     * Stays null if IO.socket throws, which turns every public method into a no-op.
     */
    private Socket locationSocket;
    /**
     * Together with timerTask, null means no staleness timer is running; both are set in
     * startTimer and cleared in socketDisconnect.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set by the "connect" event and cleared by "disconnect"; the send methods check it to decide
     * whether asking for authorization can succeed now.
     */
    private boolean socketConnected;
    /**
     * True only after a successful token reply; cleared on disconnect, on an auth-error reply, and
     * by unAuthorized, and authorize emits nothing while it is true.
     */
    private boolean socketAuthorized;
    /**
     * Pending-replay flag for the stored indoor position; tokenListener checks it after a
     * successful authorization.
     */
    private boolean hasNotSendIndoorLocation;
    private boolean hasNotSendGpsLocation;
    /**
     * Time of the last indoor emit. It starts at 0, so the first authorized call passes the 1000
     * ms throttle in sendIndoorLocation.
     */
    private long indoorLocationSendTime;

    /**
     * Last indoor position sent, or requested while unauthorized; each new one overwrites it, so
     * only the most recent one is replayed.
     */
    private long notSendVenueId;
    private long notSendX;
    private long notSendY;
    private long notSendZ;
    /**
     * Last GPS position sent, or requested while unauthorized, replayed by tokenListener when
     * hasNotSendGpsLocation is set.
     */
    private double latitude;
    private double longitude;

    /**
     * Handles the reply to the token emit from authorize; the success flag becomes
     * socketAuthorized, and on success any pending position is sent again through the normal send
     * methods.
     */
    private Emitter.Listener tokenListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Gson gson = new Gson();
            // A reply that Gson turns into null is ignored, so the authorized flag keeps its
            // previous value.
            BaseResponse response = gson.fromJson(String.valueOf(args[0]), BaseResponse.class);
            if (response != null) {
                Log.i("TAG", "Socket tokenListener https://locations.example " + response.toString());
                // Must be set before the replays below, because both send methods emit only when
                // socketAuthorized is true; otherwise they would just store the position again and
                // re-request authorization.
                socketAuthorized = response.isSuccess();

                if (response.isSuccess()) {
                    // The replay still passes the indoor throttle: if the last indoor emit was,
                    // for example, 400 ms ago, the call clears the flag but emits nothing.
                    if (hasNotSendIndoorLocation) {
                        sendIndoorLocation(notSendX, notSendY, notSendZ, notSendVenueId);
                    }
                    // latitude and longitude hold the last GPS fix, whether it was sent or only
                    // stored, so this resends that value.
                    if (hasNotSendGpsLocation) {
                        sendGpsLocation(latitude, longitude);
                    }
                }
            }
        }
    };

    /**
     * Handles the server's reply to an emitted GPS position; only an ERROR_AUTH_ERROR failure has
     * an effect, and other failures are only logged.
     */
    private Emitter.Listener gpsCoordinatesListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                Gson gson = new Gson();
                BaseResponse response = gson.fromJson(String.valueOf(args[0]), BaseResponse.class);
                if (response != null) {
                    Log.i("TAG", "Socket https://locations.example gpsCoordinatesListener = " + response.toString());
                    if (!response.isSuccess()) {
                        if (BaseResponse.ERROR_AUTH_ERROR.equals(response.getError())) {
                            // Clearing the flag first is required, because authorize emits nothing
                            // while socketAuthorized is true.
                            socketAuthorized = false;
                            // Marks the last GPS fix for replay; it is still in latitude and
                            // longitude because sendGpsLocation stored it before emitting.
                            hasNotSendGpsLocation = true;
                            authorize(context);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the reply to an emitted indoor position in the same way as the GPS reply: an auth
     * error clears authorization, marks the stored indoor position for replay and asks for a new
     * token.
     */
    private Emitter.Listener sendIndoorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length != 0) {
                Gson gson = new Gson();
                BaseResponse response = gson.fromJson(String.valueOf(args[0]), BaseResponse.class);
                if (response != null) {
                    Log.i("TAG", "Socket https://locations.example sendIndoorListener = " + response.toString());
                    if (!response.isSuccess()) {
                        if (BaseResponse.ERROR_AUTH_ERROR.equals(response.getError())) {
                            socketAuthorized = false;
                            // The stored x, y, z and venue are the last ones emitted, because
                            // sendIndoorLocation saves them only after a successful emit.
                            hasNotSendIndoorLocation = true;
                            authorize(context);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reply to deleteChildThroughSocket; a failure is only logged, and nothing is retried or
     * changed locally.
     */
    private Emitter.Listener deletedChildListener = args -> {
        if (args.length != 0) {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(String.valueOf(args[0]), BaseResponse.class);
            if (response != null && !response.isSuccess()) Log.wtf("TAG", "ERROR DELETE CHILD ---> "+response.getError());
        }
    };

    /**
     * Receives a friend's indoor position, saves it to the friends table and publishes an
     * IndoorLocationFriendChangedEvent.
     */
    private Emitter.Listener indoorFriendListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length != 0) {
                Log.i("TAG", "Socket FRIEND indoor location " + args[0]);
                Gson gson = new Gson();
                ObjectIndoorResponse response = gson.fromJson(String.valueOf(args[0]), ObjectIndoorResponse.class);
                if (response != null) {

                    // The first indoor message, from a friend or a child, that arrives while no
                    // timer exists starts the stale-coordinate timer. Only the listener that
                    // starts it sends the change notification for its own table.
                    if (timerTask == null && timer == null){
                        startTimer();
                        context.getContentResolver().notifyChange(Contract.FriendsTable.contentUri,null);
                    }

                    // The timer check above runs even for a failed response, so a failure reply
                    // can still start the timer.
                    if (response.isSuccess() && response.getLocation() != null) {

                        ObjectIndoorLocation location = response.getLocation();
                        IndoorCoordinate coordinate = location.getIndoorCoordinate();
                        if (coordinate != null) {
                            FriendCoordinatesObject friendCoordinatesObject = new FriendCoordinatesObject();
                            // Ids and coordinates are stored as strings and parsed back with
                            // Integer.valueOf and Long.valueOf for the event, so the event carries
                            // the same values as the database row.
                            friendCoordinatesObject.setFriend_id(String.valueOf(location.getId()));
                            friendCoordinatesObject.setMall_id(String.valueOf(location.getVenueId()));
                            // The arrival time on this device is stored, not a server time; the
                            // timer later uses the stored times to find stale rows.
                            friendCoordinatesObject.setInMallTimeInMS(TimeUtil.currentTimeInMillSeconds());
                            friendCoordinatesObject.setX(String.valueOf(coordinate.getX()));
                            friendCoordinatesObject.setY(String.valueOf(coordinate.getY()));
                            friendCoordinatesObject.setZ(String.valueOf(coordinate.getZ()));

                            // The database is updated before the events are sent, so a subscriber
                            // that queries the table after an event sees the new row.
                            FriendDBSession.updateFriendCoordinates(context, friendCoordinatesObject);

                            final IndoorLocationFriendChangedEvent event = new IndoorLocationFriendChangedEvent(Integer.valueOf(friendCoordinatesObject.getFriend_id()),
                                    Long.valueOf(friendCoordinatesObject.getX()),
                                    Long.valueOf(friendCoordinatesObject.getY()),
                                    Long.valueOf(friendCoordinatesObject.getZ()),
                                    Long.valueOf(friendCoordinatesObject.getMall_id()));

                            // Each update goes to both buses, RxBusLocationEvents and BusProvider,
                            // so subscribers of either receive it.
                            RxBusLocationEvents.getInstance().send(event);

                            // The BusProvider instance depends on the calling thread: on the main
                            // thread the event is posted directly, and from any other thread it
                            // goes through the main-loop instance.
                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                BusProvider.getInstance().post(event);
                            } else {
                                BusProvider.getMainLoopInstance().post(event);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The child counterpart of indoorFriendListener: it saves to the child table through
     * ChildDBSession and publishes an IndoorLocationChildChangedEvent.
     */
    private Emitter.Listener indoorCoordinatesChildListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length != 0) {
                Log.i("TAG", "Socket child Indoor location " + args[0]);
                Gson gson = new Gson();
                ObjectIndoorResponse response = gson.fromJson(String.valueOf(args[0]), ObjectIndoorResponse.class);
                if (response != null) {

                    if (timerTask == null && timer == null){
                        startTimer();
                        // Notifies the child table only; if a friend message started the timer
                        // first, this notification is not sent.
                        context.getContentResolver().notifyChange(Contract.ChildTable.contentUri,null);
                    }

                    if (response.isSuccess() && response.getLocation() != null) {

                        ObjectIndoorLocation location = response.getLocation();
                        IndoorCoordinate coordinate = location.getIndoorCoordinate();
                        if (coordinate != null) {
                            ChildCoordinatesObject childCoordinatesObject = new ChildCoordinatesObject();
                            childCoordinatesObject.setChild_id(String.valueOf(location.getId()));
                            childCoordinatesObject.setMall_id(String.valueOf(location.getVenueId()));
                            // Stores the local time of arrival as updated_at;
                            // ChildDBSession.getChildByOldTime in the timer is then run against
                            // these stored times.
                            childCoordinatesObject.setUpdated_at(TimeUtil.currentTimeInMillSeconds());
                            childCoordinatesObject.setX(String.valueOf(coordinate.getX()));
                            childCoordinatesObject.setY(String.valueOf(coordinate.getY()));
                            childCoordinatesObject.setZ(String.valueOf(coordinate.getZ()));

                            ChildDBSession.updateChildCoordinates(context, childCoordinatesObject);

                            final IndoorLocationChildChangedEvent event = new IndoorLocationChildChangedEvent(Integer.valueOf(childCoordinatesObject.getChild_id()),
                                    Long.valueOf(childCoordinatesObject.getX()),
                                    Long.valueOf(childCoordinatesObject.getY()),
                                    Long.valueOf(childCoordinatesObject.getZ()),
                                    Long.valueOf(childCoordinatesObject.getMall_id()));

                            RxBusLocationEvents.getInstance().send(event);

                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                BusProvider.getInstance().post(event);
                            } else {
                                BusProvider.getMainLoopInstance().post(event);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives a child's GPS position, saves it with updateChildGPSCoordinates and publishes a
     * GpsChildLocationEventItem. Unlike the indoor listeners, it never starts the timer.
     */
    private Emitter.Listener coordinatesGpsChildListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length != 0) {
                Log.i("TAG", "Socket CHILD GPS LOCATION " + args[0]);
                Gson gson = new Gson();
                ObjectGpsResponse response = gson.fromJson(String.valueOf(args[0]), ObjectGpsResponse.class);
                if (response != null) {
                    if (response.isSuccess() && response.getGpsLocation() != null) {
                        ObjectGpsLocation location = response.getGpsLocation();
                        GpsCoordinate coordinate = location.getGpsCoordinate();
                        if (coordinate != null) {
                            EndPointCoordinatesObject childCoordinatesObject = new EndPointCoordinatesObject();
                            // The object id from the server becomes the pk used for the database
                            // update and the event.
                            childCoordinatesObject.setPk(location.getObjectId());
                            childCoordinatesObject.setLatitude(String.valueOf(coordinate.getLat()));
                            childCoordinatesObject.setLongitude(String.valueOf(coordinate.getLng()));

                            ChildDBSession.updateChildGPSCoordinates(context, childCoordinatesObject);

                            // Latitude and longitude travel as strings in
                            // EndPointCoordinatesObject, so they are parsed back into doubles to
                            // build the LatLng.
                            LatLng latLngObject = new LatLng(Double.parseDouble(childCoordinatesObject.getLatitude()), Double.parseDouble(childCoordinatesObject.getLongitude()));
                            final GpsChildLocationEventItem gpsChildLocationEventItem = new GpsChildLocationEventItem(childCoordinatesObject.getPk(), latLngObject);

                            RxBusLocationEvents.getInstance().send(gpsChildLocationEventItem);


                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                BusProvider.getInstance().post(gpsChildLocationEventItem);
                            } else {
                                BusProvider.getMainLoopInstance().post(gpsChildLocationEventItem);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Friend counterpart of coordinatesGpsChildListener; it writes through
     * FriendDBSession.updateGPSCoordinates and publishes a GpsFriendLocationEventItem.
     */
    private Emitter.Listener coordinatesGpsFriendListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length != 0) {
                Log.i("TAG", "Socket GET FRIEND GPS LOCATION " + args[0]);
                Gson gson = new Gson();
                ObjectGpsResponse response = gson.fromJson(String.valueOf(args[0]), ObjectGpsResponse.class);
                if (response != null) {
                    if (response.isSuccess() && response.getGpsLocation() != null) {
                        ObjectGpsLocation gpsLocation = response.getGpsLocation();
                        GpsCoordinate coordinate = gpsLocation.getGpsCoordinate();
                        if (coordinate != null) {
                            EndPointCoordinatesObject friendCoordinatesObject = new EndPointCoordinatesObject();
                            friendCoordinatesObject.setPk(gpsLocation.getObjectId());
                            friendCoordinatesObject.setLatitude(String.valueOf(coordinate.getLat()));
                            friendCoordinatesObject.setLongitude(String.valueOf(coordinate.getLng()));

                            FriendDBSession.updateGPSCoordinates(context, friendCoordinatesObject);

                            LatLng latLngObject = new LatLng(Double.parseDouble(friendCoordinatesObject.getLatitude()), Double.parseDouble(friendCoordinatesObject.getLongitude()));
                            final GpsFriendLocationEventItem gpsFriendLocationEventItem = new GpsFriendLocationEventItem(friendCoordinatesObject.getPk(), latLngObject);

                            RxBusLocationEvents.getInstance().send(gpsFriendLocationEventItem);


                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                BusProvider.getInstance().post(gpsFriendLocationEventItem);
                            } else {
                                BusProvider.getMainLoopInstance().post(gpsFriendLocationEventItem);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Only builds the socket and does not connect it; socketConnect must be called to register
     * listeners and open the connection.
     */
    public SocketManager(Context context) {
        try {
            String urlApp;
            // The literal is not empty, so this branch is always taken and "/v2" is always
            // appended to the host.
            if (!"v2".isEmpty()) {
                // The host comes from the system property capitalguide.socket.host, with a
                // built-in default when the property is unset.
                urlApp = System.getProperty("capitalguide.socket.host", "https://locations.example") + "/v2";
            } else {
                urlApp = System.getProperty("capitalguide.socket.host", "https://locations.example");
            }
            Log.i("TAG", "Try connect via sockets " + urlApp);
            IO.Options options = new IO.Options();
            locationSocket = IO.socket(urlApp, options);
        } catch (URISyntaxException e) {
            Log.i("TAG", "Connect via socket " + e.toString());
        }
        // Assigned even when socket creation fails; the listeners and authorize read this field.
        this.context = context;
    }

    /**
     * Registers listeners before connecting, so the "connect" event, which triggers authorization,
     * already has a handler.
     */
    public void socketConnect() {
        if (locationSocket != null) {
            subscribeOnSocketEvents();
            locationSocket.connect();
        }
    }

    /**
     * off() with no arguments removes every listener, so a later socketConnect registers them
     * again.
     */
    public void socketDisconnect() {
        if (locationSocket != null) {
            locationSocket.disconnect();
            locationSocket.off();
            // The timer is cancelled and both fields are set to null, so the next indoor message
            // after reconnecting starts a new timer.
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Clears the pending-replay flags along with authorization, so a later successful token reply
     * sends nothing stored. It does not disconnect or change socketConnected.
     */
    public void unAuthorized() {
        socketAuthorized = false;
        hasNotSendGpsLocation = false;
        hasNotSendIndoorLocation = false;
    }

    /**
     * Each emit event name from ParamsBuilder is paired with the listener that handles the
     * server's reply or push for that event.
     */
    private void subscribeOnSocketEvents() {
        if (locationSocket != null) {
            // Every new connection, including a reconnect, sends the token again; the replay of
            // pending positions happens in tokenListener once the reply arrives.
            locationSocket.on("connect", args -> {
                Log.i("TAG", "Socket connection event");
                socketConnected = true;
                authorize(context);
            });
            locationSocket.on("disconnect", args -> {
                Log.i("TAG", "Socket disconnect event");
                socketConnected = false;
                // The pending flags are left as they are, so positions stored before a drop are
                // replayed after the next successful authorization.
                socketAuthorized = false;
            });
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventToken), tokenListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventSendIndoor), sendIndoorListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventSendGps), gpsCoordinatesListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventListenFriendIndoor), indoorFriendListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventListenChildIndoor), indoorCoordinatesChildListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventDeleteChild), deletedChildListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventListenChildGps), coordinatesGpsChildListener);
            locationSocket.on(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventListenFriendGps), coordinatesGpsFriendListener);
        }
    }

    /**
     * Works only while authorized; otherwise the request is dropped without being stored or
     * retried, unlike positions.
     */
    public void deleteChildThroughSocket(int childId) {

        Log.d("TAG", "deleteChildThroughSocket ---> NOW");

        if (locationSocket != null && socketAuthorized){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("child_id",childId);
                Log.i("DELETING CHILD", "SEND REQUEST FOR DELETING CHILD "+jsonObject);
                locationSocket.emit(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventDeleteChild), jsonObject);
            } catch (JSONException e) {
                Log.e("TAG", "JSONException " + e.getMessage());
            }
        }
    }

    /**
     * Called on connect, on an auth-error reply, and by the send methods when connected but
     * unauthorized; the guard stops a repeat emit once authorized.
     */
    private void authorize(Context context) {
        Log.i("TAG", "Send socket auth request");
        if (locationSocket != null && !socketAuthorized) {
            // The token is read from PreferencesManager on every call, so a token changed after
            // login is used at the next authorization.
            locationSocket.emit(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventToken), PreferencesManager.getUserToken(context));
        }
    }

    /**
     * GPS sends are not throttled. The fix is always saved in latitude and longitude, either as
     * the last sent value or as a pending one.
     */
    public void sendGpsLocation(double lat, double lon) {
        if (locationSocket != null) {
            if (socketAuthorized) {
                hasNotSendGpsLocation = false;
                latitude = lat;
                longitude = lon;
                // A null result from ParamsBuilder skips the emit, but the pending flag is already
                // cleared and the fix saved.
                JSONObject jsonObject = ParamsBuilder.prepareSendGpsObject(lat, lon);
                if (jsonObject != null) {
                    Log.i("TAG", "Sockethttps://locations.example emit " + ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventSendGps) + " " + jsonObject.toString());
                    locationSocket.emit(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventSendGps), jsonObject);
                }
            } else {
                // When not yet connected, only the value is stored; the "connect" handler's
                // authorize and the token reply then send it.
                hasNotSendGpsLocation = true;
                latitude = lat;
                longitude = lon;
                if (socketConnected) authorize(context);
            }
        }
    }

    /**
     * Emits at most one indoor position per 1000 ms, and only when x and y are both non-zero; z
     * and the venue id may be zero.
     */
    public void sendIndoorLocation(long x, long y, long z, long vId) {
        if (locationSocket != null) {
            if (socketAuthorized) {
                // The pending flag is cleared before the throttle and coordinate checks, so a
                // position dropped by them is not replayed later.
                hasNotSendIndoorLocation = false;
                // Example: if the last emit was at 10000 ms and this call comes at 10800 ms, the
                // difference of 800 is not over 1000 and nothing is sent; a call at 11001 ms goes
                // out.
                if (TimeUtil.currentTimeInMillSeconds() - indoorLocationSendTime > 1000) {
                    // Positions with x or y equal to 0 are skipped and do not update the stored
                    // position or the send time.
                    if (x != 0 && y != 0) {
                        JSONObject jsonObject = ParamsBuilder.prepareSendIndoorObject(x, y, z, vId);
                        if (jsonObject != null) {
                            Log.i("TAG", "Sockethttps://locations.example emit " + ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventSendIndoor) + " " + jsonObject.toString());
                            locationSocket.emit(ParamsBuilder.eventName(ParamsBuilder.EmitEvent.EmitEventSendIndoor), jsonObject);
                            // Only a real emit resets the throttle window; skipped calls do not
                            // move it.
                            indoorLocationSendTime = TimeUtil.currentTimeInMillSeconds();
                            notSendVenueId = vId;
                            notSendX = x;
                            notSendY = y;
                            notSendZ = z;
                        }
                    }
                }
            } else {
                // While unauthorized, only the newest position is kept, because each call
                // overwrites the stored fields.
                hasNotSendIndoorLocation = true;
                notSendVenueId = vId;
                notSendX = x;
                notSendY = y;
                notSendZ = z;
                if (socketConnected)
                    authorize(context);
            }
        }
    }

    // Periodically marks friends and children with stale coordinates as having an undefined location.
    private void startTimer(){
        // Runs on the Timer's own background thread, so the main-looper checks inside run always
        // take the getMainLoopInstance branch.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // The stale friend and child ids are collected before
                // updateFriendWithOldCoordinates and updateChildWithOldCoordinates run.
                ArrayList<Integer> friendIds = new ArrayList<>();
                ArrayList<Integer> childIds = new ArrayList<>();

                // The selection of "old" rows is made inside FriendDBSession.getFriendByOldTime
                // and ChildDBSession.getChildByOldTime; each id found gets an undefined-location
                // event on both buses.
                friendIds.addAll(FriendDBSession.getFriendByOldTime(context));
                childIds.addAll(ChildDBSession.getChildByOldTime(context));

                if (friendIds.size() > 0){
                    for (Integer friendId : friendIds) {
                        final IndoorLocationFriendChangedEvent friendEvent = IndoorLocationFriendChangedEvent.createUndefinedLocationEvent(friendId);

                        RxBusLocationEvents.getInstance().send(friendEvent);

                        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                            BusProvider.getInstance().post(friendEvent);
                        } else {
                            BusProvider.getMainLoopInstance().post(friendEvent);
                        }
                    }
                }
                if (childIds.size() > 0){
                    for (Integer childId : childIds) {
                        IndoorLocationChildChangedEvent childEvent = IndoorLocationChildChangedEvent.createUndefinedLocationEvent(childId);

                        RxBusLocationEvents.getInstance().send(childEvent);

                        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                            BusProvider.getInstance().post(childEvent);
                        } else {
                            BusProvider.getMainLoopInstance().post(childEvent);
                        }
                    }
                }

                // The database updates and the content-URI notifications run on every tick, even
                // when no stale ids were found.
                FriendDBSession.updateFriendWithOldCoordinates(context);
                context.getContentResolver().notifyChange(Contract.FriendsTable.contentUri,null);

                ChildDBSession.updateChildWithOldCoordinates(context);
                context.getContentResolver().notifyChange(Contract.ChildTable.contentUri,null);
            }

        };
        // The first run comes after Constants.FIVE_MINUTES_MILLISECONDS and repeats every
        // Constants.TWO_AND_A_HALF_MINUTES_MILLISECONDS until socketDisconnect cancels the timer.
        timer.schedule(timerTask, Constants.FIVE_MINUTES_MILLISECONDS, Constants.TWO_AND_A_HALF_MINUTES_MILLISECONDS);
    }

}
