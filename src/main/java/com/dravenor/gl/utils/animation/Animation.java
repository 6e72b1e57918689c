package com.dravenor.gl.utils.animation;

import com.dravenor.gl.utils.animation.interfaces.AnimationAction;

public abstract class Animation {

    /**
     * Animation length in milliseconds; subclasses divide their total change by it and finish once
     * dT exceeds it.
     */
    float speed;
    /** 0 before the first frame, 1 while running, -1 when the animation is finished */
    int animationStatus = 0;
    /** Difference between current time and start animation time */
    long dT;
    AnimationAction animationAction;
    /** Time in millisec of the first onAnimate call */
    private long previousTime;

    /** Advances the animation to the current time; the first call marks the animation start. */
    public void onAnimate() {
        long currentTime = System.currentTimeMillis();
        // Zero means no frame has run yet, so onAnimationStart fires only on the first call.
        if(previousTime == 0) {
            previousTime = currentTime;
            animationAction.onAnimationStart();
        }
        dT = currentTime - previousTime;
    }

    public boolean isAnimationEnd() {
        return animationStatus == -1;
    }

    public boolean isAnimationStart() {
        return animationStatus == 0;
    }

    public void terminate() {
         animationStatus = -1;
    }

    public abstract void forceFinish();

}
