/*
 * Callbacks for an animation's first frame and for its completion.
 */
package com.dravenor.gl.utils.animation.interfaces;

public interface AnimationAction {
    void onAnimationStart();
    void onAnimationEnd();
}
