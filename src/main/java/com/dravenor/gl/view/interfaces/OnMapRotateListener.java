/*
 * Callback that receives the map's rotation angle as a boxed Float.
 */
package com.dravenor.gl.view.interfaces;

public interface OnMapRotateListener {
    void onMapRotate(Float angle);
}
