/*
 * Scale-gesture callbacks from MultitouchGestureDetector. Begin and each step get a focal point,
 * and each step also gets separate X and Y scale factors.
 */
package com.dravenor.gl.view.interfaces;

import com.dravenor.gl.gestures.MultitouchGestureDetector;

public interface OnMultitouchGestureListener {

    boolean onScaleBegin(MultitouchGestureDetector mgd, final float fx, final float fy);

    boolean onScale(MultitouchGestureDetector mgd, final float fx, final float fy, final float scaleX, final float scaleY);

    void onScaleEnd(MultitouchGestureDetector mgd);
}
