package ae.solsanex.dmat.capitalguide.ui.views.map.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger gesture detector for the canvas map: pinch scale and rotation together, like
 * ScaleGestureDetector with a rotation angle added. The gesture begins when a second finger goes
 * down and ends when fewer than two remain. Each move reports the change since the previous move
 * (scale factor and rotation delta), the current span and the focus between the first two
 * fingers.
 */
public class MultitouchGestureDetector {

    private final SimpleOnScaleGestureListener listener;
    private boolean inProgress;
    /**
     * Set when a third finger lifts: the remaining fingers are re-read on the next move without
     * reporting a change, so the gesture does not jump.
     */
    private boolean rereadPointers;
    private float currentSpan;
    private float previousSpan;
    private float currentAngle;
    private float previousAngle;
    private float focusX;
    private float focusY;

    public MultitouchGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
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
                    previousSpan = currentSpan;
                    previousAngle = currentAngle;
                    inProgress = listener.onScaleBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    previousSpan = currentSpan;
                    previousAngle = currentAngle;
                    readPointers(event);
                    if (rereadPointers) {
                        rereadPointers = false;
                        previousSpan = currentSpan;
                        previousAngle = currentAngle;
                    } else {
                        listener.onScale(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (inProgress) {
                    // The lifted pointer is still counted in this event.
                    if (event.getPointerCount() - 1 < 2) {
                        endGesture();
                    } else {
                        rereadPointers = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    endGesture();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void endGesture() {
        inProgress = false;
        rereadPointers = false;
        listener.onScaleEnd(this);
    }

    /**
     * Span, angle and focus of pointers 0 and 1. The angle is counter-clockwise on screen, in
     * degrees; screen y points down, so it is negated.
     */
    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        float dx = x1 - x0;
        float dy = y1 - y0;
        currentSpan = (float) Math.sqrt(dx * dx + dy * dy);
        currentAngle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Ratio of the current span to the previous one; 1 when nothing moved. Example: fingers moving
     * from 200 px to 220 px apart give 1.1.
     */
    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

    /**
     * Distance between the first two fingers, in pixels.
     */
    public float getCurrentSpan() {
        return currentSpan;
    }

    /**
     * Counter-clockwise turn of the fingers since the previous move, in degrees, within -180..180.
     */
    public float getRotationDegreesDelta() {
        float delta = currentAngle - previousAngle;
        if (delta > 180) delta -= 360;
        if (delta < -180) delta += 360;
        return delta;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Callbacks of the detector. Extend it and override the ones needed.
     */
    public static class SimpleOnScaleGestureListener {

        /**
         * @return true to go on with the gesture
         */
        public boolean onScaleBegin(MultitouchGestureDetector detector) {
            return true;
        }

        /**
         * @return true when the change was used
         */
        public boolean onScale(MultitouchGestureDetector detector) {
            return false;
        }

        public void onScaleEnd(MultitouchGestureDetector detector) {
        }
    }
}
