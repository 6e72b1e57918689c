package com.dravenor.gl.utils;

/**
 * Render values shared between route overlays: the route dash length, the last drawn scale and
 * the last change of scale. The scale starts at 1 because the first route build divides by it.
 */
public class GLConstants {
    public static float renderDepth = 0.1f;
    public static float renderScale = 1f;
    public static float renderDtScale = 0f;
}
