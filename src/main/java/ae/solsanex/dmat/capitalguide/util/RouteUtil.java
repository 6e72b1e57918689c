/*
 * Static geometry helpers decode an encoded route into LatLng points and test a device Location
 * against that route, a polygon or a target point. decodePolyLine produces vertex lists of the
 * kind that pnpoly and the route checks take. distanceToRoute splits a list into consecutive
 * segments and measures the position to each one through MathUtil. isFarFromRoute and
 * isNearToRoute then block until every segment is measured and reduce those distances to one
 * boolean. No state is kept between calls.
 */
package ae.solsanex.dmat.capitalguide.util;

import android.location.Location;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * This class is a utility class for routing
 */
public class RouteUtil {
    private static final String TAG = "RouteUtil";
    public static int minDistance = 40;
    public static int maxDistanceNearObject = 80;
    static final double _eQuatorialEarthRadius = 6378.1370D;

    /**
     * Public method for decoding polyline
     *
     * @param encoded encoded polyline
     * @return List of points on this polyline
     */
    public static List<LatLng> decodePolyLine(String encoded) {
        // Follows the encoded polyline scheme: each character minus 63 carries 5 data bits, a set
        // 0x20 bit means more characters follow, and the low bit of the result marks a negative
        // value. An empty string gives an empty list, and a truncated string makes charAt throw.
        int len = encoded.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<LatLng>();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag sign decoding: '@' gives result 1, so dlat = ~0 = -1, while 'A' gives result
            // 2, so dlat = 1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // lat and lng are running sums of the deltas scaled by 1E5, so "A?" decodes to
            // (0.00001, 0).
            decoded.add(new LatLng((double) lat / 1E5, (double) lng / 1E5));
        }
        return decoded;
    }


    public static boolean pnpoly(List<LatLng> vert, double testx, double testy) {
        boolean c = false;
        // Ray casting with latitude as x and longitude as y. j trails i, so the closing edge from
        // the last vertex back to the first is also tested. Each edge the ray crosses flips c, and
        // an odd number of crossings means the point is inside. An empty list returns false.
        for (int i = 0, j = vert.size() - 1; i < vert.size(); j = i++) {
            if (((vert.get(i).longitude > testy) != (vert.get(j).longitude > testy)) && (testx < (vert.get(j).latitude - vert.get(i).latitude) * (testy - vert.get(i).longitude) / (vert.get(j).longitude - vert.get(i).longitude) + vert.get(i).latitude)) {
                if (!c) {
                    c = true;
                } else {
                    c = false;
                }
            }
        }
        return c;
    }

    public static Point convertLatLngToDecart1(double latitute, double longitute) {
        // Linear scaling only: latitude 45 gives x = 5000982.5, and longitude 90 gives y =
        // 10018754.25.
        double x = 10001965.0D * (latitute / 90.0d);
        double y = 20037508.5D * (longitute / 180);
        return new Point(x, y);
    }

    public static boolean isNear(Location myLocation, LatLng destinationLatLng, double circleRadius) {
        // Device accuracy widens the radius, so accuracy 10 with radius 30 counts any point whose
        // distanceInM result is 40 or less as near.
        return myLocation.getAccuracy() + circleRadius >= MathUtil.distanceInM(myLocation.getLatitude(), myLocation.getLongitude(), destinationLatLng.latitude, destinationLatLng.longitude);
    }

    public static boolean isNearBaseOnErorr(Location myLocation, LatLng destinationLatLng, double error) {
        // Unlike isNear, the reported accuracy of the location is ignored here.
        return error >= MathUtil.distanceInM(myLocation.getLatitude(), myLocation.getLongitude(), destinationLatLng.latitude, destinationLatLng.longitude);
    }

    /**
     * Emits one distance per consecutive segment, and maxDsitance appears only in the log line.
     */
    private static Observable<Double> distanceToRoute(Location myLocation, List<LatLng> latLngs, final float maxDsitance) {
        // The position and the route points both use latitude as x and longitude as y, so the
        // segment distance is in raw coordinate units.
        Point point = new Point(myLocation.getLatitude(), myLocation.getLongitude());
        List<Pair<LatLng, LatLng>> vectors = new ArrayList<>();
        // A list with fewer than two points yields no segments and an empty stream.
        for (int i = 0; i < latLngs.size() - 1; i++) {
            Pair<LatLng, LatLng> object = new Pair<>(latLngs.get(i), latLngs.get(i + 1));
            vectors.add(object);
        }
        return Observable.from(vectors)
                .map(vector -> {
                    Point point1 = new Point(vector.first.latitude, vector.first.longitude);
                    Point point2 = new Point(vector.second.latitude, vector.second.longitude);
                    return new Pair<>(point1, point2);
                })
                .map(pointOnRoute -> MathUtil.findMinDistanceFromPointToLineSection(
                        point.x,
                        point.y,
                        pointOnRoute.first.x,
                        pointOnRoute.first.y,
                        pointOnRoute.second.x,
                        pointOnRoute.second.y))
                .doOnNext(aDouble -> Log.i(TAG, "ac:" + maxDsitance + " dist:" + String.valueOf(aDouble)));
    }

    public static boolean isFarFromRoute(Location myLocation, List<LatLng> latLngs, float maxDistance) {
        // Returns true when no segment lies within maxDistance, so an empty route counts as far.
        // toBlocking holds the calling thread until the stream completes.
        return distanceToRoute(myLocation, latLngs, maxDistance)
                .map(distance -> distance <= maxDistance)
                .filter(Boolean::valueOf)
                .toList()
                .toBlocking()
                .single()
                .size() == 0;
    }

    public static boolean isNearToRoute(Location myLocation, List<LatLng> latLngs, double maxDistance) {
        // The inverse test: true as soon as any segment is within maxDistance, so an empty route
        // is never near.
        return distanceToRoute(myLocation, latLngs, (float) maxDistance)
                .map(distance -> distance <= maxDistance)
                .filter(Boolean::valueOf)
                .toList()
                .toBlocking()
                .single()
                .size() > 0;
    }
}
