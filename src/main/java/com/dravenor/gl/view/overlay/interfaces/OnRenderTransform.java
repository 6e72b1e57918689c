/*
 * Single-method callback that receives a RenderParameter through onRenderChangeModel.
 */
package com.dravenor.gl.view.overlay.interfaces;

import com.dravenor.gl.view.overlay.model.RenderParameter;

public interface OnRenderTransform {
    void onRenderChangeModel(RenderParameter parameter);
}
