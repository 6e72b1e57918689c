/*
 * Stand-in for the data behind the mall-guide servers (the REST backend "guide-server" and the
 * live-location socket server): the seed mall from seed.json plus users, tokens, friends, friend
 * requests, cars, children, invites and uploaded photos, all kept in memory while it runs.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Every method that reads or changes state is synchronized on the store, so the HTTP threads and
 * the socket threads see one consistent state. Times are Unix seconds, the unit of the sync
 * "since" / "timestamp" values.
 */
public class Store {

    public static class User {
        public long id;
        public boolean guest;
        public String firstName, lastName, email, phoneCode, phoneValue, password;
        public String photoUrl, photoLandscapeUrl;
        public int locationAccess = 1, voiceNav = 1, profileVisible = 1, sendPush = 1, acceptAds = 1;
        public String deviceToken, deviceService;
        /** Last GPS fix (-200 = none) and last indoor fix (in_mall = venue id, -1 = none). */
        public double gpsLat = -200, gpsLng = -200;
        public long inMall = -1, x = -1, y = -1, z = -9999;
        public String recoverCode;
        public long updatedAt;
    }

    public static class FriendRequest {
        public long id, fromId, toId, createdAt;
    }

    public static class Friendship {
        public long id, userA, userB, updatedAt;

        public long other(long userId) {
            return userA == userId ? userB : userA;
        }
    }

    public static class Car {
        public long id, userId;
        public String name, number, description, photoUrl, photoLandscapeUrl;
        public int inMall = -1, leaveHere = 0;
        public double gpsLat = -200, gpsLng = -200;
        public int x = -1, y = -1, z = -9999;
        public long updatedAt;
    }

    public static class Child {
        public long id, userId;
        public String name, code, photoUrl, photoLandscapeUrl;
        public long inMall = -1, x = -1, y = -1, z = -9999;
        public double gpsLat = -200, gpsLng = -200;
        /** Time of the last indoor fix in ms, 0 = never. */
        public long inMallTimeMs;
        public long updatedAt;
    }

    public static class Upload {
        public final String contentType;
        public final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The seed as read from seed.json; image paths are made absolute by setPublicBase. */
    public final JsonObject seed;
    /** True: the server has retired the API version the app calls, and answers every call with 426. */
    public volatile boolean apiVersionRetired;
    /** The seed data counts as changed at this moment (server start). */
    public final long seedTime;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, FriendRequest> requests = new LinkedHashMap<>();
    private final Map<Long, Friendship> friendships = new LinkedHashMap<>();
    private final Map<Long, Car> cars = new LinkedHashMap<>();
    private final Map<Long, Child> children = new LinkedHashMap<>();
    /** user id → (removed friend user id / car id / child id → time of removal) */
    private final Map<Long, Map<Long, Long>> deletedFriends = new HashMap<>();
    private final Map<Long, Map<Long, Long>> deletedCars = new HashMap<>();
    private final Map<Long, Map<Long, Long>> deletedChildren = new HashMap<>();
    /** user id → (private mall id → time the access was granted) */
    private final Map<Long, Map<Long, Long>> mallAccess = new HashMap<>();
    /** removed mall id → time of removal */
    private final Map<Long, Long> removedMalls = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;
    private String publicBase = "";

    public Store() {
        this(loadSeed());
    }

    public Store(JsonObject seed) {
        this.seed = seed;
        this.seedTime = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name");
            u.email = str(o, "email");
            u.phoneCode = str(o, "phone_code");
            u.phoneValue = str(o, "phone_value");
            u.password = str(o, "password");
            u.updatedAt = seedTime;
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("friendships")) {
            JsonArray pair = e.getAsJsonArray();
            addFriendship(pair.get(0).getAsLong(), pair.get(1).getAsLong());
        }
    }

    public static JsonObject loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/stubs/server/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubs/server/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- public base and uploads

    /** Makes every seed string that starts with "/images/" an absolute URL on the REST server. */
    public synchronized void setPublicBase(String base) {
        publicBase = base;
        absolutize(seed);
    }

    public synchronized String publicBase() {
        return publicBase;
    }

