/*
 * Passes single-finger scrolls to the IGLV view's onScroll and returns its result. It returns
 * false when either event is null or has several pointers, or when the view's multitouch detector
 * is in progress.
 */
package com.dravenor.gl.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dravenor.gl.view.interfaces.IGLV;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private IGLV view;

    public GestureListener(IGLV view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return e1 != null && e2 != null && e1.getPointerCount() <= 1
                && e2.getPointerCount() <= 1
                && !view.getMultitouchGestureDetector().isInProgress()
                && view.onScroll(distanceX, distanceY);
    }
}
