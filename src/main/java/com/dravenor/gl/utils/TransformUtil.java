/*
 * Keeps the map's model transform as three matrices (rotation, scale, translation) plus the scalar
 * state they are rebuilt from: the angle, the cumulative scale, the pan offset x/y and the 3D eye
 * tilt. Gesture handlers change that state incrementally, as do the animations created by the
 * animate methods, which a per-frame drawAnimation call advances. Callers read the live matrices
 * through getters. Width, height, ratio and startScaleView must be set before any touch
 * conversion, since they divide or scale every delta. resetTouches must run between gestures,
 * because the scale-or-rotate decision and the previous focus point persist across events. Every
 * angle change reports mAngle + northAngel to the listener.
 */
package com.dravenor.gl.utils;

import android.opengl.Matrix;
import android.os.Handler;

import com.dravenor.gl.utils.animation.Animation;
import com.dravenor.gl.utils.animation.RotateAnimation;
import com.dravenor.gl.utils.animation.ScaleAnimation;
import com.dravenor.gl.utils.animation.TransformAnimation;
import com.dravenor.gl.utils.animation.interfaces.AnimationActionRotate;
import com.dravenor.gl.utils.animation.interfaces.AnimationActionTransform;
import com.dravenor.gl.view.interfaces.OnMapRotateListener;

public class TransformUtil {

  OnMapRotateListener onMapRotateListener;

  /**
   * Accumulated map rotation in degrees, kept within (-360, 360) by the modulo in setScaleRotate.
   */
  private float mAngle;

  float[] mRotate = new float[16];
  float[] mScale = new float[16];
  float[] mTranslate = new float[16];

  float width, height;
  float x;
  float y;
  float ratio;

  /**
   * Eye tilt in degrees, which rotateCameraY keeps within [-maxDegree, -minDegree], that is [-65,
   * 0]. translateCamera moves in step at 5 units per 360 degrees.
   */
  float rotateEyeY = 0;
  float translateCamera = 0;

  Animation rotateAnimation;
  Animation transformAnimation;
  Animation scaleAnimation;

  float scale = 1;
  float pointStartRotationX = -1;
  float pointStartRotationY = -1;
  /**
   * Gesture lock: -1 means undecided, 1 means scaling was chosen so rotation is ignored, and 0
   * means rotation started first.
   */
  int modeScaleRotate = -1;
  /**
   * Dead zone around a factor of 1 inside which a scale event counts as no scaling. It starts at
   * 0.01, resets to 0.03 per gesture, and narrows to 0.0005 once the gesture's mode is fixed.
   */
  double firstScaleLimit = 0.01;
  boolean is3D;
  float northAngel = 0.0f;
  float maxDegree = 65;
  float minDegree = 0;
  /**
   * With maxDegree 65 this is about -0.903, the camera offset that matches full tilt.
   */
  float maxTranslateCamera = -maxDegree / 360 * 5;
  float minTranslateCamera = -minDegree / 360 * 5;
  private float startScaleView;
  private float minScale = (float) 0.6;
  private float startFocusX = -1;
  float widthNormal;
  float heightNormal;
  private float previousFocusX = -1;
  private float previousFocusY = -1;
  private boolean isInScaleMode;
  private Frustum frustum;

  public TransformUtil(boolean is3D,
                       float northAngel) {
    this.is3D = is3D;
    this.frustum = new Frustum();
    this.northAngel = northAngel;
    resetModelTransform();
  }

  /**
   * Called once per frame. A running translate animation force-finishes any rotate animation, so
   * the two never fight over mRotate. Scale runs independently. Finished animations are set to
   * null so later checks skip them.
   */
  public void drawAnimation() {

    if (transformAnimation != null && !transformAnimation.isAnimationEnd()) {
      if (rotateAnimation != null && !rotateAnimation.isAnimationEnd()) {
        rotateAnimation.forceFinish();
      }
      transformAnimation.onAnimate();
    } else {
      transformAnimation = null;
      if (rotateAnimation != null && !rotateAnimation.isAnimationEnd()) {
        rotateAnimation.onAnimate();
      } else {
        rotateAnimation = null;
      }

    }

    if (scaleAnimation != null && !scaleAnimation.isAnimationEnd()) {
      scaleAnimation.onAnimate();
    } else {
      scaleAnimation = null;
    }
  }

