/*
 * Declares the same three scale callbacks as OnMultitouchGestureListener, with identical
 * signatures, as a separate type not related to it by inheritance.
 */
package com.dravenor.gl.view.interfaces;

import com.dravenor.gl.gestures.MultitouchGestureDetector;

public interface SimpleOnScaleGestureListener {
    boolean onScaleBegin(MultitouchGestureDetector mgd, final float fx, final float fy);

    boolean onScale(MultitouchGestureDetector mgd, final float fx, final float fy, final float scaleX, final float scaleY);

    void onScaleEnd(MultitouchGestureDetector mgd);
}
