/*
 * Stand-in for the live-location socket.io server ("locations", namespace /v2) that the app's
 * websockets/SocketManager talks to, on netty-socketio. A socket authorises with the "token"
 * event: a REST token (shared Store) makes it a user's socket, a child's code makes it that
 * child's tracker. Users' gps_coordinates / indoor_coordinates go to their friends as
 * friend_gps_location / friend_indoor_location (when the user shares the location); a child's go
 * to its parent as child_gps_location / child_indoor_location; child_delete removes a child.
 */
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SocketServer {

    static final String NAMESPACE = "/v2";
    static final String AUTH_ERROR = "AUTH_ERROR";

    /** Who a socket speaks for: a user, or a child's tracker. */
    private static class Session {
        final long id;
        final boolean child;

        Session(long id, boolean child) {
            this.id = id;
            this.child = child;
        }
    }

    private final Store store;
    private final int port;
    private final SocketIOServer server;
    private final SocketIONamespace namespace;
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public SocketServer(Store store, int port) throws IOException {
        this.store = store;
        this.port = port == 0 ? freePort() : port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(this.port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        namespace = server.addNamespace(NAMESPACE);
        namespace.addDisconnectListener(client -> sessions.remove(client.getSessionId()));
        namespace.addEventListener("token", String.class, (client, token, ack) -> authorize(client, token));
        namespace.addEventListener("gps_coordinates", Map.class, (client, data, ack) -> gps(client, data));
        namespace.addEventListener("indoor_coordinates", Map.class, (client, data, ack) -> indoor(client, data));
        namespace.addEventListener("child_delete", Map.class, (client, data, ack) -> childDelete(client, data));
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** Scheme, host and port; the client adds the namespace, e.g. http://127.0.0.1:9092/v2 */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    private static Map<String, Object> status(String error) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("status", error == null ? "success" : "errors");
        if (error != null) {
            o.put("error", error);
        }
        return o;
    }

    private static double number(Map<?, ?> data, String key, double fallback) {
        Object v = data == null ? null : data.get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return v == null ? fallback : Request.toDouble(v.toString(), fallback);
    }

    private void authorize(SocketIOClient client, String token) {
        Store.User user = store.userForToken(token);
        Store.Child child = user == null && token != null ? store.childByCode(token) : null;
        if (user != null) {
            sessions.put(client.getSessionId(), new Session(user.id, false));
        } else if (child != null) {
            sessions.put(client.getSessionId(), new Session(child.id, true));
        } else {
            sessions.remove(client.getSessionId());
        }
        client.sendEvent("token", status(user != null || child != null ? null : AUTH_ERROR));
    }

    private void gps(SocketIOClient client, Map<?, ?> data) {
        Session session = sessions.get(client.getSessionId());
        if (session == null) {
            client.sendEvent("gps_coordinates", status(AUTH_ERROR));
            return;
        }
        double lat = number(data, "lat", -200);
        double lng = number(data, "lng", -200);
        client.sendEvent("gps_coordinates", status(null));
        if (session.child) {
            Store.Child child = store.child(session.id);
            if (child != null) {
                store.setChildGps(child, lat, lng);
                sendToUser(child.userId, "child_gps_location", gpsPayload(child.id, lat, lng));
            }
        } else {
            Store.User user = store.user(session.id);
            store.setGpsLocation(user, lat, lng);
            if (user.locationAccess == 1) {
                Map<String, Object> payload = gpsPayload(user.id, lat, lng);
                for (long friendId : store.friendIdsOf(user.id)) {
                    sendToUser(friendId, "friend_gps_location", payload);
                }
            }
        }
    }

    private void indoor(SocketIOClient client, Map<?, ?> data) {
        Session session = sessions.get(client.getSessionId());
        if (session == null) {
            client.sendEvent("indoor_coordinates", status(AUTH_ERROR));
            return;
        }
        long x = (long) number(data, "x", -1);
        long y = (long) number(data, "y", -1);
        long z = (long) number(data, "z", -9999);
        long inMall = (long) number(data, "in_mall", -1);
        client.sendEvent("indoor_coordinates", status(null));
        if (session.child) {
            Store.Child child = store.child(session.id);
            if (child != null) {
                store.setChildIndoor(child, x, y, z, inMall);
                sendToUser(child.userId, "child_indoor_location", indoorPayload(child.id, inMall, x, y, z));
            }
        } else {
            Store.User user = store.user(session.id);
            store.setIndoorLocation(user, x, y, z, inMall);
            if (user.locationAccess == 1) {
                Map<String, Object> payload = indoorPayload(user.id, inMall, x, y, z);
                for (long friendId : store.friendIdsOf(user.id)) {
                    sendToUser(friendId, "friend_indoor_location", payload);
                }
            }
        }
    }

    private void childDelete(SocketIOClient client, Map<?, ?> data) {
        Session session = sessions.get(client.getSessionId());
        if (session == null || session.child) {
            client.sendEvent("child_delete", status(AUTH_ERROR));
            return;
        }
        Store.Child child = store.child((long) number(data, "child_id", -1));
        if (child == null || child.userId != session.id) {
            client.sendEvent("child_delete", status("NOT_FOUND"));
            return;
        }
        store.removeChild(child);
        client.sendEvent("child_delete", status(null));
    }

    /** ObjectGpsResponse: {status, gps_location: {object_id, gps_coordinate: {lat, lng}}} */
    private static Map<String, Object> gpsPayload(long objectId, double lat, double lng) {
        Map<String, Object> coordinate = new LinkedHashMap<>();
        coordinate.put("lat", lat);
        coordinate.put("lng", lng);
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("object_id", objectId);
        location.put("gps_coordinate", coordinate);
        Map<String, Object> o = status(null);
        o.put("gps_location", location);
        return o;
    }

    /** ObjectIndoorResponse: {status, location: {id, venue_id, indoor_coordinate: {x, y, z}}} */
    private static Map<String, Object> indoorPayload(long id, long venueId, long x, long y, long z) {
        Map<String, Object> coordinate = new LinkedHashMap<>();
        coordinate.put("x", x);
        coordinate.put("y", y);
        coordinate.put("z", z);
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("id", id);
        location.put("venue_id", venueId);
        location.put("indoor_coordinate", coordinate);
        Map<String, Object> o = status(null);
        o.put("location", location);
        return o;
    }

    /** Sends the event to every authorised socket of the user. */
    private void sendToUser(long userId, String event, Map<String, Object> payload) {
        List<UUID> targets = new ArrayList<>();
        for (Map.Entry<UUID, Session> e : sessions.entrySet()) {
            if (!e.getValue().child && e.getValue().id == userId) {
                targets.add(e.getKey());
            }
        }
        for (UUID id : targets) {
            SocketIOClient client = namespace.getClient(id);
            if (client != null) {
                client.sendEvent(event, payload);
            }
        }
    }
}
