package ae.solsanex.dmat.capitalguide.ui.activity.map.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Image view whose picture can be moved, zoomed and rotated. All of it is kept in supportMatrix,
 * which maps image pixels to view coordinates; overlays drawn over the image use the same matrix.
 * The scale is the absolute size of one image pixel on screen, kept by the callers between
 * getMinScale() and getMaxScale() (set with the image). After a move or zoom the image is pulled
 * back so it does not leave the view, and centred on an axis where it is smaller than the view.
 * Subclasses handle the touches.
 */
public abstract class BaseTouchImageView extends ImageView {

    /**
     * Last scroll distances of the user's finger (set by the subclass's scroll handling).
     */
    protected float xScrollByValue;
    protected float yScrollByValue;
    /**
     * True once the user has moved or zoomed the current image.
     */
    protected boolean userScaled;
    protected int mMinFlingVelocity;
    protected int mMaxFlingVelocity;
    protected int mDefaultAnimationDuration;
    /**
     * The view's own area, in view coordinates.
     */
    protected RectF viewPort;
    protected Matrix supportMatrix;

    private float minScale;
    private float maxScale;
    /**
     * True from a new image until its start matrix has been applied (once the view has a size).
     */
    private boolean bitmapChanged;
    private Matrix initialMatrix;
    private Runnable currentAnimation;

