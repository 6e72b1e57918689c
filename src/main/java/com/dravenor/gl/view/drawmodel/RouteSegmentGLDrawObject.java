package com.dravenor.gl.view.drawmodel;

import android.opengl.GLES20;

/**
 * The dashes of one route segment: separate triangles in one colour, drawn with a matrix the
 * route overlay builds per frame to move them along the segment.
 */
public class RouteSegmentGLDrawObject extends SimpleGLDrawObject {

    public RouteSegmentGLDrawObject(int coordinatesPerVertex, float[] coordinates, float[] color) {
        super(coordinatesPerVertex, coordinates, color, null);
    }

    public void draw(float[] mvpMatrix) {
        drawWithMatrix(mvpMatrix, GLES20.GL_TRIANGLES);
    }
}
