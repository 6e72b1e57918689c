package com.dravenor.gl.model;

import com.dravenor.gl.model.function.WallLinearFunction;
import com.dravenor.net.model.NodeModel;

/**
 * A wall as drawn: the geometry of its WallLinearFunction, and the mitre joints with the walls it
 * meets. Each joint moves the corner points of both walls to where their side lines cross.
 */
public class WallViewModel {

    WallLinearFunction wallFunction;

    public WallViewModel(WallLinearFunction wallFunction) {
        this.wallFunction = wallFunction;
    }

    public WallLinearFunction getWallFunction() {
        return wallFunction;
    }

    /**
     * 36 vertices of 6 floats: position, then normal.
     */
    public float[] getWallNodesWithNormal3D() {
        return wallFunction.getCoordinatesNormalesModel(true);
    }

    /**
     * 36 vertices of 3 floats.
     */
    public float[] getWallNodes3D() {
        return wallFunction.getCoordinatesModel(true);
    }

    public float[] getWallColor3D() {
        return wallFunction.getColor(true);
    }

    /**
     * The top face only: 6 vertices of 3 floats.
     */
    public float[] getWallNodes2D() {
        return wallFunction.getCoordinatesModel(false);
    }

    public NodeModel getStartPoint() {
        return wallFunction.getStart();
    }

    public NodeModel getEndPoint() {
        return wallFunction.getEnd();
    }

    /**
     * This wall starts where the other one ends, so both run the same way through the joint and
     * left meets left, right meets right.
     */
    public void findPointerIntersection(WallViewModel wallViewModel) {
        WallLinearFunction other = wallViewModel.getWallFunction();
        NodeModel left = intersect(wallFunction.getStart().getLeft(), wallFunction.getEnd().getLeft(),
                other.getStart().getLeft(), other.getEnd().getLeft());
        if (left != null) {
            wallFunction.getStart().setLeft(left);
            other.getEnd().setLeft(left);
        }
        NodeModel right = intersect(wallFunction.getStart().getRight(), wallFunction.getEnd().getRight(),
                other.getStart().getRight(), other.getEnd().getRight());
        if (right != null) {
            wallFunction.getStart().setRight(right);
            other.getEnd().setRight(right);
        }
    }

    /**
     * Both walls start at the joint and run away from each other, so this wall's left side meets
     * the other's right side.
     */
    public void findPointerIntersectionStartStart(WallViewModel wallViewModel) {
        WallLinearFunction other = wallViewModel.getWallFunction();
        NodeModel left = intersect(wallFunction.getStart().getLeft(), wallFunction.getEnd().getLeft(),
                other.getStart().getRight(), other.getEnd().getRight());
        if (left != null) {
            wallFunction.getStart().setLeft(left);
            other.getStart().setRight(left);
        }
        NodeModel right = intersect(wallFunction.getStart().getRight(), wallFunction.getEnd().getRight(),
                other.getStart().getLeft(), other.getEnd().getLeft());
        if (right != null) {
            wallFunction.getStart().setRight(right);
            other.getStart().setLeft(right);
        }
    }

    /**
     * Both walls end at the joint, so this wall's left side meets the other's right side.
     */
    public void findPointerIntersectionEndEnd(WallViewModel wallViewModel) {
        WallLinearFunction other = wallViewModel.getWallFunction();
        NodeModel left = intersect(wallFunction.getStart().getLeft(), wallFunction.getEnd().getLeft(),
                other.getStart().getRight(), other.getEnd().getRight());
        if (left != null) {
            wallFunction.getEnd().setLeft(left);
            other.getEnd().setRight(left);
        }
        NodeModel right = intersect(wallFunction.getStart().getRight(), wallFunction.getEnd().getRight(),
                other.getStart().getLeft(), other.getEnd().getLeft());
        if (right != null) {
            wallFunction.getEnd().setRight(right);
            other.getEnd().setLeft(right);
        }
    }

    /**
     * Crossing point of the line through p1, p2 with the line through q1, q2; null for parallel
     * lines.
     */
    private static NodeModel intersect(NodeModel p1, NodeModel p2, NodeModel q1, NodeModel q2) {
        float d1x = p2.x - p1.x;
        float d1y = p2.y - p1.y;
        float d2x = q2.x - q1.x;
        float d2y = q2.y - q1.y;
        float denominator = d1x * d2y - d1y * d2x;
        if (denominator == 0) {
            return null;
        }
        float t = ((q1.x - p1.x) * d2y - (q1.y - p1.y) * d2x) / denominator;
        return new NodeModel(p1.x + d1x * t, p1.y + d1y * t);
    }
}