  /**
   * /brief This function converts local touch screen coordinates to OpeGL coordinates related
   * /(-1,-1) to (1,1) May work incorrect because do not take into account viewport
   */
  public float[] simpleTouch2GLCoordinate(float xScreen,
                                          float ySCreen) {
    // Screen y grows downward, so it is flipped. Example: width 1000, height 500 and touch (750,
    // 100) gives (0.5, 0.6).
    float x = (2 * xScreen / width) - 1;
    float y = (2 * (height - ySCreen) / height) - 1;
    float z = 0;

    return new float[]{x, y, z};
  }


  /**
   * @param rotate    on rotateEffect
   * @param scale     on scaleEffect
   * @param focusX    for scaleEffect
   * @param focusY    Focus Y
   * @param mMPMatrix matrix
   * @return was make changed
   */
  public boolean setScaleRotate(float rotate, float scale, float focusX, float focusY, float[] mMPMatrix, float[] mCameraMatrix) {
    boolean isMakeChanges = false;
    // A factor that would push the cumulative scale below minScale or above 1000 becomes 1. The
    // event can still pan through makeScale's focus tracking.
    if (this.scale * scale < minScale || this.scale * scale > 1000) {
      scale = 1;
    }
    if (startFocusX == -1) {
      startFocusX = focusX;
    }

    float[] normCoord = simpleTouch2GLCoordinate(focusX, focusY);
    float xNormal = normCoord[0];
    float yNormal = normCoord[1];
    // The (-2, -2) focus marks an event without a touch point, and scaling then centers on the
    // screen.
    boolean noTouch = focusX == -2 && focusY == -2;
    if (noTouch) {
      xNormal = 0;
      yNormal = 0;
      focusX = width / 2;
      focusY = height / 2;
    }
    isMakeChanges = makeScale(scale, xNormal, yNormal, focusX, focusY);

    isInScaleMode = isMakeChanges;
    boolean rotateChange = false;
    // Rotation applies only while the gesture is undecided or already rotating, and only for steps
    // of at least 1.001 degrees. The pivot is fixed at the first rotating event, then unprojected
    // at z = -1 through mMPMatrix on every step.
    if (modeScaleRotate < 1) {
      if (rotate <= -1.001f || rotate >= 1.001f) {
        mAngle += rotate;
        mAngle %= 360;
        if (pointStartRotationX == -1) {
          modeScaleRotate = 0;
          pointStartRotationX = startScaleView * xNormal;
          pointStartRotationY = startScaleView * yNormal;
        }
        float[] rayPoint = TouchUtil.getTouchRay(pointStartRotationX, pointStartRotationY, -1.0f, mMPMatrix);
        rotateMatrix(rotate, rayPoint);
        rotateChange = true;
      }
    }
    return isMakeChanges || rotateChange;
  }

  /**
   * Rebuilds mRotate from identity as translate(p) · rotate(angle about z) · translate(-p), so the
   * map turns around the pivot's x/y. A null pivot rotates about the origin.
   */
  public synchronized void rotateMapOnCenterPoint(float mAngle, float[] rayPoint) {
    this.mAngle = mAngle;
    Matrix.setIdentityM(mRotate, 0);

    if (rayPoint != null)
      Matrix.translateM(mRotate, 0, rayPoint[0], rayPoint[1], 0);
    Matrix.rotateM(mRotate, 0, this.mAngle, 0, 0, 1);
    if (rayPoint != null)
      Matrix.translateM(mRotate, 0, -rayPoint[0], -rayPoint[1], 0);
    sendNotifyAngelChanged();
  }

  public void animateRotateMapOnCenterPoint(final float mAngle, final float[] rayPoint, int time) {
    // A difference of one degree or less starts no animation.
    if (Math.abs(this.mAngle - mAngle) > 1) {
      // Each animation step passes its reported angle and point to rotateMapOnCenterPoint, which
      // replaces the rotation instead of adding to it.
      rotateAnimation = new RotateAnimation(this.mAngle, mAngle, time, rayPoint, new AnimationActionRotate() {
        @Override
        public void onAnimationStart() {

        }

        @Override
        public void onAnimationEnd() {

        }

        @Override
        public void onAnimationAction(float angle, float[] point) {
          rotateMapOnCenterPoint(angle, point);
        }
      });
    }
  }

