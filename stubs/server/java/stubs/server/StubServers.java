/*
 * Stand-in servers for the mall-guide app, all on 127.0.0.1: the REST backend (RestServer), the
 * live-location socket.io server (SocketServer), the Google Maps web services (GoogleServer) and
 * the com.norlavik account/licence backend (NorlavikServer), sharing one in-memory Store.
 *
 * Run:  java -cp <classes>:stubs/server/resources:<test class path> stubs.server.StubServers
 *            [restPort socketPort googlePort norlavikPort]   (0 or nothing = a free port)
 * Tests: StubServers servers = StubServers.start(); ... servers.store() ...; servers.stop();
 */
package stubs.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServers {

    /** System properties the app reads its hosts from (each defaults to the app's literal). */
    public static final String PROPERTY_REST_HOST = "capitalguide.api.host";
    public static final String PROPERTY_SOCKET_HOST = "capitalguide.socket.host";
    public static final String PROPERTY_GOOGLE_HOST = "capitalguide.google.host";

    private final Store store;
    private final RestServer rest;
    private final SocketServer socket;
    private final GoogleServer google;
    private final NorlavikServer norlavik;

    private StubServers(Store store, int restPort, int socketPort, int googlePort, int norlavikPort) throws IOException {
        this.store = store;
        // The HTTP servers hold their ports from construction on; if a later one fails (e.g. a
        // port in use), the ones made so far are released before the error goes on.
        RestServer r = null;
        GoogleServer g = null;
        NorlavikServer n = null;
        try {
            r = new RestServer(store, restPort);
            g = new GoogleServer(store, googlePort);
            n = new NorlavikServer(store, norlavikPort);
            socket = new SocketServer(store, socketPort);
            socket.start();
        } catch (IOException | RuntimeException e) {
            if (r != null) {
                r.stop();
            }
            if (g != null) {
                g.stop();
            }
            if (n != null) {
                n.stop();
            }
            throw e;
        }
        rest = r;
        google = g;
        norlavik = n;
        rest.start();
        google.start();
        norlavik.start();
    }

    /** Starts all four on free ports with a fresh store from seed.json. */
    public static StubServers start() throws IOException {
        return start(0, 0, 0, 0);
    }

    public static StubServers start(int restPort, int socketPort, int googlePort, int norlavikPort) throws IOException {
        return new StubServers(new Store(), restPort, socketPort, googlePort, norlavikPort);
    }

    /** REST host, e.g. http://127.0.0.1:8080 (the API is under /api/v3/). */
    public String restUrl() {
        return rest.url();
    }

    /** socket.io host, e.g. http://127.0.0.1:9092 (the app connects to namespace /v2). */
    public String socketUrl() {
        return socket.url();
    }

    /** Google web services host, e.g. http://127.0.0.1:8081. */
    public String googleUrl() {
        return google.url();
    }

    /** norlavik base URL for its "server_url" debug setting, e.g. http://127.0.0.1:8083/ */
    public String norlavikUrl() {
        return norlavik.url();
    }

    public Store store() {
        return store;
    }

    /** Property name → URL for the app's host settings. */
    public Map<String, String> systemProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put(PROPERTY_REST_HOST, restUrl());
        properties.put(PROPERTY_SOCKET_HOST, socketUrl());
        properties.put(PROPERTY_GOOGLE_HOST, googleUrl());
        return properties;
    }

    public void stop() {
        rest.stop();
        socket.stop();
        google.stop();
        norlavik.stop();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int[] ports = new int[4];
        for (int i = 0; i < args.length && i < 4; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        StubServers servers = start(ports[0], ports[1], ports[2], ports[3]);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("rest     " + servers.restUrl() + RestServer.API + "/");
        System.out.println("socket   " + servers.socketUrl() + SocketServer.NAMESPACE);
        System.out.println("google   " + servers.googleUrl());
        System.out.println("norlavik " + servers.norlavikUrl() + NorlavikServer.REST_PATH.substring(1));
        for (Map.Entry<String, String> p : servers.systemProperties().entrySet()) {
            System.out.println("-D" + p.getKey() + "=" + p.getValue());
        }
    }
}
