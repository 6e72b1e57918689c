/*
 * Receives each frame's interpolated x and y position during a move.
 */
package com.dravenor.gl.utils.animation.interfaces;

public interface AnimationActionTransform extends AnimationAction{
    void onAnimationTransform(float x, float y);
}