    public BaseTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        setScaleType(ScaleType.MATRIX);
        supportMatrix = new Matrix();
        viewPort = new RectF();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mDefaultAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Shows the bitmap. Without a start matrix it opens at minScale, centred.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minScale, float maxScale) {
        Drawable drawable = null;
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            // The drawable keeps the bitmap's pixel size, so the matrix maps image pixels.
            bitmapDrawable.setTargetDensity(bitmap.getDensity());
            drawable = bitmapDrawable;
        }
        _setImageDrawable(drawable, matrix, minScale, maxScale);
    }

    protected void _setImageDrawable(Drawable drawable, Matrix initial_matrix, float min_scale, float max_scale) {
        stopAllAnimations();
        super.setImageDrawable(drawable);
        minScale = min_scale;
        maxScale = max_scale;
        initialMatrix = initial_matrix != null ? new Matrix(initial_matrix) : null;
        userScaled = false;
        if (drawable == null) {
            bitmapChanged = false;
            supportMatrix.reset();
            updateImageMatrix();
        } else if (getWidth() > 0 && getHeight() > 0) {
            bitmapChanged = true;
            applyInitialMatrix();
        } else {
            // Applied in onLayoutChanged, once the view has a size.
            bitmapChanged = true;
            requestLayout();
        }
    }

    private void applyInitialMatrix() {
        if (initialMatrix != null) {
            supportMatrix.set(initialMatrix);
        } else {
            supportMatrix.reset();
            supportMatrix.postScale(minScale, minScale);
            center();
        }
        bitmapChanged = false;
        updateImageMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || bitmapChanged) {
            onLayoutChanged(left, top, right, bottom);
        }
    }

    protected void onLayoutChanged(int left, int top, int right, int bottom) {
        viewPort.set(0, 0, right - left, bottom - top);
        if (bitmapChanged && getDrawable() != null) {
            applyInitialMatrix();
        }
    }

    public boolean isBitmapChanged() {
        return bitmapChanged;
    }

    /**
     * Size of one image pixel on screen, whatever the rotation.
     */
    public float getScale() {
        float[] values = new float[9];
        supportMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Rotation of the image, in degrees clockwise like View.setRotation. The view itself never
     * turns; only its image does.
     */
    @Override
    public float getRotation() {
        float[] values = new float[9];
        supportMatrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /**
     * Screen area taken by the image (its bounding box when rotated); empty without an image.
     */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            supportMatrix.mapRect(rect);
        }
        return rect;
    }

    public void scrollBy(float dx, float dy) {
        supportMatrix.postTranslate(dx, dy);
        center();
        updateImageMatrix();
    }

    /**
     * Moves the image by dx, dy over durationMs, slowing down towards the end; it stops at the
     * view's edges.
     */
    public void scrollBy(final float dx, final float dy, long durationMs) {
        animate(durationMs, (progress, lastProgress) -> {
            supportMatrix.postTranslate(dx * (progress - lastProgress), dy * (progress - lastProgress));
            center();
        });
    }

    /**
     * Zooms to the scale around the view point centerX, centerY at once; with center set the image
     * is then kept inside the view.
     */
    public void zoomTo(float scale, float centerX, float centerY, boolean center) {
        postScaleTo(scale, centerX, centerY);
        if (center) {
            center();
        }
        updateImageMatrix();
    }

    /**
     * Zooms to the scale around the view point centerX, centerY over durationMs.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY, long durationMs) {
        final float startScale = getScale();
        animate(durationMs, (progress, lastProgress) ->
                postScaleTo(startScale + (scale - startScale) * progress, centerX, centerY));
    }

    /**
     * Zooms to the scale and brings the image point under the view point x, y to the middle of the
     * view, both over durationMs.
     */
    public void zoomToAndScroll(final float scale, final float x, final float y, int durationMs) {
        final float startScale = getScale();
        final float[] imagePoint = toImagePoint(x, y);
        final float targetX = viewPort.centerX();
        final float targetY = viewPort.centerY();
        animate(durationMs, (progress, lastProgress) -> {
            float[] screenPoint = toViewPoint(imagePoint[0], imagePoint[1]);
            postScaleTo(startScale + (scale - startScale) * progress, screenPoint[0], screenPoint[1]);
            supportMatrix.postTranslate(x + (targetX - x) * progress - screenPoint[0],
                    y + (targetY - y) * progress - screenPoint[1]);
        });
    }

    /**
     * Brings the image point x, y (image pixels) to the middle of the view.
     */
    public void translateToPosition(float x, float y) {
        stopAllAnimations();
        float[] screenPoint = toViewPoint(x, y);
        supportMatrix.postTranslate(viewPort.centerX() - screenPoint[0], viewPort.centerY() - screenPoint[1]);
        center();
        updateImageMatrix();
    }

    /**
     * Turns the image by degrees (clockwise) around the view point px, py.
     */
    public void rotate(float degrees, float px, float py) {
        supportMatrix.postRotate(degrees, px, py);
        updateImageMatrix();
    }

    /**
     * Turns the image back to no rotation around the middle of the view.
     */
    public void resetRotation() {
        stopAllAnimations();
        supportMatrix.postRotate(-getRotation(), viewPort.centerX(), viewPort.centerY());
        center();
        updateImageMatrix();
    }

    public void stopAllAnimations() {
        if (currentAnimation != null) {
            removeCallbacks(currentAnimation);
            currentAnimation = null;
        }
    }

    private void postScaleTo(float scale, float centerX, float centerY) {
        float currentScale = getScale();
        if (currentScale > 0) {
            float deltaScale = scale / currentScale;
            supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        }
    }

    /**
     * Pulls the image back so no gap opens between an image edge and the view edge on an axis where
     * the image is larger than the view; on an axis where it is smaller it is centred.
     */
    private void center() {
        RectF rect = getBitmapRect();
        if (rect.isEmpty() || viewPort.isEmpty()) {
            return;
        }
        float deltaX = 0;
        float deltaY = 0;
        if (rect.width() <= viewPort.width()) {
            deltaX = viewPort.centerX() - rect.centerX();
        } else if (rect.left > viewPort.left) {
            deltaX = viewPort.left - rect.left;
        } else if (rect.right < viewPort.right) {
            deltaX = viewPort.right - rect.right;
        }
        if (rect.height() <= viewPort.height()) {
            deltaY = viewPort.centerY() - rect.centerY();
        } else if (rect.top > viewPort.top) {
            deltaY = viewPort.top - rect.top;
        } else if (rect.bottom < viewPort.bottom) {
            deltaY = viewPort.bottom - rect.bottom;
        }
        supportMatrix.postTranslate(deltaX, deltaY);
    }

    private float[] toViewPoint(float imageX, float imageY) {
        float[] point = {imageX, imageY};
        supportMatrix.mapPoints(point);
        return point;
    }

    private float[] toImagePoint(float viewX, float viewY) {
        float[] point = {viewX, viewY};
        Matrix inverse = new Matrix();
        supportMatrix.invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    private void updateImageMatrix() {
        setImageMatrix(supportMatrix);
        invalidate();
    }

    /**
     * Runs the step on every frame for durationMs with an easing that slows down towards the end,
     * then keeps the image inside the view. A new animation stops the running one.
     */
    private void animate(final long durationMs, final AnimationStep step) {
        stopAllAnimations();
        final long startTime = SystemClock.uptimeMillis();
        currentAnimation = new Runnable() {
            private float lastProgress = 0;

            @Override
            public void run() {
                float time = durationMs > 0 ? Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) durationMs) : 1f;
                float progress = 1 - (1 - time) * (1 - time);
                step.apply(progress, lastProgress);
                lastProgress = progress;
                if (time < 1f) {
                    updateImageMatrix();
                    postOnAnimation(this);
                } else {
                    currentAnimation = null;
                    center();
                    updateImageMatrix();
                }
            }
        };
        postOnAnimation(currentAnimation);
    }

    /**
     * One frame of an animation; progress runs from 0 to 1.
     */
    private interface AnimationStep {
        void apply(float progress, float lastProgress);
    }
}