    private void absolutize(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/images/")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(publicBase + v.getAsString()));
                } else {
                    absolutize(v);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement v : element.getAsJsonArray()) {
                absolutize(v);
            }
        }
    }

    /** Keeps an uploaded file and returns the URL it is served under. */
    public synchronized String saveUpload(String contentType, byte[] bytes) {
        String name = UUID.randomUUID().toString().replace("-", "");
        uploads.put(name, new Upload(contentType, bytes));
        return publicBase + "/uploads/" + name;
    }

    public synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    // ---------------------------------------------------------------- users and tokens

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userByEmail(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByPhone(String code, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (value.equals(u.phoneValue) && (code == null || code.equals(u.phoneCode))) {
                return u;
            }
        }
        return null;
    }

    public synchronized User newUser(boolean guest) {
        User u = new User();
        u.id = nextId++;
        u.guest = guest;
        u.updatedAt = now();
        users.put(u.id, u);
        return u;
    }

    public synchronized String issueToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The user a token belongs to, or null for an unknown token. */
    public synchronized User userForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized String newRecoverCode(User u) {
        u.recoverCode = String.format("%06d", random.nextInt(1000000));
        return u.recoverCode;
    }

    public synchronized void touch(User u) {
        u.updatedAt = now();
    }

    public synchronized void setGpsLocation(User u, double lat, double lng) {
        u.gpsLat = lat;
        u.gpsLng = lng;
        u.updatedAt = now();
    }

    public synchronized void setIndoorLocation(User u, long x, long y, long z, long inMall) {
        u.x = x;
        u.y = y;
        u.z = z;
        u.inMall = inMall;
        u.updatedAt = now();
    }

    // ---------------------------------------------------------------- friends

    public synchronized Friendship addFriendship(long a, long b) {
        Friendship f = new Friendship();
        f.id = nextId++;
        f.userA = a;
        f.userB = b;
        f.updatedAt = now();
        friendships.put(f.id, f);
        removed(deletedFriends, a).remove(b);
        removed(deletedFriends, b).remove(a);
        return f;
    }

    public synchronized Friendship friendship(long a, long b) {
        for (Friendship f : friendships.values()) {
            if ((f.userA == a && f.userB == b) || (f.userA == b && f.userB == a)) {
                return f;
            }
        }
        return null;
    }

    public synchronized List<Friendship> friendshipsOf(long userId) {
        List<Friendship> result = new ArrayList<>();
        for (Friendship f : friendships.values()) {
            if (f.userA == userId || f.userB == userId) {
                result.add(f);
            }
        }
        return result;
    }

    public synchronized List<Long> friendIdsOf(long userId) {
        List<Long> result = new ArrayList<>();
        for (Friendship f : friendshipsOf(userId)) {
            result.add(f.other(userId));
        }
        return result;
    }

    public synchronized boolean removeFriendship(long a, long b) {
        Friendship f = friendship(a, b);
        if (f == null) {
            return false;
        }
        friendships.remove(f.id);
        long t = now();
        removed(deletedFriends, a).put(b, t);
        removed(deletedFriends, b).put(a, t);
        return true;
    }

    public synchronized Map<Long, Long> deletedFriendsOf(long userId) {
        return new HashMap<>(removed(deletedFriends, userId));
    }

    public synchronized FriendRequest addRequest(long fromId, long toId) {
        FriendRequest r = new FriendRequest();
        r.id = nextId++;
        r.fromId = fromId;
        r.toId = toId;
        r.createdAt = now();
        requests.put(r.id, r);
        return r;
    }

    public synchronized FriendRequest request(long id) {
        return requests.get(id);
    }

    public synchronized FriendRequest requestBetween(long fromId, long toId) {
        for (FriendRequest r : requests.values()) {
            if (r.fromId == fromId && r.toId == toId) {
                return r;
            }
        }
        return null;
    }

    public synchronized List<FriendRequest> requestsFrom(long userId) {
        List<FriendRequest> result = new ArrayList<>();
        for (FriendRequest r : requests.values()) {
            if (r.fromId == userId) {
                result.add(r);
            }
        }
        return result;
    }

    public synchronized List<FriendRequest> requestsTo(long userId) {
        List<FriendRequest> result = new ArrayList<>();
        for (FriendRequest r : requests.values()) {
            if (r.toId == userId) {
                result.add(r);
            }
        }
        return result;
    }

    public synchronized void removeRequest(long id) {
        requests.remove(id);
    }

    // ---------------------------------------------------------------- cars and children

    public synchronized Car newCar(long userId) {
        Car c = new Car();
        c.id = nextId++;
        c.userId = userId;
        c.updatedAt = now();
        cars.put(c.id, c);
        return c;
    }

    public synchronized Car car(long id) {
        return cars.get(id);
    }

    public synchronized List<Car> carsOf(long userId) {
        List<Car> result = new ArrayList<>();
        for (Car c : cars.values()) {
            if (c.userId == userId) {
                result.add(c);
            }
        }
        return result;
    }

    public synchronized void removeCar(Car c) {
        cars.remove(c.id);
        removed(deletedCars, c.userId).put(c.id, now());
    }

    public synchronized Map<Long, Long> deletedCarsOf(long userId) {
        return new HashMap<>(removed(deletedCars, userId));
    }

    public synchronized Child newChild(long userId) {
        Child c = new Child();
        c.id = nextId++;
        c.userId = userId;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.updatedAt = now();
        children.put(c.id, c);
        return c;
    }

    public synchronized Child child(long id) {
        return children.get(id);
    }

    public synchronized Child childByCode(String code) {
        for (Child c : children.values()) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<Child> childrenOf(long userId) {
        List<Child> result = new ArrayList<>();
        for (Child c : children.values()) {
            if (c.userId == userId) {
                result.add(c);
            }
        }
        return result;
    }

    public synchronized void removeChild(Child c) {
        children.remove(c.id);
        removed(deletedChildren, c.userId).put(c.id, now());
    }

    public synchronized Map<Long, Long> deletedChildrenOf(long userId) {
        return new HashMap<>(removed(deletedChildren, userId));
    }

    public synchronized void setChildGps(Child c, double lat, double lng) {
        c.gpsLat = lat;
        c.gpsLng = lng;
        c.updatedAt = now();
    }

    public synchronized void setChildIndoor(Child c, long x, long y, long z, long inMall) {
        c.x = x;
        c.y = y;
        c.z = z;
        c.inMall = inMall;
        c.inMallTimeMs = System.currentTimeMillis();
        c.updatedAt = now();
    }

    private static Map<Long, Long> removed(Map<Long, Map<Long, Long>> all, long userId) {
        Map<Long, Long> m = all.get(userId);
        if (m == null) {
            m = new HashMap<>();
            all.put(userId, m);
        }
        return m;
    }

    // ---------------------------------------------------------------- malls and invites

    public JsonArray malls() {
        return seed.getAsJsonArray("malls");
    }

    public JsonObject mall(long id) {
        for (JsonElement e : malls()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Takes the mall off the server; later venue syncs list its id as deleted. */
    public synchronized void removeMall(long id) {
        JsonArray malls = malls();
        for (int i = 0; i < malls.size(); i++) {
            if (malls.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                malls.remove(i);
                removedMalls.put(id, now());
                return;
            }
        }
    }

    public synchronized Map<Long, Long> removedMalls() {
        return new HashMap<>(removedMalls);
    }

    /**
     * The time from which the user may see the mall: the seed time for a public mall, the grant
     * time for a private mall the user was invited to, -1 when the user may not see it.
     */
    public synchronized long mallVisibleSince(User u, JsonObject mall) {
        if (mall.get("access").getAsInt() == 0) {
            return seedTime;
        }
        Long granted = u == null ? null : removed(mallAccess, u.id).get(mall.get("id").getAsLong());
        return granted == null ? -1 : Math.max(granted, seedTime);
    }

    /** Grants the mall of the invite to the user; false when no invite has that token. */
    public synchronized boolean approveInvite(User u, String inviteToken) {
        for (JsonElement e : seed.getAsJsonArray("invites")) {
            JsonObject invite = e.getAsJsonObject();
            if (invite.get("token").getAsString().equals(inviteToken)) {
                removed(mallAccess, u.id).put(invite.get("mall_id").getAsLong(), now());
                return true;
            }
        }
        return false;
    }
}