  /**
   * First recenters the map on rayPoint and re-applies the current angle around it, then animates
   * from that angle to the target over a duration of 200.
   */
  public void animateRotateMapOnCenterPoint(float angle, float[] rayPoint) {
    Matrix.setIdentityM(mTranslate, 0);
    Matrix.setIdentityM(mRotate, 0);
    x = -rayPoint[0];
    y = -rayPoint[1];
    Matrix.translateM(this.mTranslate, 0, x, y, 0);
    this.rotateMatrix(this.mAngle, new float[]{-x, -y});
    animateRotateMapOnCenterPoint(angle, rayPoint, 200);
  }

  /**
   * Post-multiplies the existing mRotate, so each call adds a rotation around the pivot on top of
   * the earlier ones.
   */
  private void rotateMatrix(float rotate, float[] rayPoint) {
    Matrix.translateM(mRotate, 0, rayPoint[0], rayPoint[1], 0);
    Matrix.rotateM(mRotate, 0, rotate, 0, 0, 1);
    Matrix.translateM(mRotate, 0, -rayPoint[0], -rayPoint[1], 0);
    sendNotifyAngelChanged();
  }

  private boolean makeScale(float scale, float xNormal, float yNormal, float focusX, float focusY) {
    boolean isMakeChanges = false;
    float dx = 0;
    float dy = 0;
    // The first factor outside 1 ± firstScaleLimit locks the gesture into scale mode. Once a
    // rotation has started, the dead zone just narrows.
    if (modeScaleRotate == -1) {
      if (scale < 1 - firstScaleLimit || scale > 1 + firstScaleLimit) {
        firstScaleLimit = 0.0005;
        modeScaleRotate = 1;
      }
    } else if (modeScaleRotate == 0) {
      firstScaleLimit = 0.0005;
    }

    if (scale <= 1 - firstScaleLimit || scale >= 1 + firstScaleLimit) {

    } else {
      scale = 1;
      // Inside the dead zone, focus movement becomes a pan. Example: width 1000, startScaleView 1
      // and focus moving from 500 to 600 gives dx = 0.2, which is added to x as ratio * 0.2 /
      // scale.
      if (previousFocusX != -1) {
        dx = -((previousFocusX - focusX) / width) * 2 * startScaleView;
        dy = ((previousFocusY - focusY) / height) * 2 * startScaleView;
      }
    }
    previousFocusX = focusX;
    previousFocusY = focusY;
    this.scale = this.scale * scale;

    if (scale != 1) {
      // Shifts the pan so the point under the focus stays put. Example: xNormal 0.5, factor 1.1
      // and startScaleView 1 give dx = 0.05, and the scale going from 1 to 1.1 makes x drop by
      // about 0.0455.
      dx = startScaleView * (xNormal * scale - xNormal);
      dy = startScaleView * (yNormal * scale - yNormal);

      x -= dx / this.scale;
      y -= dy / this.scale;
    } else {
      x += ratio * dx / this.scale;
      y += dy / this.scale;
    }

    // The matrices are rebuilt from identity, and only when the scale or the pan actually changed.
    if (scale != 1) {
      Matrix.setIdentityM(mScale, 0);
      Matrix.setIdentityM(mTranslate, 0);
      Matrix.scaleM(mScale, 0, this.scale, this.scale, this.scale);
      Matrix.translateM(mTranslate, 0, x, y, 0);
      isMakeChanges = true;
    } else if (dx != 0 || dy != 0) {
      Matrix.setIdentityM(mTranslate, 0);
      Matrix.translateM(mTranslate, 0, x, y, 0);
      isMakeChanges = true;
    }
    return isMakeChanges;
  }

