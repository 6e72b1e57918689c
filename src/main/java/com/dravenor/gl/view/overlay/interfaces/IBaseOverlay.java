/*
 * Contract for an overlay that draws and post-draws with a shared RenderParameter, can be switched
 * by setDraw, and reports its OverlayType.
 */
package com.dravenor.gl.view.overlay.interfaces;

import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;

public interface IBaseOverlay {
    void draw(RenderParameter parameter);

    void postDraw(RenderParameter parameter);

    void setDraw(Boolean isDraw);

    OverlayType getOverlayType();

}
