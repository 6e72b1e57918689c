package com.norlavik.surface.library;

/**
 * The surface the overlays paint on.
 */
public interface IndoorsSurface {

    /**
     * Something an overlay paints has changed; the surface repaints.
     */
    void updatePainter();
}
