/*
 * Stand-in for the Google Maps web services the app calls with Retrofit
 * (/maps/api/geocode/json and /maps/api/directions/json). It answers from the given points:
 * directions is a straight walk/drive from origin to destination as an encoded polyline,
 * geocode names the area (seed.json "areas") that contains the point, or one made from the
 * coordinates when none does.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleServer {

    /** Points of the straight route are at most this far apart, in metres. */
    private static final double STEP_METRES = 50;
    private static final int MAX_POINTS = 200;

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public GoogleServer(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, true));
        server.createContext("/maps/api/directions/json", exchange -> answer(exchange, false));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange, boolean geocode) throws IOException {
        try {
            Request r = new Request(exchange);
            JsonObject body;
            if (geocode) {
                double[] p = latLng(r.param("latlng"));
                body = p == null ? status("INVALID_REQUEST", "results") : geocode(p[0], p[1]);
            } else {
                // Only "lat,lng" pairs are read here, and any other text gives NOT_FOUND, while
                // the real Directions API also takes addresses and place names.
                double[] from = latLng(r.param("origin"));
                double[] to = latLng(r.param("destination"));
                body = from == null || to == null ? status("NOT_FOUND", "routes") : directions(from, to);
            }
            byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** A reply with the given status and an empty list under listKey. */
    private static JsonObject status(String status, String listKey) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add(listKey, new JsonArray());
        return o;
    }

    /** "24.45,54.37" → {24.45, 54.37}, or null when it is not a pair of numbers. */
    static double[] latLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The area of the point: the seed area whose box holds it, else "Area <lat>,<lng>" rounded to degrees. */
    String areaName(double lat, double lng) {
        for (JsonElement e : store.seed.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (lat >= a.get("south").getAsDouble() && lat <= a.get("north").getAsDouble()
                    && lng >= a.get("west").getAsDouble() && lng <= a.get("east").getAsDouble()) {
                return a.get("name").getAsString();
            }
        }
        return String.format(Locale.US, "Area %d%s %d%s", Math.abs(Math.round(lat)), lat < 0 ? "S" : "N",
                Math.abs(Math.round(lng)), lng < 0 ? "W" : "E");
    }

    /**
     * Every parsed point gets one OK result with a single component and its own coordinates as the
     * location, so ZERO_RESULTS never comes back; the key parameter is never read, whereas the
     * real Geocoding API requires a key and usually returns several results with more components.
     */
    private JsonObject geocode(double lat, double lng) {
        String area = areaName(lat, lng);
        JsonObject component = new JsonObject();
        component.addProperty("long_name", area);
        component.addProperty("short_name", area);
        JsonArray types = new JsonArray();
        types.add("administrative_area_level_1");
        types.add("political");
        component.add("types", types);
        JsonArray components = new JsonArray();
        components.add(component);

        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);

        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", area);
        result.add("geometry", geometry);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject o = status("OK", "results");
        o.add("results", results);
        return o;
    }

    /** One route, one leg, one step whose polyline runs straight from origin to destination. */
    private static JsonObject directions(double[] from, double[] to) {
        double metres = metres(from[0], from[1], to[0], to[1]);
        // The route is a straight line cut into ceil(metres / 50) segments, capped at 199, and the
        // mode parameter is never read, whereas the real API follows roads or paths; the reply
        // also lacks the overview_polyline, distance and duration that real routes carry.
        int segments = (int) Math.max(1, Math.min(MAX_POINTS - 1, Math.ceil(metres / STEP_METRES)));
        double[][] points = new double[segments + 1][];
        for (int i = 0; i <= segments; i++) {
            double t = (double) i / segments;
            points[i] = new double[]{from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t};
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encodePolyline(points));
        JsonObject step = new JsonObject();
        step.add("polyline", polyline);
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject o = status("OK", "routes");
        o.add("routes", routes);
        return o;
    }

    /** Google's encoded polyline: deltas of lat/lng × 1e5, zig-zag, 5-bit chunks + 63. */
    static String encodePolyline(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
