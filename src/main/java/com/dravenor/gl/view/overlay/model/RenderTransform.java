/*
 * Plain mutable holder of an angle, a scale and an x, y position.
 */
package com.dravenor.gl.view.overlay.model;

public class RenderTransform {
    public float angle;
    public float scale;
    public float x;
    public float y;
}
