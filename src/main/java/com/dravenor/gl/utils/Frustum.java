package com.dravenor.gl.utils;

import android.opengl.Matrix;

/**
 * The six clip planes (left, right, bottom, top, near, far) of the current view, each as
 * a, b, c, d with a*x + b*y + c*z + d >= 0 inside, normalised so that (a, b, c) has length 1.
 */
public class Frustum {
    private final float[] planes = new float[24];
    private final float[] clip = new float[16];

    /**
     * Extracts the planes from projection × modelView, so they are in model space.
     */
    public void update(float[] projection, float[] modelView) {
        Matrix.multiplyMM(clip, 0, projection, 0, modelView, 0);
        for (int plane = 0; plane < 6; plane++) {
            // Row 3 plus or minus row 0, 1 or 2 of the column-major matrix.
            int row = plane / 2;
            float sign = plane % 2 == 0 ? 1 : -1;
            for (int column = 0; column < 4; column++) {
                planes[plane * 4 + column] = clip[column * 4 + 3] + sign * clip[column * 4 + row];
            }
            float length = (float) Math.sqrt(planes[plane * 4] * planes[plane * 4]
                    + planes[plane * 4 + 1] * planes[plane * 4 + 1]
                    + planes[plane * 4 + 2] * planes[plane * 4 + 2]);
            if (length > 0) {
                for (int i = 0; i < 4; i++) {
                    planes[plane * 4 + i] /= length;
                }
            }
        }
    }
}
