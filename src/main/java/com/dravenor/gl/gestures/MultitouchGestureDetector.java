package com.dravenor.gl.gestures;

import android.content.Context;
import android.view.MotionEvent;

import com.dravenor.gl.view.interfaces.OnMultitouchGestureListener;

/**
 * Two-finger gesture detector: scale, rotation and focus of the first two pointers. The gesture
 * begins when a second finger goes down and ends when fewer than two remain. Each move reports the
 * change since the previous event and passes the raw finger positions to the listener as
 * y0, y1, x0, x1 (pointer 0 and pointer 1).
 */
public class MultitouchGestureDetector {

    private final OnMultitouchGestureListener listener;
    private boolean inProgress;
    /**
     * Distance between the two fingers and their angle, as of the last event read.
     */
    private float span;
    private float angle;
    private float scaleFactor = 1;
    private float rotationDegreesDelta = 0;
    private float focusX;
    private float focusY;

    public MultitouchGestureDetector(Context context, OnMultitouchGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Reads pointers by index, so an event whose pointer data is inconsistent may throw
     * IllegalArgumentException from MotionEvent.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    scaleFactor = 1;
                    rotationDegreesDelta = 0;
                    inProgress = listener.onScaleBegin(this, focusX, focusY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float previousSpan = span;
                    float previousAngle = angle;
                    readPointers(event);
                    scaleFactor = previousSpan > 0 ? span / previousSpan : 1;
                    rotationDegreesDelta = angle - previousAngle;
                    // Keeps the step within -180..180 when the angle wraps around.
                    if (rotationDegreesDelta > 180) rotationDegreesDelta -= 360;
                    if (rotationDegreesDelta < -180) rotationDegreesDelta += 360;
                    listener.onScale(this, event.getY(0), event.getY(1), event.getX(0), event.getX(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is still counted in this event.
                if (inProgress && event.getPointerCount() - 1 < 2) {
                    endGesture();
                } else if (inProgress) {
                    // Re-reads the two pointers that become 0 and 1 once the lifted one is gone.
                    int lifted = event.getActionIndex();
                    readPointers(event, lifted == 0 ? 1 : 0, lifted <= 1 ? 2 : 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    endGesture();
                }
                break;
        }
        return inProgress;
    }

    private void endGesture() {
        inProgress = false;
        scaleFactor = 1;
        rotationDegreesDelta = 0;
        listener.onScaleEnd(this);
    }

    /**
     * Span, angle and focus of pointers 0 and 1. The angle is counter-clockwise on screen, in
     * degrees; screen y points down, so it is negated.
     */
    private void readPointers(MotionEvent event) {
        readPointers(event, 0, 1);
    }

    /**
     * Span, angle and focus of the pointers at the two given indices.
     */
    private void readPointers(MotionEvent event, int first, int second) {
        float x0 = event.getX(first);
        float y0 = event.getY(first);
        float x1 = event.getX(second);
        float y1 = event.getY(second);
        float dx = x1 - x0;
        float dy = y1 - y0;
        span = (float) Math.sqrt(dx * dx + dy * dy);
        angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Span ratio of the last move to the one before; 1 outside a gesture.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Counter-clockwise turn of the fingers since the previous move, in degrees.
     */
    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}
