/*
 * Receives each frame's rotation angle together with the rotation center point.
 */
package com.dravenor.gl.utils.animation.interfaces;

public interface AnimationActionRotate extends AnimationAction{
    void onAnimationAction(float angel, float[] point);
}
