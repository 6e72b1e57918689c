package com.dravenor.gl.view.drawmodel;

import android.opengl.GLES20;

/**
 * A filled circle in one colour, given as a triangle fan: the centre, then the rim points (x, y,
 * z each).
 */
public class CircleGLDrawObject extends SimpleGLDrawObject {

    /**
     * @param coordinates the fan, or null to set it later through setNodes
     */
    public CircleGLDrawObject(float[] coordinates, float[] color) {
        super(3, coordinates, color, null);
    }

    public void draw(float[] mvpMatrix) {
        drawWithMatrix(mvpMatrix, GLES20.GL_TRIANGLE_FAN);
    }
}
