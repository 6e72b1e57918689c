package com.dravenor.gl.model.function;

import com.dravenor.net.model.NodeModel;

/**
 * A straight wall from start to end with a thickness (depth) and a height. Each end is a
 * WallJoint that also holds the two corner points of the wall's footprint at that end: left and
 * right of the direction start to end. Corners start square to the wall; WallViewModel moves them
 * to mitre joints where walls meet. The 3D model is a box of 6 faces, 36 vertices.
 */
public class WallLinearFunction {

    /**
     * Height of a door opening as a part of the wall height. A wall split by doors (start level 1)
     * is drawn only above it; the pieces beside the doors are drawn full height.
     */
    private static final float DOOR_HEIGHT_PART = 0.7f;
    /**
     * Walls whose directions differ by less than about half a degree count as parallel.
     */
    private static final float PARALLEL_SIN = 0.01f;
    private static final float[] WALL_COLOR = new float[]{0.6f, 0.6f, 0.6f, 1f};

    private final WallJoint start;
    private final WallJoint end;
    private final float depth;
    private final float wallHeight;
    private final float deltaError;
    private final float length;
    /**
     * Unit direction from start to end.
     */
    private final float dirX;
    private final float dirY;
    private float startWallZ = 0;
    private int startLevel;

    /**
     * @param depth      wall thickness
     * @param startLevel -1 or 0 for a wall from its bottom, 1 for the part above door openings
     * @param wallHeight z of the wall top
     * @param deltaError how far a point may lie from the wall and still be on it
     */
    public static WallLinearFunction create(NodeModel start, NodeModel end, float depth, float startLevel, float wallHeight, float deltaError) {
        return new WallLinearFunction(start, end, depth, (int) startLevel, wallHeight, deltaError);
    }

    private WallLinearFunction(NodeModel startNode, NodeModel endNode, float depth, int startLevel, float wallHeight, float deltaError) {
        this.depth = depth;
        this.startLevel = startLevel;
        this.wallHeight = wallHeight;
        this.deltaError = deltaError;
        float dx = endNode.x - startNode.x;
        float dy = endNode.y - startNode.y;
        length = (float) Math.sqrt(dx * dx + dy * dy);
        dirX = dx / length;
        dirY = dy / length;
        float half = depth / 2;
        start = new WallJoint(startNode);
        start.left = new NodeModel(startNode.x - dirY * half, startNode.y + dirX * half);
        start.right = new NodeModel(startNode.x + dirY * half, startNode.y - dirX * half);
        end = new WallJoint(endNode);
        end.left = new NodeModel(endNode.x - dirY * half, endNode.y + dirX * half);
        end.right = new NodeModel(endNode.x + dirY * half, endNode.y - dirX * half);
    }

    public WallJoint getStart() {
        return start;
    }

    public WallJoint getEnd() {
        return end;
    }

    public float getTotalDistance() {
        return length;
    }

    public boolean isVertical() {
        return start.x == end.x;
    }

    public boolean isHorizontal() {
        return start.y == end.y;
    }

    /**
     * Angle of the wall line to the x axis in degrees, from -90 to 90; a vertical wall gives 90.
     */
    public double getAngle() {
        if (isVertical()) {
            return 90.0;
        }
        return Math.toDegrees(Math.atan((end.y - start.y) / (end.x - start.x)));
    }

    public NodeModel getCenter() {
        return new NodeModel((start.x + end.x) / 2, (start.y + end.y) / 2);
    }

    /**
     * True when the wall runs towards smaller x; a vertical wall when it runs towards smaller y.
     */
    public boolean getIsRightToLeft() {
        if (isVertical()) {
            return end.y < start.y;
        }
        return end.x < start.x;
    }

    public float getDepth() {
        return depth;
    }

    public boolean isParallel(WallLinearFunction other) {
        return Math.abs(dirX * other.dirY - dirY * other.dirX) < PARALLEL_SIN;
    }

