package com.dravenor.gl.model;

/**
 * Bounding sphere used for touch and overlap tests; every field starts at 0.
 */
public class Sphere {
    public float x;
    public float y;
    public float z;
    public float r;
}