  /**
   * degreaseScalar is a fraction of a full turn. Past either limit, the step shrinks to land
   * exactly on it. Example: rotateEyeY -60 and a scalar of 0.02 give a 7.2 degree step, which
   * would reach -67.2, so the step becomes 5 and the tilt stops at -65.
   */
  public boolean rotateCameraY(float degreaseScalar, float[] mViewMatrix) {
    boolean isMakeChanges = false;
    if (is3D) {
      float degrease = degreaseScalar * 360;
      float newRotateEyeY = this.rotateEyeY - degrease;

      float translate = (degrease / 360) * 5;

      if (newRotateEyeY < -maxDegree) {
        degrease = rotateEyeY != maxDegree ? rotateEyeY + maxDegree : minDegree;
        translate = rotateEyeY != maxDegree ? (translateCamera - maxTranslateCamera) : minDegree;

      } else if (newRotateEyeY > -minDegree) {
        degrease = rotateEyeY != minDegree ? rotateEyeY : minDegree;
        translate = rotateEyeY != minDegree ? translateCamera : minTranslateCamera;
      }

      if (degrease != 0) {
        isMakeChanges = true;

        translateCamera -= translate;
        this.rotateEyeY -= degrease;

        // The order of rotation and translation depends on the direction, and both are applied on
        // top of the given view matrix.
        if (degrease > 0) {
          Matrix.rotateM(mViewMatrix, 0, -degrease, 1, 0, 0);
          Matrix.translateM(mViewMatrix, 0, 0, 0, -translate);
        } else {
          Matrix.translateM(mViewMatrix, 0, 0, 0, -translate);
          Matrix.rotateM(mViewMatrix, 0, -degrease, 1, 0, 0);
        }
      }
    }
    return isMakeChanges;
  }

  /**
   * Re-applies the stored tilt and camera offset to a freshly built view matrix.
   */
  public void moveMatrixToEyePosition(float[] mViewMatrix) {
    //line to correct eye position
    Matrix.rotateM(mViewMatrix, 0, rotateEyeY, 1, 0, 0);
    Matrix.translateM(mViewMatrix, 0, 0, 0, translateCamera);

    //end correct eye position
  }

  public void resetTouches() {
    pointStartRotationX = -1;
    pointStartRotationY = -1;
    previousFocusX = -1;
    previousFocusY = -1;
    modeScaleRotate = -1;
    firstScaleLimit = 0.03;
    startFocusX = -1;
    isInScaleMode = false;
  }

  /**
   * Dividing by scale keeps the pan matched to finger movement at any zoom, and ratio corrects x
   * for the aspect ratio. The change is applied incrementally to both x and mTranslate.
   */
  public boolean setScroll(float deltaX, float deltaY) {
    boolean isTransformChanged = false;

    float dx = ratio * 2 * startScaleView * deltaX / scale;
    x += dx;
    float dy = startScaleView * 2 * deltaY / scale;
    y += dy;
    Matrix.translateM(mTranslate, 0, dx, dy, 0);
    isTransformChanged = true;

    return isTransformChanged;
  }

  /**
   * With w = 0 the delta is only rotated by mRotate. Adding mRotate's translation gives the
   * target, and the pan animates from the current x/y to its negation.
   */
  public void scrollToAnimate(float deltaX, float deltaY) {
    float[] point = {deltaX, deltaY, 0, 0};
    Matrix.multiplyMV(point, 0, mRotate, 0, point, 0);

    final float x2 = mRotate[12] + point[0];
    final float y2 = mRotate[13] + point[1];
    transformAnimation = new TransformAnimation(x, y, -x2, -y2, 200, new AnimationActionTransform() {
      @Override
      public void onAnimationTransform(float x, float y) {
        transformTo(x, y);
      }

      @Override
      public void onAnimationStart() {

      }

      @Override
      public void onAnimationEnd() {

      }
    });
  }

  private void transformTo(float x, float y) {
    Matrix.setIdentityM(mTranslate, 0);
    this.x = x;
    this.y = y;
    Matrix.translateM(mTranslate, 0, x, y, 0);
  }

  /**
   * A running rotate animation does not count here.
   */
  public boolean isAnimationActive() {
    return transformAnimation != null && !transformAnimation.isAnimationEnd() || scaleAnimation != null && !scaleAnimation.isAnimationEnd();
  }

