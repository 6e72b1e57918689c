/*
 * Grows or shrinks a scale value linearly over speedTime milliseconds, passing each frame's value
 * to the nested AnimationActionScale. After the duration it sends the exact endScale and then
 * calls onAnimationEnd.
 */
package com.dravenor.gl.utils.animation;

import com.dravenor.gl.utils.animation.interfaces.AnimationAction;

public class ScaleAnimation extends Animation {

    private float startScale;
    private float endScale;

    private float dScale;

    public ScaleAnimation(float startScale, float endScale, float speedTime, AnimationActionScale animationActionScale) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.speed = speedTime;
        // Scale change per millisecond: 1 to 2 over 500 gives 0.002, so at dT 250 the scale is
        // 1.5.
        dScale = (endScale - startScale)/speedTime;
        animationAction = animationActionScale;
    }

    @Override
    public void onAnimate() {
        super.onAnimate();
        if(dT > speed){
            forceFinish();
        } else {
            animationStatus = 1;
            float scale = startScale + dScale * dT;
            ((AnimationActionScale)animationAction).onAnimationScaleTo(scale);
        }
    }

    @Override
    public void forceFinish() {
        // The -1 check limits the end callbacks to one run.
        if(animationStatus != -1){
            animationStatus = -1;
            ((AnimationActionScale)animationAction).onAnimationScaleTo(endScale);
            animationAction.onAnimationEnd();
        }
    }

    public interface AnimationActionScale extends AnimationAction{
        void onAnimationScaleTo(float scale);
    }

}
