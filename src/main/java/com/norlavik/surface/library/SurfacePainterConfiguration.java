/*
 * Bundles the paint settings the surface overlays use: one PaintConfiguration for the background
 * where no tile is drawn and one for debug text. Each PaintConfiguration holds a color, style and
 * text size and copies them onto a Paint the caller supplies, so overlays keep their own Paint
 * objects.
 */
package com.norlavik.surface.library;

import android.graphics.Paint;

/**
 * The paints the overlays of a surface use.
 */
public class SurfacePainterConfiguration {

    /**
     * Immutable values, so one instance can be applied to any number of Paint objects.
     */
    public static class PaintConfiguration {

        private final int color;

        private final Paint.Style style;

        private final float textSize;

        public PaintConfiguration(int color, Paint.Style style, float textSize) {
            this.color = color;
            this.style = style;
            this.textSize = textSize;
        }

        /**
         * Overwrites color, style and text size on the given Paint and always turns antialiasing
         * on; other Paint settings stay as they were.
         */
        public void applyTo(Paint paint) {
            paint.setColor(color);
            paint.setStyle(style);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
        }
    }

    private final PaintConfiguration noTilePaintConfiguration;

    private final PaintConfiguration debugTextPaintConfiguration;

    public SurfacePainterConfiguration(PaintConfiguration noTilePaintConfiguration,
                                       PaintConfiguration debugTextPaintConfiguration) {
        this.noTilePaintConfiguration = noTilePaintConfiguration;
        this.debugTextPaintConfiguration = debugTextPaintConfiguration;
    }

    /**
     * The background where no tile is painted.
     */
    public PaintConfiguration getNoTilePaintConfiguration() {
        return noTilePaintConfiguration;
    }

    public PaintConfiguration getDebugTextPaintConfiguration() {
        return debugTextPaintConfiguration;
    }
}
