package com.dravenor.gl.view.drawmodel;

/**
 * The last touch ray as a line between two model-space points, x, y, z of each.
 */
public class RayModel {
    private final float[] lineCoordinates = new float[6];

    /**
     * Takes x, y and z of each point; a fourth component is ignored.
     */
    public void moveIntersectionLineEndPoint(float[] point0, float[] point1) {
        System.arraycopy(point0, 0, lineCoordinates, 0, 3);
        System.arraycopy(point1, 0, lineCoordinates, 3, 3);
    }
}
