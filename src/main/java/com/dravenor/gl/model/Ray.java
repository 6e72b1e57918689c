package com.dravenor.gl.model;

import com.dravenor.net.model.NodeModel;

/**
 * A touch ray in model space: two points on it and the vector between them.
 */
public class Ray {
    public NodeModel point;
    public NodeModel point2;
    public float[] vector;
}
