/*
 * Abstract base for drawable GL objects, each rendered through draw(RenderParameter).
 */
package com.dravenor.gl.view.drawmodel;

import com.dravenor.gl.view.overlay.model.RenderParameter;

abstract public class GeneralOpenGLDrawing {
    public abstract void draw(RenderParameter renderParameter);
}
