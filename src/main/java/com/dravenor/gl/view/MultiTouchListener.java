/*
 * Turns two-finger gestures into either a camera tilt or a scale and rotate on the renderer,
 * reached through IGLV. Each gesture starts undecided (modeRotateScale 0), becomes -1 for tilt or
 * 1 for scale/rotate, and keeps that mode until reset. MapGLView calls reset on pointer down and
 * up, and onScaleBegin resets as well, so each new gesture is classified afresh. A gesture made
 * while the map follows the device heading switches the mode to MONITOR_ROTATE_POSITION.
 */
package com.dravenor.gl.view;

import com.dravenor.gl.gestures.MultitouchGestureDetector;
import com.dravenor.gl.view.enums.MyLocationMonitor;
import com.dravenor.gl.view.interfaces.IGLV;
import com.dravenor.gl.view.interfaces.OnMultitouchGestureListener;

public class MultiTouchListener implements OnMultitouchGestureListener {
    private float lastRotationValue = 0;
    private float lastScaleValue = 0;

    private float lastY0Value = 0;
    private float lastY1Value = 0;

    private float lastX0Value = 0;
    private float lastX1Value = 0;

    private float firstX0Value = 0;
    private float firstX1Value = 0;

    private boolean scalingMode = false;
    private boolean rotatingMode = false;
    private boolean rotatingXMode = false;

    private boolean isParallel = false;
    private int parallelFlag = 0;
    private int modeRotateScale = 0;
    private IGLV mapGLView;

    public MultiTouchListener(IGLV mapGLView) {
        this.mapGLView = mapGLView;
    }

    /**
     * The -1 marks the start positions as unset, so the next onScale records the fingers' current
     * x as the reference.
     */
    public void reset(){
        modeRotateScale = 0;
        parallelFlag = 0;
        firstX0Value = -1;
        firstX1Value = -1;
    }

    @Override
    public boolean onScale(MultitouchGestureDetector detector, float y0, float y1, float x0, float x1) {
        final float scaleFactor = detector.getScaleFactor();
        final float rotation = detector.getRotationDegreesDelta();
        // Until the mode is decided, a gesture whose two fingers stay level and barely move
        // horizontally for several events is treated as a camera tilt (-1), anything else as scale/rotate (1).
        if (  modeRotateScale == 0) {
            // For example, on a 1080 by 2000 display, ten consecutive events with a vertical gap
            // under 200 px and each finger within 54 px of its start give tilt. One event outside
            // those limits decides scale/rotate at once.
            float ffg = Math.abs(y0 - y1);
            if( firstX0Value == -1){
                firstX0Value = x0;
            }

            if(firstX1Value == -1){
                firstX1Value = x1;
            }

            float dxL = Math.abs(firstX0Value - x0);
            float dxR = Math.abs(firstX1Value - x1);

            if (ffg/mapGLView.getDisplayHeightPixels() < 0.1f && dxL/mapGLView.getDisplayWidthPixels() < 0.05f && dxR/mapGLView.getDisplayWidthPixels() < 0.05f) {
                parallelFlag++;
                if (parallelFlag >= 10) {
                    modeRotateScale = -1;
                }
            } else {
                parallelFlag = 0;
                modeRotateScale = 1;
            }
        }

        if( modeRotateScale != 0) {
            lastScaleValue = scaleFactor;
            lastRotationValue = rotation;
            // The focus stays -2 unless the monitor is NONE, so while following the pointer the
            // renderer never gets the fingers' focus.
            float focusXL = -2;
            float focusYL = -2;
            if (mapGLView.getMyLocationMonitor() == MyLocationMonitor.NONE) {
                focusXL = detector.getFocusX();
                focusYL = detector.getFocusY();
            }

            if (mapGLView.getMyLocationMonitor() == MyLocationMonitor.MONITOR_ROTATE_MAP) {
                mapGLView.getGlRendererMap().setMyPointerToNorth(false);
                mapGLView.setMyLocationMonitor(MyLocationMonitor.MONITOR_ROTATE_POSITION);
                if ( mapGLView.getOnMapMonitorChangeListener() != null)
                    mapGLView.getOnMapMonitorChangeListener().onChangesMonitor(mapGLView.getMyLocationMonitor());
            }
            if (modeRotateScale == -1) {
                // Tilt uses the first finger's vertical move since the previous event as a
                // fraction of display height. Moving up 100 px on a 2000 px display gives 0.05.
                final float increaseY = (lastY0Value - y0 )/ mapGLView.getDisplayHeightPixels() ;
                mapGLView.queueEvent(() -> {
                    mapGLView.increaseCameraY(increaseY);
                });
            } else {
                final float finalFocusXL = focusXL;
                final float finalFocusYL = focusYL;
                mapGLView.queueEvent(() -> {
                    // The lambda uses this event's values, captured before it is queued to the
                    // GL thread, so a later onScale cannot change them.
                    mapGLView.getGlRendererMap().setScaleRotate(rotation, scaleFactor, finalFocusXL, finalFocusYL );
                });
            }

        }else{
            lastScaleValue = 0;
            lastRotationValue = 0;
        }


        lastY0Value = y0;
        lastY1Value = y1;

        lastX0Value = x0;
        lastX1Value = x1;
        return true;
    }

    @Override
    public boolean onScaleBegin(MultitouchGestureDetector detector, float y0, float y1) {
        scalingMode = false;
        rotatingMode = false;
        rotatingXMode = false;

        mapGLView.setIsClick(false);
        lastScaleValue = 0;
        lastRotationValue = 0;
        reset();
        return true;
    }

    @Override
    public void onScaleEnd(MultitouchGestureDetector detector) {
        // Only the level-event count is cleared; the chosen mode lasts until reset.
        parallelFlag = 0;
    }
}
