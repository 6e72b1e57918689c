package com.dravenor.gl.utils;

import android.graphics.Rect;

/**
 * A texture holding a rendered label: its GL handle and the size of the label bitmap in pixels.
 */
public class TextureForText {
    public int handler;
    public Rect textRect;
}