  /**
   * Recenters on the point, then re-applies the current angle around it through rotateMatrix,
   * which also notifies the listener.
   */
  public boolean scrollTo(float xNormal, float yNormal) {
    Matrix.setIdentityM(mTranslate, 0);
    Matrix.setIdentityM(mRotate, 0);
    x = -xNormal;
    y = -yNormal;
    Matrix.translateM(this.mTranslate, 0, x, y, 0);
    this.rotateMatrix(mAngle, new float[]{xNormal, yNormal});
    return true;
  }

  public void scaleModelToAnimated(final float scaleModel, final float time, final Handler.Callback callbackAnimationEnd) {
    this.scaleAnimation = new ScaleAnimation(this.scale, scaleModel, time, new ScaleAnimation.AnimationActionScale() {

      @Override
      public void onAnimationScaleTo(float scale) {
        scaleModelTo(scale);
      }

      @Override
      public void onAnimationStart() {
      }

      @Override
      public void onAnimationEnd() {
        // The end callback receives a null Message.
        if (callbackAnimationEnd != null)
          callbackAnimationEnd.handleMessage(null);
      }
    });
  }

  public void scaleModelTo(float scaleModel) {
    Matrix.setIdentityM(mScale, 0);
    this.scale = scaleModel;
    Matrix.scaleM(mScale, 0, scaleModel, scaleModel, scaleModel);
  }

  /**
   * The rotate animation is finished first, or its next frame would overwrite the zeroed angle.
   */
  public void resetAngle() {
    resetRotateAnimation();
    this.mAngle = 0;
    Matrix.setIdentityM(mRotate, 0);
    sendNotifyAngelChanged();
  }

  private void sendNotifyAngelChanged() {
    if (onMapRotateListener != null) {
      onMapRotateListener.onMapRotate(mAngle + northAngel);
    }
  }

  public void resetScroll() {
    y = 0;
    x = 0;
    Matrix.setIdentityM(mTranslate, 0);
  }

  public void resetRotateAnimation() {
    if (rotateAnimation != null) {
      rotateAnimation.forceFinish();
    }
    rotateAnimation = null;
  }

  public void resetModelTransform() {
    Matrix.setIdentityM(mRotate, 0);
    Matrix.setIdentityM(mScale, 0);
    Matrix.setIdentityM(mTranslate, 0);
    mAngle = 0;
    scale = 1;
    x = 0;
    y = 0;
    rotateEyeY = 0;
    translateCamera = 0;
    isInScaleMode = false;
    sendNotifyAngelChanged();

  }

  public float getScale() {
    return scale;
  }

  public void setScale(float mScale) {
    this.scale = mScale;
  }

  public float getStartScaleView() {
    return startScaleView;
  }

  public void setStartScaleView(float startScaleView) {
    this.startScaleView = startScaleView;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  /**
   * Returns the live matrix itself, so changes made by a caller alter this transform. The same
   * holds for getmScale and getTranslate.
   */
  public float[] getRotate() {
    return mRotate;
  }

  public float getY() {
    return y;
  }

  public void setY(float y) {
    this.y = y;
  }

  public float getX() {
    return x;
  }

  public void setX(float x) {
    this.x = x;
  }

  public float getAngle() {
    return mAngle;
  }

  public float getRotateEyeY() {
    return rotateEyeY;
  }

  public Frustum getFrustum() {
    return frustum;
  }

  public float[] getmScale() {
    return mScale;
  }

  public float[] getTranslate() {
    return mTranslate;
  }

  /**
   * A new listener immediately receives northAngel alone, without the current mAngle.
   */
  public void setOnMapRotateListener(OnMapRotateListener onMapRotateListener) {
    this.onMapRotateListener = onMapRotateListener;
    if (onMapRotateListener != null) {
      onMapRotateListener.onMapRotate(northAngel);
    }
  }

  private float maxScaleFacility;

  public float getMaxScaleFacility() {
    return maxScaleFacility;
  }

  public void setMaxScaleFacility(float maxScaleFacility) {
    this.maxScaleFacility = maxScaleFacility;
  }

  public boolean isInScaleMode() {
    return isInScaleMode;
  }

  /**
   * Only lowers the limit. A value above the current minScale (0.6 by default) is ignored.
   */
  public void setMinScale(float minScale) {
    if (minScale < this.minScale)
      this.minScale = minScale;
  }
}
