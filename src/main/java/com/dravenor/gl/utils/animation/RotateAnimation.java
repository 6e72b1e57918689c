/*
 * Moves an angle linearly from start to end over speedTime milliseconds, handing each frame's
 * angle and the fixed center point to an AnimationActionRotate. Once elapsed time passes
 * speedTime, forceFinish sends the exact end angle and calls onAnimationEnd.
 */
package com.dravenor.gl.utils.animation;

import com.dravenor.gl.utils.animation.interfaces.AnimationActionRotate;

public class RotateAnimation extends Animation{

    private float startAngel;
    private float endAngel;
    private float[] centerPoint;

    private float dAngel;

    public RotateAnimation(float startAngel, float endAngel, float speedTime, float[] centerPoint, AnimationActionRotate animationActionRotate) {
        this.animationAction = animationActionRotate;
        this.startAngel = startAngel;
        this.endAngel = endAngel;
        this.speed = speedTime;
        this.centerPoint = centerPoint;
        // Shifts the start by 360 so that crossing ±180 takes the short way: start 170 and end
        // -170 become -190 to -170, a 20-degree turn.
        if(startAngel > 90 && endAngel < -90){
            this.startAngel = -360 + startAngel;
        } else if(startAngel < -90 && endAngel > 90){
            this.startAngel = 360 + startAngel;
        }
        dAngel = (this.endAngel - this.startAngel)/speedTime;
    }


    @Override
    public void onAnimate() {
        super.onAnimate();
        // Equal angles end with status -1 but without any onAnimationEnd call.
        if(dAngel == 0){
            terminate();
        } else if(dT > speed){
            forceFinish();
        } else {
            animationStatus = 1;
            ((AnimationActionRotate)animationAction).onAnimationAction(startAngel + dAngel * dT , centerPoint);
        }
    }

    @Override
    public void forceFinish() {
        if(animationStatus != -1){
            animationStatus = -1;
            ((AnimationActionRotate)animationAction).onAnimationAction(endAngel, centerPoint);
            animationAction.onAnimationEnd();
        }
    }

}
