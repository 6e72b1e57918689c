/*
 * Moves a point along a straight line from (startX, startY) to (endX, endY) over speed
 * milliseconds, reporting each frame's position to an AnimationActionTransform. Past the duration,
 * forceFinish snaps to the end point and calls onAnimationEnd.
 */
package com.dravenor.gl.utils.animation;

import com.dravenor.gl.utils.animation.interfaces.AnimationActionTransform;

public class TransformAnimation extends Animation{

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private float dxDt;
    private float dyDt;

    public TransformAnimation(float startX, float startY, float endX, float endY, long speed, AnimationActionTransform animationAction) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;

        this.speed = speed;
        this.animationAction = animationAction;

        float dx = endX - startX;
        float dy = endY - startY;

        // Per-millisecond velocities: 0 to 100 over 200 ms gives 0.5, so at dT 50 x is 25.
        dxDt = dx / speed;
        dyDt = dy / speed;
    }

    @Override
    public void onAnimate() {
        super.onAnimate();

        if (dT > speed) {
            forceFinish();
        } else {

            animationStatus = 1;

            float xNormal = startX + (dxDt * dT);
            float yNormal = startY + (dyDt * dT);

            ((AnimationActionTransform)animationAction).onAnimationTransform(xNormal, yNormal);
        }
    }

    @Override
    public void forceFinish() {
        // Status -1 blocks a second end callback when forceFinish is reached both from onAnimate
        // and from outside.
        if(animationStatus != -1){
            animationStatus = -1;
            ((AnimationActionTransform)animationAction).onAnimationTransform(endX, endY);
            animationAction.onAnimationEnd();
        }
    }
}
