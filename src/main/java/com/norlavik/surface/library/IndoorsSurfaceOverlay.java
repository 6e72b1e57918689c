package com.norlavik.surface.library;

import android.graphics.Canvas;

/**
 * A painter layered on an IndoorsSurface.
 */
public interface IndoorsSurfaceOverlay {

    void initialize(SurfacePainterConfiguration configuration);

    void paint(Canvas canvas, SurfaceState state);

    void destroy();
}
