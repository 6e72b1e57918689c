/*
 * Adds touch handling to a zoomable image view. Each event goes first to a GestureDetector for
 * taps, double taps, scrolls and flings, and only when that reports nothing handled to a
 * MultitouchGestureDetector for pinch scaling and rotation. Single-finger gestures are forwarded
 * to overridable methods of the outer class and ignored while more fingers are down or a pinch
 * runs. Pinch updates zoom and rotate the image and report the rotation to the rotate callback,
 * which must be set before any two-finger gesture.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.widget;

import ae.solsanex.dmat.capitalguide.ui.views.map.RotateMapCallBackInterface;
import ae.solsanex.dmat.capitalguide.ui.views.map.gestures.MultitouchGestureDetector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchImageView extends BaseTouchImageView {

  protected MultitouchGestureDetector multitouchGestureDetector;
  protected MultiTouchListener multiTouchListener;
  protected GestureDetector.OnGestureListener gestureListener;
  protected GestureDetector gestureDetector;

  private float scaleFactor;
  /**
   * Flings starting within this many milliseconds after a finger lifts from a multi-finger touch
   * are ignored.
   */
  public static long MIN_FLING_DELTA_TIME = 150;
  /**
   * Event time of the last ACTION_POINTER_UP, compared with SystemClock.uptimeMillis in onFling.
   */
  private long pointerUpTime;

  private RotateMapCallBackInterface rotateMapCallBack;

  public void setRotateMapCallBack(RotateMapCallBackInterface rotateMapCallBack) {
    this.rotateMapCallBack = rotateMapCallBack;
  }

  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void init(Context context, AttributeSet attrs, int defStyle) {
    super.init(context, attrs, defStyle);

    gestureListener = getGestureListener();
    // The default GestureListener extends SimpleOnGestureListener, so the detector also delivers
    // double taps to it.
    gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
    multiTouchListener = new MultiTouchListener();
    multitouchGestureDetector = new MultitouchGestureDetector(getContext(), multiTouchListener);
  }

  protected GestureDetector.OnGestureListener getGestureListener() {
    return new GestureListener();
  }

  @Override protected void _setImageDrawable(Drawable drawable, Matrix initial_matrix,
      float min_scale, float max_scale) {
    super._setImageDrawable(drawable, initial_matrix, min_scale, max_scale);
  }

  protected void resetScrollByValue() {
    yScrollByValue = 0;
    xScrollByValue = 0;
  }

  @Override protected void onLayoutChanged(int left, int top, int right, int bottom) {
    super.onLayoutChanged(left, top, right, bottom);

    // Step added per double tap, recomputed on each layout change; e.g. min 1 and max 4 give (4 -
    // 1) / 2 + 0.5 = 2.
    scaleFactor = (getMaxScale() - getMinScale()) / 2 + 0.5f;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    // While the bitmap is changing the whole event is dropped and false is returned.
    if (isBitmapChanged()) return false;

    boolean retVal;

    int action = event.getActionMasked();

    if (action == MotionEvent.ACTION_POINTER_UP) {
      pointerUpTime = event.getEventTime();
    }

    boolean singleTapDetected = gestureDetector.onTouchEvent(event);

    // An IllegalArgumentException from the multitouch detector is swallowed so the event still
    // reaches the switch below.
    if (!singleTapDetected) {
      try {
        multitouchGestureDetector.onTouchEvent(event);
      } catch (IllegalArgumentException e) {

      }
    }

    // Only ACTION_UP can return false; every other action returns true so the view keeps receiving
    // the gesture.
    switch (action) {
      case MotionEvent.ACTION_UP:
        retVal = onUp(event);
        break;
      default:
        retVal = true;
        break;
    }

    return retVal;
  }

  protected void handleSingleTapUp(MotionEvent e) {
  }

  /**
   * Steps up by scaleFactor and wraps to min zoom when the step would pass max; e.g. factor 2, max
   * 4: 1 goes to 3, then 5 > 4 gives 1 again.
   */
  protected float onDoubleTapPost(float scale, float maxZoom, float minZoom) {
    if(scale+scaleFactor <= maxZoom){
      scale += scaleFactor;
    }
    else{
      scale = minZoom;
    }
    return scale;
  }

  public boolean onSingleTapConfirmed(MotionEvent e) {
    return true;
  }

  /**
   * GestureDetector reports distance as previous minus current position, so it is negated to move
   * the image with the finger.
   */
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (!canScroll()) return false;

    userScaled = true;
    xScrollByValue = distanceX;
    yScrollByValue = distanceY;
    scrollBy(-distanceX, -distanceY);
    invalidate();

    return true;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (!canScroll()) return false;

    // Flings need over four times the minimum velocity on an axis. Distance is velocity / max
    // velocity times view size times a factor of scale / 2 clamped to 2..3; duration is distance /
    // 5 clamped to 300..800 ms. E.g. velocityX at max, width 1000, scale 4: dx 2000, duration 400
    // ms.
    if (Math.abs(velocityX) > mMinFlingVelocity * 4 || Math.abs(velocityY) > mMinFlingVelocity * 4) {
      float factor = Math.min(Math.max(2, getScale() / 2), 3);

      float distanceTimeFactor = 5;

      final float totalDx = (velocityX / mMaxFlingVelocity * getWidth() * factor);
      final float totalDy = (velocityY / mMaxFlingVelocity * getHeight() * factor);

      userScaled = true;
      scrollBy(totalDx, totalDy, (long) Math.min(Math.max(300, Math.sqrt(Math.pow(totalDx, 2) + Math.pow(totalDy, 2)) / distanceTimeFactor), 800));

      postInvalidate();
      return true;
    }

    return false;
  }

  public boolean onDown(MotionEvent e) {
    return !isBitmapChanged();
  }

  public boolean onUp(MotionEvent e) {
    return !isBitmapChanged();
  }

  public boolean onSingleTapUp(MotionEvent e) {
    boolean retVal = !isBitmapChanged();

    if (retVal) {
      handleSingleTapUp(e);
    }

    return retVal;
  }

  public boolean canScroll() {
    // Panning is allowed when zoomed past 1 or when the bitmap does not fit inside the viewport.
    if (getScale() > 1.0f || !viewPort.contains(getBitmapRect())) {
      return true;
    }

    return false;
  }

  @Override public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
  }

  public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
      return TouchImageView.this.onSingleTapConfirmed(e);
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
      userScaled = true;
      float scale = getScale();
      float toScale = onDoubleTapPost(scale, getMaxScale(), getMinScale());

      // Clamped because onDoubleTapPost may be overridden to return any value.
      toScale = Math.min(getMaxScale(), Math.max(toScale, getMinScale()));

      zoomTo(toScale, e.getX(), e.getY(), mDefaultAnimationDuration);

      return super.onDoubleTap(e);
    }

    @Override public void onLongPress(MotionEvent e) {
      if (isLongClickable()) {
        // A long press is ignored while a pinch is running.
        if (!multitouchGestureDetector.isInProgress()) {
          setPressed(true);
          performLongClick();
        }
      }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Either event can be null when the detector missed the start of the gesture.
      if (e1 == null || e2 == null) return false;
      if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
      if (multitouchGestureDetector.isInProgress()) return false;
      return TouchImageView.this.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (e1 == null || e2 == null) return false;
      if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
      if (multitouchGestureDetector.isInProgress()) return false;
      long delta = SystemClock.uptimeMillis() - pointerUpTime;
      // Stops lifting one finger after a pinch from turning into a fling.
      if (delta <= MIN_FLING_DELTA_TIME) {
        return false;
      }
      return TouchImageView.this.onFling(e1, e2, velocityX, velocityY);
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
      return TouchImageView.this.onSingleTapUp(e);
    }

    @Override public boolean onDown(MotionEvent e) {
      // Any new touch first stops running zoom or scroll animations.
      stopAllAnimations();
      return TouchImageView.this.onDown(e);
    }
  }

  /**
   * Classifies each pinch update as scale or rotate only to decide whether to apply it; once
   * applied, both the zoom by the current factor and the rotation are applied together.
   */
  private class MultiTouchListener extends MultitouchGestureDetector.SimpleOnScaleGestureListener {

    private float lastSpanValue, lastScaleValue, lastRotationValue;

    public boolean onScale(MultitouchGestureDetector detector) {
      float scaleFactor = detector.getScaleFactor();
      float currentSpan = detector.getCurrentSpan();
      float rotationDegrees = detector.getRotationDegreesDelta();
      boolean isScale = false;
      boolean isRotate = false;

      // A span change over 0.9 counts as scaling when the factor moved more than 0.003, else as
      // rotation when the angle changed; with a smaller span change the larger of the two changes
      // wins.
      if (Math.abs(lastSpanValue - currentSpan) > 0.9) {
        if (Math.abs(lastScaleValue - scaleFactor) > 0.003) {
          isScale = true;
          lastScaleValue = scaleFactor;
        } else if (lastRotationValue != rotationDegrees) {
          isRotate = true;
          lastRotationValue = rotationDegrees;
        }
      } else {
        double rotationWeight = 0;
        double scaleWeight = 0;

        if (lastRotationValue != rotationDegrees) {
          rotationWeight = Math.abs(lastRotationValue - rotationDegrees);
        }
        if (lastScaleValue != scaleFactor) {
          scaleWeight = Math.abs(lastScaleValue - scaleFactor);
        }

        // the larger change decides the mode, scaling wins a tie
        if (scaleWeight > rotationWeight) {
          isScale = true;
          lastScaleValue = scaleFactor;
        } else if (scaleWeight < rotationWeight) {
          isRotate = true;
          lastRotationValue = rotationDegrees;
        } else {
          isScale = true;
          lastScaleValue = scaleFactor;
        }
      }

      if (isScale || isRotate) {
        postInvalidate();
        lastSpanValue = currentSpan;
        lastScaleValue = scaleFactor;
        lastRotationValue = rotationDegrees;

        // Throws a NullPointerException if setRotateMapCallBack was never called.
        rotateMapCallBack.rotateMapDegrees(-lastRotationValue);

        userScaled = true;

        float currentScale = getScale();
        // Multiplies the current scale by the detector's factor, e.g. 2 * 1.05 = 2.1; the lower
        // bound lets the zoom go 0.1 below the minimum.
        float toScale = lastScaleValue * currentScale;

        toScale = Math.min(getMaxScale(), Math.max(toScale, getMinScale() - 0.1f));

        zoomTo(toScale, detector.getFocusX(), detector.getFocusY(), true);
        rotate(-lastRotationValue, detector.getFocusX(), detector.getFocusY());
      }

      // With no change, the saved factor and angle drop to 0, so the next update is measured
      // against zero.
      if (!isScale && !isRotate) {
        lastSpanValue = currentSpan;
        lastScaleValue = 0;
        lastRotationValue = 0;
      }

      return true;
    }

    public boolean onScaleBegin(MultitouchGestureDetector detector) {
      // With the span reset to 0, the first update nearly always takes the span-change branch.
      lastSpanValue = 0;
      lastScaleValue = 0;
      lastRotationValue = 0;

      return true;
    }

    public void onScaleEnd(MultitouchGestureDetector detector) {
    }
  }
}
