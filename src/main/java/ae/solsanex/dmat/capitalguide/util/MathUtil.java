/*
 * Geometry helpers. Geographic distance uses the haversine formula with the Earth's equatorial
 * radius in kilometers, and distanceInM converts the result to whole meters. Planar helpers cover
 * Euclidean distance, an inclusive box test, point-to-line distance and the foot of a
 * perpendicular. findMinDistanceFromPointToLineSection combines Segment and
 * UserProjectionOnSegment with these distances. The instance methods use the nested Line and Point
 * types for a perimeter-weighted polygon center and a ray-casting inside test.
 */
package ae.solsanex.dmat.capitalguide.util;

import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.domain.navigation.Segment;
import ae.solsanex.dmat.capitalguide.domain.navigation.UserProjectionOnSegment;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MathUtil {
    /**
     * Kilometers, so distanceInKM returns kilometers.
     */
    static final double _eQuatorialEarthRadius = 6378.1370D;
    static final double _d2r = (Math.PI / 180D);

    /**
     * Plain planar Euclidean distance, the same formula as distanceBetweenPoints.
     */
    public static double getDistanceBeatenPoints(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
    }

    /**
     * Used for calculating the distance between locations in near areas
     */
    public static int distanceInM(double lat1, double long1, double lat2, double long2) {
        // Truncates toward zero: 0.4999 km gives 499 m.
        return (int) (distanceInKM(lat1, long1, lat2, long2) * 1000);
    }

    /**
     * Used for calculating the distance between locations in near areas
     */
    public static double distanceInKM(double lat1, double long1, double lat2, double long2) {
        double dlong = (long2 - long1) * _d2r;
        double dlat = (lat2 - lat1) * _d2r;
        // Haversine term a, central angle c, arc length d. One degree of latitude on one meridian:
        // dlat = 0.017453, c = 0.017453, d ≈ 6378.137 * 0.017453 ≈ 111.32 km.
        double a = Math.pow(Math.sin(dlat / 2D), 2D) + Math.cos(lat1 * _d2r) * Math.cos(lat2 * _d2r)
                * Math.pow(Math.sin(dlong / 2D), 2D);
        double c = 2D * Math.atan2(Math.sqrt(a), Math.sqrt(1D - a));
        double d = _eQuatorialEarthRadius * c;

        return d;
    }
    

    /**
     * Bounds are inclusive and need x1 <= x2 and y1 <= y2; with x1 > x2 no x can satisfy the test.
     */
    public static boolean isPointInsidePointsArea(double x, double y, double x1, double y1, double x2, double y2 ) {
    	boolean xIsInside, yIsInside;
    	if ( x >= x1 && x <= x2 ) {
    		xIsInside = true;
    	} else {
    		xIsInside = false;
    	}
    	
    	if ( y >= y1 && y <= y2 ) {
    		yIsInside = true;
    	} else {
    		yIsInside = false;
    	}

    	if ( xIsInside && yIsInside ) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Returns minimal distance from particular point to section of line passed arguments
     * @param pointLat
     *          Latitude of the point
     * @param pointLong
     *          Longitude of the point
     * @param lineLat1
     *          Latitude of first point of line
     * @param lineLong1
     *          Longitude of first point of line
     * @param lineLat2
     *          Latitude of second point of line
     * @param lineLong2
     *          Longitude of second point of line
     * @return minimal distance from particular point to section of line passed arguments
     */
    public static double findMinDistanceFromPointToLineSection(double pointLat, double pointLong,
                                                         double lineLat1, double lineLong1,  double lineLat2, double lineLong2) {
        double minDistance;
        // A scale of 1 leaves coordinates unchanged, and the divisions further down are also
        // no-ops.
        final double scale = 1;
        RouteStepObject stepObjectStart =  new RouteStepObject(lineLat1* scale, lineLong1* scale);
        RouteStepObject stepObjectEnd =  new RouteStepObject(lineLat2* scale, lineLong2* scale);
        Segment segment = new Segment(stepObjectStart, stepObjectEnd);
        Point point  = new Point(pointLat* scale, pointLong* scale);
        UserProjectionOnSegment userProjectionOnSegment = new UserProjectionOnSegment(segment, null, point, false);

        // When the projection falls on the segment, its distances to both ends add up to the
        // segment length within 1e-09; any larger sum sends the code to the nearer endpoint.
        double sumDist = userProjectionOnSegment.getDistanceToEnd() + userProjectionOnSegment.getDistanceToStart();
        double lengthSegment = segment.getLength();
        Log.e("TAG_ROUTE", "sumDist:" + sumDist + " actual segment:" + lengthSegment);
        if (Math.abs(sumDist - lengthSegment) > 1e-09) {
            // Projection lies outside the segment, so the nearest end of the segment is used
            if (userProjectionOnSegment.getDistanceToEnd() > userProjectionOnSegment.getDistanceToStart()) {
                // first point of line is nearest.
                minDistance = MathUtil.distanceInM(lineLat1, lineLong1, pointLat, pointLong);
            } else {
                // A tie between the two distances also picks the second point.
                minDistance = MathUtil.distanceInM(lineLat2, lineLong2, pointLat, pointLong);
            }
        } else {
            // The projected point's x is read back as latitude and y as longitude, matching how
            // Point was built.
            double nearestLat1 = userProjectionOnSegment.getUserPointOnSegment().x/scale;
            double nearestLon1 = userProjectionOnSegment.getUserPointOnSegment().y/scale;
            minDistance = MathUtil.distanceInM(nearestLat1, nearestLon1, pointLat, pointLong);
        }

        return minDistance;
    }

    public static double distanceBetweenPoints(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x2 - x1,2) + Math.pow(y2 - y1,2));
    }

    /**
     * Line through the two points written as Ax + By + C = 0. Line (0,0)-(10,0) gives A = 0, B =
     * 10, C = 0, so point (3,4) is |40| / 10 = 4 away. If both points are equal, A and B are 0 and
     * the division by zero yields NaN or Infinity.
     */
    public static double distanceFromPointToLine(long x, long y, long x1, long y1, long x2, long y2) {

        long A = y1 - y2;
        long B = x2 - x1;
        long C = x1*y2 - x2*y1;

        return Math.abs(A*x + B*y + C)/Math.sqrt(A*A+B*B);

    }

    /**
     * Slope-intercept form, so a vertical line (x1 == x2) or a horizontal one (slope 0) gives
     * infinite slopes. Line (0,0)-(2,2) with point (2,0): a = 1, b1 = 0, p = -1, b2 = 2, x3 = 1,
     * y3 = 1.
     */
    public static Point findIntersectionPointOfPerpendicularToLine(double x, double y, double x1, double y1, double x2, double y2) {

        // line
        double a = (y2 - y1) / (x2 - x1);
        double b1 = y1 - a * x1;

        // perpendicular
        double p = -1 / a;
        double b2 = y - p * x;

        // x - coordinates
        double x3 = (b2 - b1) / (a - p);

        // y - coordinates
        double y3 = a * x3 + b1;

        return new Point(x3, y3);

    }

    /**
     * Center of the polygon outline, not of its area: each edge midpoint weighted by edge length,
     * divided by the perimeter. Square (0,0),(2,0),(2,2),(0,2) has edge centers
     * (1,0),(2,1),(1,2),(0,1), each of length 2, so the sums (8,8) divided by 8 give (1,1).
     */
    public Point weightCenterOfFrame(List<Point> polygonPoints) {

        List<Line> lines = new ArrayList<Line>();

        for (int i = 0; i < polygonPoints.size(); i++) {

            // The last point is joined back to the first, closing the polygon.
            if (i == polygonPoints.size()-1) {
                lines.add(new Line(polygonPoints.get(i), polygonPoints.get(0)));
            } else {
                lines.add(new Line(polygonPoints.get(i), polygonPoints.get(i+1)));
            }

        }

        double perimeter = perimeterSize(lines);
        Point point = null;
        // An empty list or all-equal points give perimeter 0, and null is returned.
        if (perimeter != 0) {

            double xCoord = 0;
            double yCoord = 0;
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);

                xCoord = xCoord + line.centerPoint().x * line.lineLength();
                yCoord = yCoord + line.centerPoint().y * line.lineLength();
            }

            xCoord = xCoord / perimeter;
            yCoord = yCoord / perimeter;

            point = new Point(xCoord, yCoord);
        }

        return point;

    }

    /**
     * Check if point inside polygon
     * @param testPoint
     * @param polygon
     * @return true if point is inside polygon
     */
    public boolean isPointInsidePolygon(Point testPoint, List<Point> polygon) {

        // Counts edges crossed by a ray from the test point toward increasing x; an odd count
        // means inside.
        int crossingCount = 0;
        for (int i = 0; i < polygon.size(); i++) {
            // For i = 0 the previous point is the last one, closing the polygon.
            Point polyPoint1 = polygon.get(i > 0 ? i - 1 : polygon.size() - 1);
            Point polyPoint2 = polygon.get(i);
            if (isIntersect(testPoint, polyPoint1, polyPoint2)) {
                ++crossingCount;
            }
        }

        return (crossingCount % 2) == 1;
    }

    public boolean isIntersect(Point testPoint, Point polyPoint1, Point polyPoint2) {

        double y0_early = polyPoint1.y - testPoint.y;
        double y0_late = polyPoint2.y - testPoint.y;
        // Equal signs put the edge fully above or below the test point's y, so it cannot cross the
        // ray.
        if (Math.signum(y0_early) == Math.signum(y0_late)) {
            return false;
        }

        double x0_early = polyPoint1.x - testPoint.x;
        double x0_late = polyPoint2.x - testPoint.x;
        // Both ends at or to the right of the test point: the edge crosses the ray.
        if (x0_early >= 0 && x0_late >= 0) {
            return true;
        }

        if (x0_early < 0 && x0_late < 0) {
            return false;
        }

        // For an edge spanning the test y, x0_early - delta_x0 is the crossing x minus the test x,
        // so the crossing is on the ray when delta_x0 <= x0_early.
        double delta_x0 = (polyPoint1.x - polyPoint2.x) * y0_early / (polyPoint1.y - polyPoint2.y);

        return (delta_x0 <= x0_early);
    }

    /**
     * Calculates the perimeter size for a collection of sectors
     *
     * @param lines
     * @return sum of the line lengths
     */
    private double perimeterSize(List<Line> lines) {

        double result = 0;
        // A null or empty list sums to 0.
        if (lines != null && !lines.isEmpty()) {
            for (Line line : lines) {
                result += line.lineLength();
            }
        }
        return result;
    }

    /**
     * Inner, not static, so a Line can only be created through a MathUtil instance.
     */
    public class Line {

        private Point startPoint;
        private Point endPoint;

        public Line(Point startPoint, Point endPoint) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        public Point centerPoint() {
            return new Point((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
        }

        public double lineLength() {
            return MathUtil.distanceBetweenPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        }

    }


    /**
     * z is set only by the three-argument constructor; the two-argument one leaves it 0.0.
     */
    public static class Point {

        public double x;
        public double y;
        public double z;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public Point(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

    }

}
