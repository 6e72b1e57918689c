package com.dravenor.gl.view.overlay;

/**
 * Intersection of a touch line, given by two points on it, with a rectangle or a triangle. The
 * line is unbounded in both directions, like the sphere test in TouchUtil.
 */
public class TestIntersect {

    private static final float EPSILON = 1e-9f;

    public static class Vector3 {
        public float x;
        public float y;
        public float z;

        public Vector3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        Vector3 minus(Vector3 other) {
            return new Vector3(x - other.x, y - other.y, z - other.z);
        }

        Vector3 cross(Vector3 other) {
            return new Vector3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
        }

        float dot(Vector3 other) {
            return x * other.x + y * other.y + z * other.z;
        }
    }

    /**
     * The rectangle has corners s1, s2 and s3, with s1 next to both: its points are
     * s1 + u (s2 - s1) + v (s3 - s1) for u and v from 0 to 1.
     */
    public static boolean intersectRayWithSquare(Vector3 r1, Vector3 r2, Vector3 s1, Vector3 s2, Vector3 s3) {
        Vector3 edgeU = s2.minus(s1);
        Vector3 edgeV = s3.minus(s1);
        Vector3 hit = intersectPlane(r1, r2, s1, edgeU.cross(edgeV));
        if (hit == null) {
            return false;
        }
        Vector3 toHit = hit.minus(s1);
        float u = toHit.dot(edgeU);
        float v = toHit.dot(edgeV);
        return u >= 0 && u <= edgeU.dot(edgeU) && v >= 0 && v <= edgeV.dot(edgeV);
    }

    /**
     * Möller–Trumbore test of the line through r1 and r2 against the triangle t1, t2, t3.
     */
    public static boolean intersectRayAndTriangle(Vector3 r1, Vector3 r2, Vector3 t1, Vector3 t2, Vector3 t3) {
        Vector3 direction = r2.minus(r1);
        Vector3 edge1 = t2.minus(t1);
        Vector3 edge2 = t3.minus(t1);
        Vector3 p = direction.cross(edge2);
        float determinant = edge1.dot(p);
        if (Math.abs(determinant) < EPSILON) {
            return false;
        }
        Vector3 s = r1.minus(t1);
        float u = s.dot(p) / determinant;
        if (u < 0 || u > 1) {
            return false;
        }
        Vector3 q = s.cross(edge1);
        float v = direction.dot(q) / determinant;
        return v >= 0 && u + v <= 1;
    }

    /**
     * Where the line through r1 and r2 meets the plane through point with the given normal; null
     * when the line runs parallel to it.
     */
    private static Vector3 intersectPlane(Vector3 r1, Vector3 r2, Vector3 point, Vector3 normal) {
        Vector3 direction = r2.minus(r1);
        float denominator = normal.dot(direction);
        if (Math.abs(denominator) < EPSILON) {
            return null;
        }
        float t = normal.dot(point.minus(r1)) / denominator;
        return new Vector3(r1.x + direction.x * t, r1.y + direction.y * t, r1.z + direction.z * t);
    }
}
