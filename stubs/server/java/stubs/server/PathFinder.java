/*
 * Stand-in for the route search of the mall-guide REST backend (/path/*): a shortest path
 * (Dijkstra) over the node graph of a mall's floors from seed.json, joined between floors by the
 * floors' portals (elevators). Start and end points join the graph at every node they can see
 * without crossing a wall, where doors, exits and shop entries are openings in the walls.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

class PathFinder {

    /** A route could not be built; codes are the server's errors.route values. */
    static class RouteException extends Exception {
        final List<String> codes;

        RouteException(String... codes) {
            super(codes[0]);
            this.codes = Arrays.asList(codes);
        }
    }

    /** A point on a floor: pixel position and floor level. */
    static class Point {
        final double x, y;
        final long level;

        Point(double x, double y, long level) {
            this.x = x;
            this.y = y;
            this.level = level;
        }
    }

    /** Walking through an elevator counts as this many millimetres. */
    private static final double PORTAL_COST_MM = 5000;
    /** Width of a shop entry opening, in pixels. */
    private static final double ENTRY_WIDTH_PX = 40;
    private static final double EPS = 1e-6;

    private static class Floor {
        JsonObject json;
        long level;
        double mmPerPx;
        final List<double[]> walls = new ArrayList<>();      // x1, y1, x2, y2
        final List<double[]> openings = new ArrayList<>();   // x, y, half width
    }

    private final Map<Long, Floor> floors = new HashMap<>();
    private final List<Point> nodes = new ArrayList<>();
    private final List<List<double[]>> edges = new ArrayList<>(); // per node: {other node, cost}
    private final List<Point> exits = new ArrayList<>();

    PathFinder(JsonObject mall) {
        Map<String, Integer> nodeIndex = new HashMap<>();
        for (JsonElement fe : array(mall, "floors")) {
            JsonObject f = fe.getAsJsonObject();
            Floor floor = new Floor();
            floor.json = f;
            floor.level = f.get("level").getAsLong();
            floor.mmPerPx = f.get("mmwidth").getAsDouble() / f.get("width").getAsDouble();
            for (JsonElement perimeter : array(f, "perimeters")) {
                addWalls(floor, perimeter.getAsJsonArray());
            }
            addWalls(floor, array(f, "walls"));
            for (JsonElement d : array(f, "doors")) {
                addOpening(floor, d.getAsJsonObject().get("px").getAsDouble(), d.getAsJsonObject().get("py").getAsDouble(),
                        d.getAsJsonObject().get("width").getAsDouble());
            }
            for (JsonElement d : array(f, "exits")) {
                JsonObject exit = d.getAsJsonObject();
                addOpening(floor, exit.get("px").getAsDouble(), exit.get("py").getAsDouble(), exit.get("width").getAsDouble());
                exits.add(new Point(exit.get("px").getAsDouble(), exit.get("py").getAsDouble(), floor.level));
            }
            floors.put(floor.level, floor);
            for (JsonElement ne : array(f, "nodes")) {
                JsonObject n = ne.getAsJsonObject();
                nodeIndex.put(floor.level + ":" + n.get("id").getAsLong(), addNode(new Point(
                        n.get("x").getAsDouble(), n.get("y").getAsDouble(), floor.level)));
            }
            for (JsonElement ee : array(f, "edges")) {
                JsonArray pair = ee.getAsJsonArray();
                int a = nodeIndex.get(floor.level + ":" + pair.get(0).getAsLong());
                int b = nodeIndex.get(floor.level + ":" + pair.get(1).getAsLong());
                link(a, b, distanceMm(nodes.get(a), nodes.get(b)));
            }
        }
        Map<Long, Long> floorLevelById = new HashMap<>();
        for (Floor floor : floors.values()) {
            floorLevelById.put(floor.json.get("id").getAsLong(), floor.level);
        }
        for (JsonElement se : array(mall, "shops")) {
            JsonObject shop = se.getAsJsonObject();
            Floor floor = floors.get(floorLevelById.get(shop.get("floor_id").getAsLong()));
            if (floor == null) {
                continue;
            }
            addWalls(floor, array(shop, "px_walls"));
            for (JsonElement ee : array(shop, "entries")) {
                JsonObject entry = ee.getAsJsonObject();
                addOpening(floor, entry.get("px").getAsDouble(), entry.get("py").getAsDouble(), ENTRY_WIDTH_PX);
            }
        }
        for (Floor floor : floors.values()) {
            for (JsonElement pe : array(floor.json, "portals")) {
                JsonObject p = pe.getAsJsonObject();
                Point from = new Point(p.get("from_px").getAsDouble(), p.get("from_py").getAsDouble(), p.get("from_z").getAsLong());
                Point to = new Point(p.get("to_px").getAsDouble(), p.get("to_py").getAsDouble(), p.get("to_z").getAsLong());
                int a = nearestNode(from);
                int b = nearestNode(to);
                if (a >= 0 && b >= 0) {
                    link(a, b, PORTAL_COST_MM);
                }
            }
        }
    }

    boolean hasFloors() {
        return !floors.isEmpty();
    }

    boolean hasExits() {
        return !exits.isEmpty();
    }

    /** Shortest route between two points. */
    List<Point> route(Point from, Point to) throws RouteException {
        checkFloors(from, to);
        return search(from, Collections.singletonList(to));
    }

    /** Shortest route from a point to the nearest exit of the mall. */
    List<Point> routeToNearestExit(Point from) throws RouteException {
        if (exits.isEmpty()) {
            throw new RouteException("NO_EXITS_IN_MALL");
        }
        checkFloors(from, null);
        return search(from, exits);
    }

    /** The floor's millimetres per pixel, the scaleMMtoPX of the route steps. */
    double mmPerPx(long level) {
        Floor floor = floors.get(level);
        return floor == null ? 1 : floor.mmPerPx;
    }

    private void checkFloors(Point from, Point to) throws RouteException {
        if (floors.isEmpty()) {
            throw new RouteException("FLOOR_NOT_FOUND");
        }
        boolean startMissing = !floors.containsKey(from.level);
        boolean endMissing = to != null && !floors.containsKey(to.level);
        if (startMissing && endMissing) {
            throw new RouteException("START_FLOOR_NOT_FOUND", "END_FLOOR_NOT_FOUND");
        } else if (startMissing) {
            throw new RouteException("START_FLOOR_NOT_FOUND");
        } else if (endMissing) {
            throw new RouteException("END_FLOOR_NOT_FOUND");
        }
    }

    /**
     * Dijkstra from the start over the graph plus one extra vertex per target. The start joins
     * every node it sees; every target joins every node that sees it; the start joins a target
     * directly when they share a floor and see each other. The cheapest reachable target wins.
     */
    private List<Point> search(Point from, List<Point> targets) throws RouteException {
        int n = nodes.size();
        int start = n;
        int total = n + 1 + targets.size();
        List<List<double[]>> extra = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            extra.add(new ArrayList<double[]>());
        }
        boolean startSeesSomething = false;
        boolean targetSeesSomething = false;
        for (int i = 0; i < n; i++) {
            if (visible(from, nodes.get(i))) {
                extra.get(start).add(new double[]{i, distanceMm(from, nodes.get(i))});
                startSeesSomething = true;
            }
        }
        for (int t = 0; t < targets.size(); t++) {
            Point target = targets.get(t);
            int vertex = n + 1 + t;
            for (int i = 0; i < n; i++) {
                if (visible(nodes.get(i), target)) {
                    extra.get(i).add(new double[]{vertex, distanceMm(nodes.get(i), target)});
                    targetSeesSomething = true;
                }
            }
            if (visible(from, target)) {
                extra.get(start).add(new double[]{vertex, distanceMm(from, target)});
                startSeesSomething = true;
                targetSeesSomething = true;
            }
        }

        double[] dist = new double[total];
        int[] previous = new int[total];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Arrays.fill(previous, -1);
        dist[start] = 0;
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[1], b[1]));
        queue.add(new double[]{start, 0});
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int u = (int) head[0];
            if (head[1] > dist[u]) {
                continue;
            }
            List<double[]> out = new ArrayList<>(extra.get(u));
            if (u < n) {
                out.addAll(edges.get(u));
            }
            for (double[] edge : out) {
                int v = (int) edge[0];
                double d = dist[u] + edge[1];
                if (d < dist[v]) {
                    dist[v] = d;
                    previous[v] = u;
                    queue.add(new double[]{v, d});
                }
            }
        }

        int best = -1;
        for (int t = 0; t < targets.size(); t++) {
            int vertex = n + 1 + t;
            if (dist[vertex] < Double.POSITIVE_INFINITY && (best < 0 || dist[vertex] < dist[best])) {
                best = vertex;
            }
        }
        if (best < 0) {
            boolean otherFloor = false;
            for (Point target : targets) {
                otherFloor |= target.level != from.level;
            }
            if (!startSeesSomething || !targetSeesSomething || !otherFloor) {
                throw new RouteException("WALL_ON_THE_WAY");
            }
            throw new RouteException("WALL_ON_THE_WAY_OR_NO_PORTALS_BETWEEN_FLOORS");
        }
        List<Point> path = new ArrayList<>();
        for (int v = best; v >= 0; v = previous[v]) {
            path.add(v == start ? from : v < n ? nodes.get(v) : targets.get(v - n - 1));
        }
        Collections.reverse(path);
        return path;
    }

    /** True when the segment between two points of one floor crosses no wall outside an opening. */
    private boolean visible(Point a, Point b) {
        if (a.level != b.level) {
            return false;
        }
        Floor floor = floors.get(a.level);
        if (floor == null) {
            return false;
        }
        for (double[] w : floor.walls) {
            double[] hit = intersection(a.x, a.y, b.x, b.y, w[0], w[1], w[2], w[3]);
            if (hit != null && !inOpening(floor, hit[0], hit[1])) {
                return false;
            }
        }
        return true;
    }

    private static boolean inOpening(Floor floor, double x, double y) {
        for (double[] o : floor.openings) {
            if (Math.hypot(x - o[0], y - o[1]) <= o[2] + EPS) {
                return true;
            }
        }
        return false;
    }

    /** The crossing point of two segments, or null when they do not meet (parallel ones never do). */
    private static double[] intersection(double x1, double y1, double x2, double y2,
                                         double x3, double y3, double x4, double y4) {
        double d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (Math.abs(d) < EPS) {
            return null;
        }
        double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        double u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
        if (t < -EPS || t > 1 + EPS || u < -EPS || u > 1 + EPS) {
            return null;
        }
        return new double[]{x1 + t * (x2 - x1), y1 + t * (y2 - y1)};
    }

    private double distanceMm(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y) * mmPerPx(a.level);
    }

    private int nearestNode(Point p) {
        int best = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            Point node = nodes.get(i);
            double d = Math.hypot(node.x - p.x, node.y - p.y);
            if (node.level == p.level && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    private int addNode(Point p) {
        nodes.add(p);
        edges.add(new ArrayList<double[]>());
        return nodes.size() - 1;
    }

    private void link(int a, int b, double cost) {
        edges.get(a).add(new double[]{b, cost});
        edges.get(b).add(new double[]{a, cost});
    }

    private static void addWalls(Floor floor, JsonArray walls) {
        for (JsonElement we : walls) {
            JsonArray nodeModels = we.getAsJsonObject().getAsJsonArray("nodeModels");
            for (int i = 0; i + 1 < nodeModels.size(); i++) {
                JsonObject p = nodeModels.get(i).getAsJsonObject();
                JsonObject q = nodeModels.get(i + 1).getAsJsonObject();
                floor.walls.add(new double[]{p.get("x").getAsDouble(), p.get("y").getAsDouble(),
                        q.get("x").getAsDouble(), q.get("y").getAsDouble()});
            }
        }
    }

    private static void addOpening(Floor floor, double x, double y, double width) {
        floor.openings.add(new double[]{x, y, width / 2});
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }
}
