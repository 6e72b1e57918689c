/*
 * Stand-in for the mall-guide REST backend ("guide-server", base path /api/v3) that the app's
 * api/ApiService calls: accounts and tokens, users, profile sync, friends and friend requests,
 * cars, children, malls and their per-venue sync, beacons, themes, subscriptions, search, indoor
 * routes, invites, the app version, uploaded photos and venue images. It answers from seed.json
 * and the in-memory Store; JSON keys follow the app's api/model classes.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RestServer {

    static final String API = "/api/v3";
    private static final int PAGE_SIZE = 20;

    /** Ends a request with an HTTP status and a JSON body. */
    static class Fail extends Exception {
        final int status;
        final JsonElement body;

        Fail(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Request r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    /** A reply that is not JSON (images, uploads). */
    private static class Bytes {
        final String contentType;
        final byte[] bytes;

        Bytes(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A JSON reply with extra headers. */
    private static class WithHeaders {
        final JsonElement body;
        final Map<String, List<String>> headers;

        WithHeaders(JsonElement body, Map<String, List<String>> headers) {
            this.body = body;
            this.headers = headers;
        }
    }

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    private final Map<Long, PathFinder> pathFinders = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public RestServer(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        addRoutes();
    }

    public void start() {
        server.start();
        store.setPublicBase(url());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:8080; the API is under /api/v3. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void addRoutes() {
        route("GET", API + "/version/android", this::version);
        route("GET", API + "/auth/logout", this::logout);
        route("POST", API + "/auth/guest", this::guest);
        route("POST", API + "/auth/login", this::login);
        route("POST", API + "/auth/register", this::register);
        route("POST", API + "/auth/password-recover", this::passwordRecover);
        route("POST", API + "/auth/recover-code", this::recoverCode);
        route("POST", API + "/users/user-search", this::userSearch);
        route("POST", API + "/users/profile", this::profileSync);
        route("POST", API + "/users/(\\d+)/photo", this::userPhoto);
        route("POST", API + "/users/(\\d+)/device", this::userDevice);
        route("POST", API + "/users/(\\d+)", this::userUpdate);
        route("GET", API + "/users/(\\d+)", this::userGet);
        route("POST", API + "/friend-requests", this::friendRequestSend);
        route("POST", API + "/friend-requests/count", this::friendRequestCount);
        route("GET", API + "/friend-requests/from-me", r -> friendRequestPage(r, false));
        route("GET", API + "/friend-requests/to-me", r -> friendRequestPage(r, true));
        route("POST", API + "/friend-requests/approve", this::friendRequestApprove);
        route("DELETE", API + "/friend-requests/(\\d+)", this::friendRequestDelete);
        route("POST", API + "/friends/user-delete", this::friendDelete);
        route("POST", API + "/cars", this::carCreate);
        route("POST", API + "/cars/(\\d+)/update", this::carUpdate);
        route("DELETE", API + "/cars/(\\d+)", this::carDelete);
        route("POST", API + "/child/create-child", this::childCreate);
        route("POST", API + "/child/update-child", this::childUpdate);
        route("DELETE", API + "/children/(\\d+)", this::childDelete);
        route("POST", API + "/malls/sync", this::mallsSync);
        route("POST", API + "/malls/nearest", this::mallsNearest);
        route("POST", API + "/malls/(\\d+)/sync", this::mallSync);
        route("POST", API + "/malls/(\\d+)/types-categories", this::mallTypesCategories);
        route("GET", API + "/malls/(\\d+)", this::mallGet);
        route("POST", API + "/beacons/sync", this::beaconsSync);
        route("POST", API + "/themes/sync", this::themesSync);
        route("POST", API + "/subscriptions/sync", this::subscriptionsSync);
        route("POST", API + "/shops/search-access", this::shopSearch);
        route("POST", API + "/products/search-access", this::productSearch);
        route("GET", API + "/path/search-pixels", this::pathSearch);
        route("GET", API + "/path/to-entry", this::pathToEntry);
        route("GET", API + "/path/nearest-exit", this::pathToNearestExit);
        route("GET", API + "/path/from-nearest-exit", this::pathFromNearestExit);
        route("POST", API + "/invite/approve", this::inviteApprove);
        route("GET", "/images/(.+)\\.png", this::image);
        route("GET", "/uploads/([0-9a-f]+)", this::uploaded);
    }

    // ================================================================ dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Route found = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(request.path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method.equals(request.method)) {
                        found = route;
                        request.match = m;
                        break;
                    }
                }
            }
            if (store.apiVersionRetired && request.path.startsWith(API)) {
                send(exchange, 426, error("UPGRADE_REQUIRED"), null);
                return;
            }
            if (found == null) {
                send(exchange, pathKnown ? 405 : 404, error(pathKnown ? "STATUS_FAILED" : "NOT_FOUND"), null);
                return;
            }
            Object result = found.handler.handle(request);
            if (result instanceof Bytes) {
                Bytes bytes = (Bytes) result;
                exchange.getResponseHeaders().set("Content-Type", bytes.contentType);
                exchange.sendResponseHeaders(200, bytes.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes.bytes);
                }
            } else if (result instanceof WithHeaders) {
                send(exchange, 200, ((WithHeaders) result).body, ((WithHeaders) result).headers);
            } else {
                send(exchange, 200, (JsonElement) result, null);
            }
        } catch (Fail fail) {
            send(exchange, fail.status, fail.body, null);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, error("SERVER_ERROR"), null);
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, JsonElement body, Map<String, List<String>> headers)
            throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (headers != null) {
            // putAll keeps the names as given (set() would turn "X-Pagination-Page-Count" into
            // "X-pagination-page-count", and the app compares the name case-sensitively).
            exchange.getResponseHeaders().putAll(headers);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ================================================================ helpers

    static JsonObject error(String code) {
        JsonObject errors = new JsonObject();
        if (code != null) {
            errors.addProperty("error", code);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "errors");
        body.add("errors", errors);
        return body;
    }

    /** 422 with the given error code, the status the app reads error bodies from. */
    static Fail invalid(String code) {
        return new Fail(422, error(code));
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    /** The user of the request's token (query "token" or body field "token"), else 401. */
    private Store.User auth(Request r) throws Fail {
        Store.User user = store.userForToken(r.param("token"));
        if (user == null) {
            JsonObject body = error(null);
            body.addProperty("message", "Unauthorized");
            throw new Fail(401, body);
        }
        return user;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long since(Request r) {
        return Request.toLong(r.param("since"), 0);
    }

    private static JsonObject section(JsonArray delete, JsonArray update) {
        JsonObject o = new JsonObject();
        o.add("delete", delete);
        o.add("update", update);
        o.addProperty("timestamp", Store.now());
        return o;
    }

    private static JsonArray ids(Map<Long, Long> removedAt, long since) {
        JsonArray result = new JsonArray();
        for (Map.Entry<Long, Long> e : removedAt.entrySet()) {
            if (e.getValue() >= since) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static WithHeaders paged(JsonArray all, int page) {
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) {
            slice.add(all.get(i));
        }
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("X-Pagination-Page-Count", Collections.singletonList(String.valueOf(pages)));
        return new WithHeaders(slice, headers);
    }

    /** Keeps uploaded "photo" / "photo_landscape" parts; WRONG_TYPE unless JPEG, PNG or GIF. */
    private String[] photos(Request r) throws Fail {
        String[] urls = new String[2];
        String[] names = {"photo", "photo_landscape"};
        for (int i = 0; i < 2; i++) {
            Request.Part part = r.files.get(names[i]);
            if (part == null) {
                continue;
            }
            String type = imageType(part.bytes);
            if (type == null) {
                throw invalid("WRONG_TYPE");
            }
            urls[i] = store.saveUpload(type, part.bytes);
        }
        return urls;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return null;
    }

    private static String apiDate(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    // ================================================================ JSON of the store objects

    /** UserResponse / SignResponse fields. */
    private JsonObject userJson(Store.User u) {
        JsonObject o = success();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("name", (nz(u.firstName) + " " + nz(u.lastName)).trim());
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone_code", u.phoneCode);
        o.addProperty("phone_value", u.phoneValue);
        o.addProperty("photo_url", u.photoUrl);
        o.addProperty("photo_landscape_url", u.photoLandscapeUrl);
        o.addProperty("location_access", u.locationAccess);
        o.addProperty("voice_nav", u.voiceNav);
        o.addProperty("profile_visible", u.profileVisible);
        o.addProperty("send_push", u.sendPush);
        o.addProperty("accept_ads", u.acceptAds);
        return o;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** FriendObject: a friend's profile and, if the friend shares it, the last position. */
    private JsonObject friendJson(Store.User u) {
        boolean shares = u.locationAccess == 1;
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone_code", u.phoneCode);
        o.addProperty("phone_value", u.phoneValue);
        o.addProperty("photo_url", u.photoUrl);
        o.addProperty("photo_landscape_url", u.photoLandscapeUrl);
        o.addProperty("in_mall", String.valueOf(shares ? u.inMall : -1));
        o.addProperty("x", String.valueOf(shares ? u.x : -1));
        o.addProperty("y", String.valueOf(shares ? u.y : -1));
        o.addProperty("z", String.valueOf(shares ? u.z : -9999));
        o.addProperty("gps_latitude", String.valueOf(shares ? u.gpsLat : -200.0));
        o.addProperty("gps_longitude", String.valueOf(shares ? u.gpsLng : -200.0));
        o.addProperty("location_access", u.locationAccess);
        o.addProperty("profile_visible", u.profileVisible);
        return o;
    }

    private JsonObject carJson(Store.Car c) {
        JsonObject o = success();
        o.addProperty("id", c.id);
        o.addProperty("user_id", String.valueOf(c.userId));
        o.addProperty("name", c.name);
        o.addProperty("number", c.number);
        o.addProperty("description", c.description);
        o.addProperty("photo_url", c.photoUrl);
        o.addProperty("photo_landscape_url", c.photoLandscapeUrl);
        o.addProperty("in_mall", c.inMall);
        o.addProperty("leave_here", c.leaveHere);
        o.addProperty("gps_latitude", c.gpsLat);
        o.addProperty("gps_longitude", c.gpsLng);
        o.addProperty("x", c.x);
        o.addProperty("y", c.y);
        o.addProperty("z", c.z);
        return o;
    }

    private JsonObject childJson(Store.Child c) {
        JsonObject o = success();
        o.addProperty("id", String.valueOf(c.id));
        o.addProperty("name", c.name);
        o.addProperty("code", c.code);
        o.addProperty("photo_url", c.photoUrl);
        o.addProperty("photo_landscape_url", c.photoLandscapeUrl);
        o.addProperty("in_mall", String.valueOf(c.inMall));
        if (c.inMallTimeMs > 0) {
            o.addProperty("in_mall_time", apiDate(c.inMallTimeMs));
        }
        o.addProperty("gps_latitude", String.valueOf(c.gpsLat));
        o.addProperty("gps_longitude", String.valueOf(c.gpsLng));
        o.addProperty("x", String.valueOf(c.x));
        o.addProperty("y", String.valueOf(c.y));
        o.addProperty("z", String.valueOf(c.z));
        return o;
    }

    private JsonObject requestJson(long id, Store.User from, Store.User to) {
        JsonObject o = success();
        o.addProperty("id", String.valueOf(id));
        o.add("from_user", userJson(from));
        o.add("to_user", userJson(to));
        return o;
    }

    // ================================================================ version, accounts

    private Object version(Request r) {
        JsonObject o = success();
        JsonObject v = store.seed.getAsJsonObject("app_version");
        o.add("version", v.get("version"));
        o.add("platform", v.get("platform"));
        return o;
    }

    private Object logout(Request r) throws Fail {
        auth(r);
        store.revokeToken(r.param("token"));
        return success();
    }

    /** Reuses the guest of the given id when it is one, else makes a new guest. */
    private Object guest(Request r) {
        long id = Request.toLong(r.param("id"), 0);
        Store.User u = store.user(id);
        if (u == null || !u.guest) {
            u = store.newUser(true);
        }
        JsonObject o = success();
        o.addProperty("id", u.id);
        o.addProperty("token", store.issueToken(u.id));
        return o;
    }

    private Object login(Request r) throws Fail {
        String email = r.param("email");
        Store.User u = !empty(email) ? store.userByEmail(email.trim())
                : store.userByPhone(r.param("phone_code"), r.param("phone_value"));
        if (u == null || u.guest || u.password == null || !u.password.equals(r.param("password"))) {
            throw invalid("AUTH_FAILED");
        }
        JsonObject o = userJson(u);
        o.addProperty("token", store.issueToken(u.id));
        return o;
    }

    /** Registers a user; a guest id in "id" turns that guest into the new user. */
    private Object register(Request r) throws Fail {
        String email = r.param("email");
        String phoneCode = r.param("phone_code");
        String phoneValue = r.param("phone_value");
        if (empty(r.param("first_name"))) {
            throw invalid("FIRST_NAME REQUIRED");
        }
        if (empty(r.param("last_name"))) {
            throw invalid("LAST_NAME REQUIRED");
        }
        if (empty(email) && empty(phoneValue)) {
            throw invalid("EMAIL_REQUIRED");
        }
        Store.User guest = store.user(Request.toLong(r.param("id"), 0));
        if (guest != null && !guest.guest) {
            guest = null;
        }
        synchronized (store) {
            checkContact(null, email, phoneCode, phoneValue);
            String[] photos = photos(r);
            Store.User u = guest != null ? guest : store.newUser(false);
            u.guest = false;
            u.firstName = r.param("first_name").trim();
            u.lastName = r.param("last_name").trim();
            u.email = empty(email) ? null : email.trim();
            u.phoneCode = empty(phoneValue) ? null : phoneCode;
            u.phoneValue = empty(phoneValue) ? null : phoneValue.trim();
            u.password = r.param("password");
            setPhotos(u, photos);
            store.touch(u);
            JsonObject o = userJson(u);
            o.addProperty("token", store.issueToken(u.id));
            return o;
        }
    }

    /** Format and uniqueness of an e-mail and a phone about to be given to user self. */
    private void checkContact(Store.User self, String email, String phoneCode, String phoneValue) throws Fail {
        if (!empty(email)) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+")) {
                throw invalid("EMAIL_FORMAT");
            }
            Store.User other = store.userByEmail(email.trim());
            if (other != null && other != self) {
                throw invalid("EMAIL_UNIQUE");
            }
        }
        if (!empty(phoneValue)) {
            if (!phoneValue.trim().matches("\\d{4,15}") || (phoneCode != null && !phoneCode.matches("\\+?\\d{0,4}"))) {
                throw invalid("PHONE_INVALID");
            }
            Store.User other = store.userByPhone(phoneCode, phoneValue.trim());
            if (other != null && other != self) {
                throw invalid("PHONE_UNIQUE");
            }
        }
    }

    private static void setPhotos(Store.User u, String[] photos) {
        if (photos[0] != null) {
            u.photoUrl = photos[0];
        }
        if (photos[1] != null) {
            u.photoLandscapeUrl = photos[1];
        }
    }

    private Store.User userByContact(Request r) throws Fail {
        String email = r.param("email");
        if (!empty(email)) {
            Store.User u = store.userByEmail(email.trim());
            if (u == null || u.guest) {
                throw invalid("EMAIL_NOT_FOUND");
            }
            return u;
        }
        if (!empty(r.param("phone_value"))) {
            Store.User u = store.userByPhone(r.param("phone_code"), r.param("phone_value").trim());
            if (u == null || u.guest) {
                throw invalid("PHONE_NOT_FOUND");
            }
            return u;
        }
        throw invalid("NO_DATA");
    }

    /** Makes a recovery code; there is no mail or SMS here, so it is printed (and kept in the store). */
    private Object passwordRecover(Request r) throws Fail {
        Store.User u = userByContact(r);
        String code = store.newRecoverCode(u);
        System.out.println("[stub-rest] recovery code for user " + u.id + ": " + code);
        return success();
    }

    private Object recoverCode(Request r) throws Fail {
        Store.User u = userByContact(r);
        synchronized (store) {
            if (u.recoverCode == null || !u.recoverCode.equals(nz(r.param("code")).trim())) {
                throw invalid("WRONG_CODE");
            }
            if (empty(r.param("password"))) {
                throw invalid("NO_DATA");
            }
            u.password = r.param("password");
            u.recoverCode = null;
            store.touch(u);
        }
        return success();
    }

    // ================================================================ users

    private Store.User self(Request r) throws Fail {
        Store.User u = auth(r);
        if (u.id != Long.parseLong(r.group(1))) {
            throw new Fail(403, error("STATUS_FAILED"));
        }
        return u;
    }

    private Object userGet(Request r) throws Fail {
        Store.User me = auth(r);
        Store.User u = store.user(Long.parseLong(r.group(1)));
        if (u == null) {
            throw new Fail(404, error("NOT_FOUND"));
        }
        JsonObject o = userJson(u);
        if (u == me) {
            // the own profile carries the session token, which the app stores again
            o.addProperty("token", r.param("token"));
        }
        return o;
    }

    /** Profile edit, settings switches and password change (password needs current_password). */
    private Object userUpdate(Request r) throws Fail {
        Store.User u = self(r);
        synchronized (store) {
            if (!empty(r.param("password"))) {
                if (u.password != null && !u.password.equals(r.param("current_password"))) {
                    throw invalid("WRONG_CURRENT_PASSWORD");
                }
            }
            checkContact(u, r.param("email"), r.param("phone_code"), r.param("phone_value"));
            String[] photos = photos(r);
            if (!empty(r.param("password"))) {
                u.password = r.param("password");
            }
            if (!empty(r.param("email"))) {
                u.email = r.param("email").trim();
            }
            if (r.param("phone_value") != null) {
                u.phoneValue = empty(r.param("phone_value")) ? null : r.param("phone_value").trim();
                u.phoneCode = u.phoneValue == null ? null : r.param("phone_code");
            }
            if (!empty(r.param("first_name"))) {
                u.firstName = r.param("first_name").trim();
            }
            if (!empty(r.param("last_name"))) {
                u.lastName = r.param("last_name").trim();
            }
            u.locationAccess = (int) Request.toLong(r.param("location_access"), u.locationAccess);
            u.profileVisible = (int) Request.toLong(r.param("profile_visible"), u.profileVisible);
            u.voiceNav = (int) Request.toLong(r.param("voice_nav"), u.voiceNav);
            u.sendPush = (int) Request.toLong(r.param("send_push"), u.sendPush);
            u.acceptAds = (int) Request.toLong(r.param("accept_ads"), u.acceptAds);
            setPhotos(u, photos);
            store.touch(u);
            JsonObject o = userJson(u);
            o.addProperty("token", r.param("token"));
            return o;
        }
    }

    private Object userPhoto(Request r) throws Fail {
        Store.User u = self(r);
        String[] photos = photos(r);
        synchronized (store) {
            setPhotos(u, photos);
            store.touch(u);
        }
        JsonObject o = userJson(u);
        o.addProperty("token", r.param("token"));
        return o;
    }

    private Object userDevice(Request r) throws Fail {
        Store.User u = self(r);
        synchronized (store) {
            u.deviceToken = r.param("device_token");
            u.deviceService = r.param("device_service");
        }
        return success();
    }

    /** Registered users whose name or e-mail contains the text, ordered by "sort", 20 a page. */
    private Object userSearch(Request r) throws Fail {
        auth(r);
        String text = nz(r.param("search")).trim().toLowerCase(Locale.US);
        String sort = nz(r.param("sort"));
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : store.users()) {
            String haystack = (nz(u.firstName) + " " + nz(u.lastName) + " " + nz(u.email)).toLowerCase(Locale.US);
            if (!u.guest && haystack.contains(text)) {
                found.add(u);
            }
        }
        Collections.sort(found, userOrder(sort));
        JsonArray all = new JsonArray();
        for (Store.User u : found) {
            all.add(userJson(u));
        }
        return paged(all, (int) Math.max(1, Request.toLong(r.param("page"), 1)));
    }

    private static Comparator<Store.User> userOrder(String sort) {
        return (a, b) -> {
            String x = "last_name".equals(sort) ? nz(a.lastName) : "email".equals(sort) ? nz(a.email) : nz(a.firstName);
            String y = "last_name".equals(sort) ? nz(b.lastName) : "email".equals(sort) ? nz(b.email) : nz(b.firstName);
            int c = x.compareToIgnoreCase(y);
            return c != 0 ? c : Long.compare(a.id, b.id);
        };
    }

    /** Friends, cars and children changed or removed since the given time. */
    private Object profileSync(Request r) throws Fail {
        Store.User u = auth(r);
        long since = since(r);
        JsonObject o = success();
        synchronized (store) {
            JsonArray friends = new JsonArray();
            for (Store.Friendship f : store.friendshipsOf(u.id)) {
                Store.User friend = store.user(f.other(u.id));
                if (Math.max(f.updatedAt, friend.updatedAt) >= since) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", f.id);
                    item.add("friend", friendJson(friend));
                    friends.add(item);
                }
            }
            JsonArray cars = new JsonArray();
            for (Store.Car c : store.carsOf(u.id)) {
                if (c.updatedAt >= since) {
                    cars.add(carJson(c));
                }
            }
            JsonArray children = new JsonArray();
            for (Store.Child c : store.childrenOf(u.id)) {
                if (c.updatedAt >= since) {
                    children.add(childJson(c));
                }
            }
            o.add("friends", section(ids(store.deletedFriendsOf(u.id), since), friends));
            o.add("cars", section(ids(store.deletedCarsOf(u.id), since), cars));
            o.add("children", section(ids(store.deletedChildrenOf(u.id), since), children));
        }
        o.addProperty("timestamp", Store.now());
        return o;
    }

    // ================================================================ friends

    private Object friendRequestSend(Request r) throws Fail {
        Store.User u = auth(r);
        Store.User to = store.user(Request.toLong(r.param("to_user_id"), -1));
        if (to == null || to.guest) {
            throw new Fail(404, error("NOT_FOUND"));
        }
        synchronized (store) {
            if (to.id == u.id) {
                throw invalid("STATUS_FAILED");
            }
            if (store.friendship(u.id, to.id) != null) {
                throw invalid("ALREADY_FRIENDS");
            }
            if (store.requestBetween(u.id, to.id) != null) {
                throw invalid("REQUEST_ALREADY_SENT");
            }
            store.addRequest(u.id, to.id);
        }
        return success();
    }

    private Object friendRequestCount(Request r) throws Fail {
        Store.User u = auth(r);
        JsonObject o = success();
        o.addProperty("count", store.requestsTo(u.id).size());
        return o;
    }

    private Object friendRequestPage(Request r, boolean toMe) throws Fail {
        Store.User u = auth(r);
        String sort = nz(r.param("sort"));
        List<Store.FriendRequest> list = toMe ? store.requestsTo(u.id) : store.requestsFrom(u.id);
        Comparator<Store.User> order = userOrder(sort);
        Collections.sort(list, (a, b) -> order.compare(store.user(toMe ? a.fromId : a.toId),
                store.user(toMe ? b.fromId : b.toId)));
        JsonArray all = new JsonArray();
        for (Store.FriendRequest fr : list) {
            all.add(requestJson(fr.id, store.user(fr.fromId), store.user(fr.toId)));
        }
        return paged(all, (int) Math.max(1, Request.toLong(r.param("page"), 1)));
    }

    private Object friendRequestApprove(Request r) throws Fail {
        Store.User u = auth(r);
        synchronized (store) {
            Store.FriendRequest fr = store.request(Request.toLong(r.param("id"), -1));
            if (fr == null || fr.toId != u.id) {
                throw new Fail(404, error("NOT_FOUND"));
            }
            if (store.friendship(fr.fromId, fr.toId) == null) {
                store.addFriendship(fr.fromId, fr.toId);
            }
            store.removeRequest(fr.id);
            return requestJson(fr.id, store.user(fr.fromId), u);
        }
    }

    /** Rejects a request to me, or withdraws one of mine. */
    private Object friendRequestDelete(Request r) throws Fail {
        Store.User u = auth(r);
        synchronized (store) {
            Store.FriendRequest fr = store.request(Long.parseLong(r.group(1)));
            if (fr == null || (fr.toId != u.id && fr.fromId != u.id)) {
                throw new Fail(404, error("NOT_FOUND"));
            }
            store.removeRequest(fr.id);
            return requestJson(fr.id, store.user(fr.fromId), store.user(fr.toId));
        }
    }

    /** "id" is the friend's user id. */
    private Object friendDelete(Request r) throws Fail {
        Store.User u = auth(r);
        synchronized (store) {
            Store.User friend = store.user(Request.toLong(r.param("id"), -1));
            Store.Friendship f = friend == null ? null : store.friendship(u.id, friend.id);
            if (f == null) {
                throw new Fail(404, error("NOT_FOUND"));
            }
            store.removeFriendship(u.id, friend.id);
            return requestJson(f.id, u, friend);
        }
    }

    // ================================================================ cars and children

    private Object carCreate(Request r) throws Fail {
        Store.User u = auth(r);
        if (empty(r.param("name"))) {
            throw invalid("NO_DATA");
        }
        String[] photos = photos(r);
        synchronized (store) {
            Store.Car c = store.newCar(u.id);
            c.name = r.param("name");
            c.number = r.param("number");
            c.description = r.param("description");
            c.photoUrl = photos[0];
            c.photoLandscapeUrl = photos[1];
            return carJson(c);
        }
    }

    private Store.Car ownCar(Request r, Store.User u) throws Fail {
        Store.Car c = store.car(Long.parseLong(r.group(1)));
        if (c == null || c.userId != u.id) {
            throw new Fail(404, error("NOT_FOUND"));
        }
        return c;
    }

    private Object carUpdate(Request r) throws Fail {
        Store.User u = auth(r);
        Store.Car c = ownCar(r, u);
        String[] photos = photos(r);
        synchronized (store) {
            if (r.param("name") != null) {
                c.name = r.param("name");
            }
            if (r.param("number") != null) {
                c.number = r.param("number");
            }
            if (r.param("description") != null) {
                c.description = r.param("description");
            }
            c.inMall = (int) Request.toLong(r.param("in_mall"), c.inMall);
            c.leaveHere = (int) Request.toLong(r.param("leave_here"), c.leaveHere);
            c.gpsLat = Request.toDouble(r.param("gps_latitude"), c.gpsLat);
            c.gpsLng = Request.toDouble(r.param("gps_longitude"), c.gpsLng);
            c.x = (int) Request.toLong(r.param("x"), c.x);
            c.y = (int) Request.toLong(r.param("y"), c.y);
            c.z = (int) Request.toLong(r.param("z"), c.z);
            if (photos[0] != null) {
                c.photoUrl = photos[0];
            }
            if (photos[1] != null) {
                c.photoLandscapeUrl = photos[1];
            }
            c.updatedAt = Store.now();
            return carJson(c);
        }
    }

    private Object carDelete(Request r) throws Fail {
        Store.User u = auth(r);
        Store.Car c = ownCar(r, u);
        store.removeCar(c);
        return carJson(c);
    }

    private Object childCreate(Request r) throws Fail {
        Store.User u = auth(r);
        if (empty(r.param("name"))) {
            throw invalid("NO_DATA");
        }
        String[] photos = photos(r);
        synchronized (store) {
            Store.Child c = store.newChild(u.id);
            c.name = r.param("name").trim();
            c.photoUrl = photos[0];
            c.photoLandscapeUrl = photos[1];
            return childJson(c);
        }
    }

    private Store.Child ownChild(long id, Store.User u) throws Fail {
        Store.Child c = store.child(id);
        if (c == null || c.userId != u.id) {
            throw new Fail(404, error("NOT_FOUND"));
        }
        return c;
    }

    private Object childUpdate(Request r) throws Fail {
        Store.User u = auth(r);
        Store.Child c = ownChild(Request.toLong(r.param("id"), -1), u);
        String[] photos = photos(r);
        synchronized (store) {
            if (!empty(r.param("name"))) {
                c.name = r.param("name").trim();
            }
            if (photos[0] != null) {
                c.photoUrl = photos[0];
            }
            if (photos[1] != null) {
                c.photoLandscapeUrl = photos[1];
            }
            c.updatedAt = Store.now();
            return childJson(c);
        }
    }

    private Object childDelete(Request r) throws Fail {
        Store.User u = auth(r);
        Store.Child c = ownChild(Long.parseLong(r.group(1)), u);
        store.removeChild(c);
        return childJson(c);
    }

    // ================================================================ malls

    private JsonObject visibleMall(Store.User u, long id) throws Fail {
        JsonObject mall = store.mall(id);
        if (mall == null || store.mallVisibleSince(u, mall) < 0) {
            throw new Fail(404, error("NOT_FOUND"));
        }
        return mall;
    }

    /** VenueSyncObject: the mall under the camel-case keys of the venue sync. */
    private static JsonObject venueSyncJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.add("name", m.get("name"));
        o.add("imageUrl", m.get("image_url"));
        o.add("latitude", m.get("latitude"));
        o.add("longitude", m.get("longitude"));
        o.add("description", m.get("description"));
        o.add("navigation", m.get("navigation"));
        o.add("subscriptionId", m.get("subscription_id"));
        o.add("access", m.get("access"));
        o.add("gpsCorners", m.get("gpsCorners"));
        o.add("indoorAtlasVenueId", m.get("indooratlas_venue_id"));
        o.add("indoorsBuildingId", m.get("indoors_building_id"));
        o.add("indoorAtlasApiKey", m.get("indooratlas_api_key"));
        o.add("indoorAtlasSecret", m.get("indooratlas_secret"));
        o.add("indoorsApiKey", m.get("indoors_api_key"));
        return o;
    }

    /** VenueObject: the mall as /malls/{id} gives it, with the floors when expand names them. */
    private Object mallGet(Request r) throws Fail {
        Store.User u = auth(r);
        JsonObject m = visibleMall(u, Long.parseLong(r.group(1)));
        JsonObject o = success();
        o.addProperty("id", m.get("id").getAsString());
        for (String key : new String[]{"name", "description", "image_url", "latitude", "longitude", "indoors_api_key",
                "indoors_building_id", "indooratlas_api_key", "indooratlas_secret", "indooratlas_venue_id", "access",
                "gpsCorners", "subscription_id"}) {
            o.add(key, m.get(key));
        }
        o.addProperty("navigation", m.get("navigation").getAsInt() != 0);
        if (nz(r.param("expand")).contains("floors")) {
            o.add("floors", array(m, "floors"));
        }
        return o;
    }

    private Object mallsSync(Request r) throws Fail {
        Store.User u = auth(r);
        long since = since(r);
        JsonArray update = new JsonArray();
        for (JsonElement e : store.malls()) {
            long visible = store.mallVisibleSince(u, e.getAsJsonObject());
            if (visible >= 0 && visible >= since) {
                update.add(venueSyncJson(e.getAsJsonObject()));
            }
        }
        JsonObject o = section(ids(store.removedMalls(), since), update);
        o.addProperty("status", "success");
        o.add("lost_access", new JsonArray());
        return o;
    }

    /** Visible malls by distance from the point, in whole metres. */
    private Object mallsNearest(Request r) throws Fail {
        Store.User u = auth(r);
        double lat = Request.toDouble(r.param("latitude"), 0);
        double lng = Request.toDouble(r.param("longitude"), 0);
        List<double[]> found = new ArrayList<>();
        for (JsonElement e : store.malls()) {
            JsonObject m = e.getAsJsonObject();
            if (store.mallVisibleSince(u, m) >= 0) {
                found.add(new double[]{m.get("id").getAsLong(), GoogleServer.metres(lat, lng,
                        m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble())});
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(a[1], b[1]));
        JsonArray result = new JsonArray();
        for (double[] f : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", (long) f[0]);
            o.addProperty("distance", String.valueOf(Math.round(f[1])));
            result.add(o);
        }
        return result;
    }

    /**
     * VenueSyncModel of one mall. The seed changed at seed time (or, for a private mall, when
     * the user got access), so a "since" after that gets empty sections.
     */
    private Object mallSync(Request r) throws Fail {
        Store.User u = auth(r);
        JsonObject m = visibleMall(u, Long.parseLong(r.group(1)));
        boolean changed = store.mallVisibleSince(u, m) >= since(r);
        JsonObject o = success();
        o.addProperty("timestamp", Store.now());
        for (String key : new String[]{"floors", "shops", "spaces", "products"}) {
            o.add(key, section(new JsonArray(), changed ? array(m, key) : new JsonArray()));
        }
        o.add("placement_products", changed ? array(m, "placement_products") : new JsonArray());
        o.add("shop_products", changed ? array(m, "shop_products") : new JsonArray());
        return o;
    }

    private Object mallTypesCategories(Request r) throws Fail {
        Store.User u = auth(r);
        JsonObject m = visibleMall(u, Long.parseLong(r.group(1)));
        boolean changed = store.mallVisibleSince(u, m) >= since(r);
        JsonObject o = success();
        o.addProperty("timestamp", Store.now());
        o.add("types", section(new JsonArray(), changed ? array(m, "types") : new JsonArray()));
        o.add("categories", section(new JsonArray(), changed ? array(m, "categories") : new JsonArray()));
        o.add("type_category", changed ? array(m, "type_category") : new JsonArray());
        return o;
    }

    /** Beacons of the visible malls, of the given area when one is sent. */
    private Object beaconsSync(Request r) throws Fail {
        Store.User u = auth(r);
        long since = since(r);
        String area = r.param("area");
        JsonArray update = new JsonArray();
        for (JsonElement e : array(store.seed, "beacons")) {
            JsonObject beacon = e.getAsJsonObject();
            JsonObject m = store.mall(beacon.get("mall_id").getAsLong());
            long visible = m == null ? -1 : store.mallVisibleSince(u, m);
            boolean inArea = empty(area) || area.trim().equalsIgnoreCase(m == null ? "" : m.get("area").getAsString());
            if (visible >= 0 && visible >= since && inArea) {
                update.add(beacon);
            }
        }
        JsonObject o = section(new JsonArray(), update);
        o.addProperty("status", "success");
        return o;
    }

    private Object themesSync(Request r) throws Fail {
        Store.User u = auth(r);
        long since = since(r);
        JsonArray update = new JsonArray();
        for (JsonElement e : array(store.seed, "themes")) {
            JsonObject m = store.mall(e.getAsJsonObject().get("mall_id").getAsLong());
            long visible = m == null ? -1 : store.mallVisibleSince(u, m);
            if (visible >= 0 && visible >= since) {
                update.add(e);
            }
        }
        JsonObject o = section(new JsonArray(), update);
        o.addProperty("status", "success");
        return o;
    }

    private Object subscriptionsSync(Request r) throws Fail {
        auth(r);
        JsonObject o = section(new JsonArray(), store.seedTime >= since(r) ? array(store.seed, "subscriptions") : new JsonArray());
        o.addProperty("status", "success");
        return o;
    }

    // ================================================================ search

    /** Visible malls of the area (all visible malls when no area is sent). */
    private List<JsonObject> mallsOfArea(Store.User u, String area) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : store.malls()) {
            JsonObject m = e.getAsJsonObject();
            if (store.mallVisibleSince(u, m) >= 0 && (empty(area) || area.trim().equalsIgnoreCase(m.get("area").getAsString()))) {
                result.add(m);
            }
        }
        return result;
    }

    private static boolean matches(JsonObject item, String text, String... keys) {
        for (String key : keys) {
            JsonElement v = item.get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().toLowerCase(Locale.US).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private Object shopSearch(Request r) throws Fail {
        Store.User u = auth(r);
        String text = nz(r.param("search")).trim().toLowerCase(Locale.US);
        JsonArray result = new JsonArray();
        for (JsonObject m : mallsOfArea(u, r.param("area"))) {
            for (JsonElement e : array(m, "shops")) {
                JsonObject shop = e.getAsJsonObject();
                if (matches(shop, text, "name", "description")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", shop.get("id").getAsString());
                    o.add("name", shop.get("name"));
                    o.add("image_url", shop.get("image_url"));
                    o.addProperty("mall_id", m.get("id").getAsString());
                    result.add(o);
                }
            }
        }
        return result;
    }

    /** GlobalSearchProductModel: matching products and the shops and placements that hold them. */
    private Object productSearch(Request r) throws Fail {
        Store.User u = auth(r);
        String text = nz(r.param("search")).trim().toLowerCase(Locale.US);
        JsonArray shops = new JsonArray();
        JsonArray placements = new JsonArray();
        JsonArray products = new JsonArray();
        JsonArray placementProducts = new JsonArray();
        JsonArray shopProducts = new JsonArray();
        for (JsonObject m : mallsOfArea(u, r.param("area"))) {
            List<Long> found = new ArrayList<>();
            for (JsonElement e : array(m, "products")) {
                JsonObject p = e.getAsJsonObject();
                if (matches(p, text, "name", "description", "sku")) {
                    found.add(p.get("id").getAsLong());
                    JsonObject o = new JsonObject();
                    o.addProperty("id", p.get("id").getAsString());
                    o.add("name", p.get("name"));
                    products.add(o);
                }
            }
            List<Long> shopIds = new ArrayList<>();
            for (JsonElement e : array(m, "shop_products")) {
                JsonArray held = heldProducts(e.getAsJsonObject(), found);
                if (held.size() > 0) {
                    JsonObject link = new JsonObject();
                    link.add("shop_id", e.getAsJsonObject().get("shop_id"));
                    link.add("product_ids", held);
                    shopProducts.add(link);
                    shopIds.add(e.getAsJsonObject().get("shop_id").getAsLong());
                }
            }
            List<Long> placementIds = new ArrayList<>();
            for (JsonElement e : array(m, "placement_products")) {
                JsonArray held = heldProducts(e.getAsJsonObject(), found);
                if (held.size() > 0) {
                    JsonObject link = new JsonObject();
                    link.add("placement_id", e.getAsJsonObject().get("placement_id"));
                    link.add("product_ids", held);
                    placementProducts.add(link);
                    placementIds.add(e.getAsJsonObject().get("placement_id").getAsLong());
                }
            }
            for (JsonElement e : array(m, "spaces")) {
                JsonObject space = e.getAsJsonObject();
                if (placementIds.contains(space.get("id").getAsLong())) {
                    JsonObject o = new JsonObject();
                    o.add("id", space.get("id"));
                    o.add("shop_id", space.get("shop_id"));
                    o.add("name", space.get("name"));
                    placements.add(o);
                    shopIds.add(space.get("shop_id").getAsLong());
                }
            }
            for (JsonElement e : array(m, "shops")) {
                JsonObject shop = e.getAsJsonObject();
                if (shopIds.contains(shop.get("id").getAsLong())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", shop.get("id").getAsString());
                    o.addProperty("mall_id", m.get("id").getAsString());
                    o.add("name", shop.get("name"));
                    shops.add(o);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("shops", shops);
        o.add("placements", placements);
        o.add("products", products);
        o.add("placement_products", placementProducts);
        o.add("shop_products", shopProducts);
        return o;
    }

    private static JsonArray heldProducts(JsonObject link, List<Long> wanted) {
        JsonArray held = new JsonArray();
        for (JsonElement id : array(link, "product_ids")) {
            if (wanted.contains(id.getAsLong())) {
                held.add(id);
            }
        }
        return held;
    }

    // ================================================================ routes

    private PathFinder pathFinder(Store.User u, Request r) throws Fail {
        JsonObject m = store.mall(Request.toLong(r.param("mall_id"), -1));
        if (m == null || store.mallVisibleSince(u, m) < 0) {
            throw routeFail(new PathFinder.RouteException("FLOOR_NOT_FOUND"));
        }
        synchronized (pathFinders) {
            long id = m.get("id").getAsLong();
            PathFinder finder = pathFinders.get(id);
            if (finder == null) {
                finder = new PathFinder(m);
                pathFinders.put(id, finder);
            }
            return finder;
        }
    }

    private static Fail routeFail(PathFinder.RouteException e) {
        JsonObject body = error(e.codes.get(0));
        JsonArray codes = new JsonArray();
        for (String code : e.codes) {
            codes.add(code);
        }
        body.getAsJsonObject("errors").add("route", codes);
        return new Fail(422, body);
    }

    private static PathFinder.Point point(Request r, String prefix) {
        return new PathFinder.Point(Request.toDouble(r.param(prefix + "_x"), 0), Request.toDouble(r.param(prefix + "_y"), 0),
                Request.toLong(r.param(prefix + "_z"), 0));
    }

    /**
     * RoutesResponse: the steps with floor level z, millimetres per pixel, and the turn at each
     * step in degrees counter-clockwise from the way ahead to the way back (180 = straight on,
     * 90 = left, 270 = right); 0 where the floor changes and at the end.
     */
    private static JsonObject routeJson(PathFinder finder, List<PathFinder.Point> path) {
        List<PathFinder.Point> points = new ArrayList<>();
        for (PathFinder.Point p : path) {
            PathFinder.Point last = points.isEmpty() ? null : points.get(points.size() - 1);
            if (last == null || last.x != p.x || last.y != p.y || last.level != p.level) {
                points.add(p);
            }
        }
        JsonArray steps = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            PathFinder.Point p = points.get(i);
            PathFinder.Point prev = i > 0 ? points.get(i - 1) : null;
            PathFinder.Point next = i + 1 < points.size() ? points.get(i + 1) : null;
            double angle;
            if (next == null || next.level != p.level) {
                angle = 0;
            } else if (prev == null || prev.level != p.level) {
                angle = 180;
            } else {
                double back = Math.toDegrees(Math.atan2(-(prev.y - p.y), prev.x - p.x));
                double ahead = Math.toDegrees(Math.atan2(-(next.y - p.y), next.x - p.x));
                angle = ((back - ahead) % 360 + 360) % 360;
                if (angle == 0) {
                    angle = 360;
                }
            }
            JsonObject step = new JsonObject();
            step.addProperty("px", p.x);
            step.addProperty("py", p.y);
            step.addProperty("z", p.level);
            step.addProperty("angle", angle);
            step.addProperty("scaleMMtoPX", finder.mmPerPx(p.level));
            steps.add(step);
        }
        JsonObject o = success();
        o.add("points", steps);
        return o;
    }

    private Object pathSearch(Request r) throws Fail {
        PathFinder finder = pathFinder(auth(r), r);
        try {
            return routeJson(finder, finder.route(point(r, "from"), point(r, "to")));
        } catch (PathFinder.RouteException e) {
            throw routeFail(e);
        }
    }

    private Object pathToEntry(Request r) throws Fail {
        Store.User u = auth(r);
        PathFinder finder = pathFinder(u, r);
        JsonObject m = store.mall(Request.toLong(r.param("mall_id"), -1));
        long entryId = Request.toLong(r.param("entry_id"), -1);
        PathFinder.Point target = null;
        for (JsonElement se : array(m, "shops")) {
            JsonObject shop = se.getAsJsonObject();
            for (JsonElement ee : array(shop, "entries")) {
                JsonObject entry = ee.getAsJsonObject();
                if (entry.get("id").getAsLong() == entryId) {
                    target = new PathFinder.Point(entry.get("px").getAsDouble(), entry.get("py").getAsDouble(),
                            floorLevel(m, shop.get("floor_id").getAsLong()));
                }
            }
        }
        try {
            if (target == null) {
                throw new PathFinder.RouteException("SHOP_ENTRY_NOT_FOUND");
            }
            return routeJson(finder, finder.route(point(r, "from"), target));
        } catch (PathFinder.RouteException e) {
            throw routeFail(e);
        }
    }

    private static long floorLevel(JsonObject mall, long floorId) {
        for (JsonElement fe : array(mall, "floors")) {
            if (fe.getAsJsonObject().get("id").getAsLong() == floorId) {
                return fe.getAsJsonObject().get("level").getAsLong();
            }
        }
        return Long.MIN_VALUE;
    }

    private Object pathToNearestExit(Request r) throws Fail {
        PathFinder finder = pathFinder(auth(r), r);
        try {
            return routeJson(finder, finder.routeToNearestExit(point(r, "from")));
        } catch (PathFinder.RouteException e) {
            throw routeFail(e);
        }
    }

    /** The walk from the nearest exit to the point: the way to that exit, reversed. */
    private Object pathFromNearestExit(Request r) throws Fail {
        PathFinder finder = pathFinder(auth(r), r);
        try {
            List<PathFinder.Point> path = new ArrayList<>(finder.routeToNearestExit(point(r, "to")));
            Collections.reverse(path);
            return routeJson(finder, path);
        } catch (PathFinder.RouteException e) {
            throw routeFail(e);
        }
    }

    // ================================================================ invites, files

    private Object inviteApprove(Request r) throws Fail {
        Store.User u = auth(r);
        if (!store.approveInvite(u, r.param("inviteToken"))) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "errors");
            JsonArray errors = new JsonArray();
            errors.add("INVITATION_NOT_FOUND");
            body.add("errors", errors);
            throw new Fail(422, body);
        }
        return success();
    }

    private Object uploaded(Request r) throws Fail {
        Store.Upload upload = store.upload(r.group(1));
        if (upload == null) {
            throw new Fail(404, error("NOT_FOUND"));
        }
        return new Bytes(upload.contentType, upload.bytes);
    }

    /** A small PNG made for the path: a tile in a colour taken from the path, with a darker frame. */
    private Object image(Request r) throws IOException {
        int hash = r.group(1).hashCode();
        Color color = new Color(80 + ((hash >>> 16) & 0x7f), 80 + ((hash >>> 8) & 0x7f), 80 + (hash & 0x7f));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.setColor(color.darker());
        g.drawRect(0, 0, 63, 63);
        g.drawRect(1, 1, 61, 61);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Bytes("image/png", out.toByteArray());
    }
}
