/*
 * Shows the user's position as a pointer icon over a translucent accuracy circle and animates both
 * toward each new fix. setPosition stores the previous and new targets and per-millisecond rates.
 * draw interpolates from the elapsed time and snaps to the target once speed milliseconds pass,
 * and updatePosition moves the icon, rebuilds the circle and notifies an optional listener. draw
 * also records the map scale that updatePosition uses to hide a circle smaller than the icon.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.view.drawmodel.CircleGLDrawObject;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.drawmodel.PointerViewObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.NodeModel;

public class MyPointerOverlay extends BaseOverlay {

    PointerViewObject centerPointerViewObject;
    CircleGLDrawObject circleGLDrawObject;
    boolean isPositionSet = false;
    float pointerObject = 0.12f;
    long previousTime;
    /**
     * Animation duration in milliseconds; the per-millisecond rates are the deltas divided by it.
     */
    float speed = 700;
    NodeModel mCurrentLocation;
    NodeModel newLocation;
    float mError;
    float newError;
    float dX;
    float dY;
    float dR;
    float dXDt;
    float dYDt;
    float dRDt;
    float lastScale;
    public MyPointerOverlay(Context context, int resource, String text, Metadata metadata) {
        super();
        centerPointerViewObject = new PointerViewObject(context, resource, text, pointerObject, 120, metadata);
        centerPointerViewObject.setDisableCenterOffset(true);
        float[] color = TextureUtil.convertIntColorToGlColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
        color[3] = 0.2f;
        circleGLDrawObject = new CircleGLDrawObject(null, color);

    }


    public void updatePosition(float x, float y, float z, float radius) {
        if(myPointerDetectMovement!=null){
            myPointerDetectMovement.onNewLocation(x,y,z);
        }
        centerPointerViewObject.setCenterPoint(x, y, z);
            float offset =-0.00005f;
            // Half the icon size in map units at the last scale; a smaller accuracy radius is
            // drawn as zero. With size 0.12 and scale 2, v is 0.03, so radius 0.02 becomes 0.
            // Before the first draw lastScale is 0, v is infinite, and the circle is always zero.
            float v = pointerObject / 2/ lastScale;
            if(v > radius)radius=0;
            // The circle sits a tiny step along z from the icon so the two are not at the same
            // depth.
            float[] coordinates = createCircle(x, y, z+offset, radius);
            circleGLDrawObject.setNodes(coordinates);
    }

    public interface MyPointerDetectMovement {
        void  onNewLocation(float x, float y, float z);
    }
    MyPointerDetectMovement myPointerDetectMovement;

    public void setMyPointerDetectMovement(MyPointerDetectMovement myPointerDetectMovement) {
        this.myPointerDetectMovement = myPointerDetectMovement;
    }

    public void setAngle(float angle) {
        // Angle changes are ignored until a position exists.
        if (mCurrentLocation != null) {
            centerPointerViewObject.setAngleObjectRotate(angle);
        }
    }

    public void setFixedAngle(boolean isEnable) {
        if (mCurrentLocation != null) {
            centerPointerViewObject.setFixedAngle(isEnable);
        }
    }


    public void setPosition(float x, float y, float z, float radius) {
        isPositionSet = true;
        // The animation restarts from the previous target, not from any point shown mid-animation.
        // Example: from (0,0) to (7,0) with speed 700 gives dXDt = 0.01, so x is 3.5 after 350 ms.
        mCurrentLocation = newLocation;
        newLocation = new NodeModel(x, y, z);
        mError = newError;
        newError = radius;
        if (mCurrentLocation != null) {
            dX = newLocation.x - mCurrentLocation.x;
            dY = newLocation.y - mCurrentLocation.y;
            dR = newError - mError;

            dXDt = dX / speed;
            dYDt = dY / speed;
            dRDt = dR / speed;
        } else {
            // First fix: there is no previous point, so it is shown at once without animation.
            mCurrentLocation = newLocation;
            mError = newError;
            updatePosition(mCurrentLocation.x, mCurrentLocation.y, mCurrentLocation.z, mError);
        }
        // Zero makes the next draw start the timer at that frame without snapping to the target.
        previousTime = 0;
    }


    public void disablePosition() {
        isPositionSet = false;
        newLocation = null;
        // Clearing both points makes the next setPosition act as a first fix; the error values are
        // kept.
        mCurrentLocation = null;
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.MyPointer;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
            if (isDraw) {
                lastScale = renderParameter.scale;
                long currentTime = System.currentTimeMillis();
                float dt = currentTime - previousTime;
                // Once the animation period has passed, the target becomes the current point,
                // which stops interpolation because both are then equal.
                if (dt > speed) {
                    if (previousTime > 0) {
                        mCurrentLocation = newLocation;
                        mError = newError;
                        if (mCurrentLocation != null) {
                            updatePosition(mCurrentLocation.x, mCurrentLocation.y, mCurrentLocation.z, mError);
                        }
                    }
                    previousTime = currentTime;
                    dt = 0;
                }

                if (isPositionSet) {

                    if (mCurrentLocation != null && newLocation != null && !mCurrentLocation.equals(newLocation)) {
                        float x = mCurrentLocation.x + dXDt * dt;
                        float y = mCurrentLocation.getY() + dYDt * dt;

                        float radius = mError + dRDt * dt;
                        updatePosition(x, y, mCurrentLocation.z, radius);
                    }
                    circleGLDrawObject.draw(renderParameter.mvpMatrix);
                    centerPointerViewObject.rebuildModel(renderParameter);
                    centerPointerViewObject.draw(renderParameter);
                }

            }

    }
    public float[] getCenterPosition(){
        float[] position = new float[0];
        if (isPositionSet) {
            position = centerPointerViewObject.getCenter();
        }
        return position;
    }


    /**
     * Returns 361 vertices of x, y, z: the centre, then 360 rim points. The angle runs from 0 to
     * 2*pi inclusive because it divides by num_segments - 1, so the last rim point repeats the
     * first and closes the ring.
     */
    private float[] createCircle(float cx, float cy, float z , float r) {
        int num_segments = 360;
        float buffer[]  = new float[num_segments*3+3 ];
        int tempBuffOffset = 0;

        buffer[tempBuffOffset++] = (float)cx;
        buffer[tempBuffOffset++] = (float)cy;
        buffer[tempBuffOffset++] = z;
        for(int ii = 0; ii < num_segments; ii++)   {
            //get the current angle
            float theta = (float) (2.0f * ((float) ii / (num_segments - 1)) * Math.PI);

            float outer_x = (float)(buffer[0] + r * Math.cos(theta));//calculate the x component
            float outer_y = (float)(buffer[1] + r * Math.sin(theta));//calculate the y component

            buffer[tempBuffOffset++] = outer_x;// x component
            buffer[tempBuffOffset++] = outer_y;//y component
            buffer[tempBuffOffset++] = z;//z component
        }
        return buffer;
    }


}
