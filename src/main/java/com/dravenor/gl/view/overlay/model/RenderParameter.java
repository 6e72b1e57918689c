/*
 * Mutable bundle of position, scale, angles, matrices, frustum and view width that is passed to
 * each overlay's draw and postDraw calls.
 */
package com.dravenor.gl.view.overlay.model;

import com.dravenor.gl.utils.Frustum;

public class RenderParameter {

    public float x;
    public float y;
    public float scale;
    public float angle;
    public float angleRad;
    public float[] mModel;
    public float[] mViewMatrix;
    public float[] mvpMatrix;
    public float[] mProjectionMatrix;
    public Frustum frustum;
    public float eyeY;
    public float eyeYRad;
    public float widthGLView;
    public boolean inScaleMode = false;
}