    /**
     * Bottom z of the wall.
     */
    public void setStartWallZ(float startWallZ) {
        this.startWallZ = startWallZ;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    /**
     * True when the point lies within deltaError of the wall segment.
     */
    public boolean isPointOnLine(float x, float y) {
        return isPointOnLine(x, y, deltaError);
    }

    public boolean isPointOnLine(float x, float y, float depth) {
        return distanceToSegment(x, y) <= depth;
    }

    /**
     * Foot of the perpendicular from the node to the wall line.
     */
    public NodeModel correctNodeToLineFn(NodeModel nodeModel) {
        float t = (nodeModel.x - start.x) * dirX + (nodeModel.y - start.y) * dirY;
        return new NodeModel(start.x + dirX * t, start.y + dirY * t);
    }

    /**
     * Same foot of the perpendicular for a node within depth of the wall; a node farther away is
     * returned as a copy, unmoved.
     */
    public NodeModel correctNodeToLineFn(NodeModel nodeModel, float depth) {
        if (isPointOnLine(nodeModel.x, nodeModel.y, depth)) {
            return correctNodeToLineFn(nodeModel);
        }
        return new NodeModel(nodeModel.x, nodeModel.y, nodeModel.z);
    }

    /**
     * Distance between two points in the floor plane; z is ignored.
     */
    public static float getDistanceToSegment(NodeModel first, NodeModel second) {
        float dx = second.x - first.x;
        float dy = second.y - first.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float distanceToSegment(float x, float y) {
        float t = (x - start.x) * dirX + (y - start.y) * dirY;
        if (t < 0) t = 0;
        if (t > length) t = length;
        float dx = x - (start.x + dirX * t);
        float dy = y - (start.y + dirY * t);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * x, y, z and the normal of each vertex: 36 vertices of the box in 3D, or the 6 vertices of
     * the top face in 2D.
     */
    public float[] getCoordinatesNormalesModel(boolean is3D) {
        return buildVertices(is3D, true);
    }

    /**
     * x, y, z of each vertex, in the same order as getCoordinatesNormalesModel.
     */
    public float[] getCoordinatesModel(boolean is3D) {
        return buildVertices(is3D, false);
    }

    /**
     * One RGBA colour per vertex of getCoordinatesModel.
     */
    public float[] getColor(boolean is3D) {
        int vertexCount = is3D ? 36 : 6;
        float[] colors = new float[vertexCount * 4];
        for (int i = 0; i < vertexCount; i++) {
            System.arraycopy(WALL_COLOR, 0, colors, i * 4, 4);
        }
        return colors;
    }

    /**
     * Faces in order: left side, bottom, right side, start cap, top, end cap; two triangles each,
     * wound counter-clockwise seen from outside.
     */
    private float[] buildVertices(boolean is3D, boolean withNormals) {
        float zTop = wallHeight;
        float zBottom = startLevel == 1 ? startWallZ + (wallHeight - startWallZ) * DOOR_HEIGHT_PART : startWallZ;
        float[] sLb = {start.left.x, start.left.y, zBottom};
        float[] sRb = {start.right.x, start.right.y, zBottom};
        float[] eLb = {end.left.x, end.left.y, zBottom};
        float[] eRb = {end.right.x, end.right.y, zBottom};
        float[] sLt = {start.left.x, start.left.y, zTop};
        float[] sRt = {start.right.x, start.right.y, zTop};
        float[] eLt = {end.left.x, end.left.y, zTop};
        float[] eRt = {end.right.x, end.right.y, zTop};
        int stride = withNormals ? 6 : 3;
        float[] out = new float[(is3D ? 36 : 6) * stride];
        int offset = 0;
        if (is3D) {
            offset = addQuad(out, offset, withNormals, sLb, eLb, eLt, sLt, new float[]{-dirY, dirX, 0});
            offset = addQuad(out, offset, withNormals, sLb, sRb, eRb, eLb, new float[]{0, 0, -1});
            offset = addQuad(out, offset, withNormals, sRb, eRb, eRt, sRt, new float[]{dirY, -dirX, 0});
            offset = addQuad(out, offset, withNormals, sLb, sRb, sRt, sLt, new float[]{-dirX, -dirY, 0});
            offset = addQuad(out, offset, withNormals, sLt, sRt, eRt, eLt, new float[]{0, 0, 1});
            addQuad(out, offset, withNormals, eLb, eRb, eRt, eLt, new float[]{dirX, dirY, 0});
        } else {
            addQuad(out, offset, withNormals, sLt, sRt, eRt, eLt, new float[]{0, 0, 1});
        }
        return out;
    }

    /**
     * Writes the quad a-b-c-d as triangles a-b-c and a-c-d, reversed if needed so they face the
     * outward direction. The normal written is the face's own, turned to that direction.
     */
    private static int addQuad(float[] out, int offset, boolean withNormals,
                               float[] a, float[] b, float[] c, float[] d, float[] outward) {
        float[] normal = cross(a, b, c);
        if (normal[0] * outward[0] + normal[1] * outward[1] + normal[2] * outward[2] < 0) {
            float[] swap = b;
            b = d;
            d = swap;
            normal[0] = -normal[0];
            normal[1] = -normal[1];
            normal[2] = -normal[2];
        }
        float len = (float) Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]);
        if (len > 0) {
            normal[0] /= len;
            normal[1] /= len;
            normal[2] /= len;
        } else {
            normal = outward;
        }
        float[][] vertices = {a, b, c, a, c, d};
        for (float[] vertex : vertices) {
            out[offset++] = vertex[0];
            out[offset++] = vertex[1];
            out[offset++] = vertex[2];
            if (withNormals) {
                out[offset++] = normal[0];
                out[offset++] = normal[1];
                out[offset++] = normal[2];
            }
        }
        return offset;
    }

    /**
     * (b - a) x (c - a); zero for a degenerate triangle, and addQuad then uses the outward
     * direction as the normal.
     */
    private static float[] cross(float[] a, float[] b, float[] c) {
        float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
        return new float[]{uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
    }

    /**
     * One end of a wall: the end point itself (its x, y, z) plus the left and right corners of the
     * footprint there.
     */
    public static class WallJoint extends NodeModel {
        private final NodeModel nodeModelOrigin;
        NodeModel left;
        NodeModel right;

        WallJoint(NodeModel nodeModelOrigin) {
            super(nodeModelOrigin.x, nodeModelOrigin.y, nodeModelOrigin.z);
            this.nodeModelOrigin = nodeModelOrigin;
        }

        /**
         * The node the wall was created from.
         */
        public NodeModel getNodeModelOrigin() {
            return nodeModelOrigin;
        }

        public NodeModel getLeft() {
            return left;
        }

        public void setLeft(NodeModel left) {
            this.left = left;
        }

        public NodeModel getRight() {
            return right;
        }

        public void setRight(NodeModel right) {
            this.right = right;
        }
    }
}
