/*
 * Default overlay behaviour: an isDraw flag, on by default, that setDraw switches and subclasses
 * may check before drawing, plus a no-op postDraw and a max Z level of zero for subclasses to
 * override.
 */
package com.dravenor.gl.view.overlay;

import com.dravenor.gl.view.overlay.interfaces.IBaseOverlay;
import com.dravenor.gl.view.overlay.model.RenderParameter;

/**
 * BaseOverlay Abstract class implement all common Behavior with all Overlays
 *
 */
public abstract class BaseOverlay implements IBaseOverlay {

    boolean isDraw = true;

    public BaseOverlay() {
    }

    public float getMaxOverlayZLevel() {
        return 0;
    }

    @Override
    public void postDraw(RenderParameter renderParameter) {

    }

    @Override
    public void setDraw(Boolean draw) {
        isDraw = draw;
    }
}
