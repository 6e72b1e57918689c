/*
 * Draws one end-point pin over a transformed map image and keeps a hit-test entry for it, so a tap
 * can be matched to the end point. updateEndPoint stores the image coordinates and the object and
 * rebuilds the scaled pin bitmap. draw maps the point through the current matrix, draws the bitmap
 * with its bottom-centre on that spot, and replaces the overlay's pin list with that single
 * rectangle. reset hides the pin by returning both coordinates to the undefined marker.
 */
package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.data.point.BaseMapPoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.dravenor.gl.model.EndPointObject;

/**
 * Overlay responsible of drawing the end point pin on the map.
 */
public class EndPointsOverlay extends BaseOverlay {

    /**
     * Pin image scaled to a pinSize square; it is replaced on every updateEndPoint and recycled on
     * freeResources.
     */
    private Bitmap pinBitmap;
    private int pinSize;
    /**
     * Coordinates are in unscaled image space; while both hold UNDEFINED_COORDINATE (-1), draw
     * skips the pin.
     */
    private float endPointX = UNDEFINED_COORDINATE;
    private float endPointY = UNDEFINED_COORDINATE;
    private EndPointObject objectEndPoint;

    public EndPointsOverlay(Context context) {
        super();
        pinSize = context.getResources().getDimensionPixelSize(R.dimen.end_points_pin_size);
    }

    /**
     * The old bitmap is recycled before it is replaced. Scaling uses no filtering, so pixels are
     * picked nearest-neighbour.
     */
    private void setPinDrawable(BitmapDrawable drawablePin) {
        if (pinBitmap != null && !pinBitmap.isRecycled()) {
            pinBitmap.recycle();
        }
        pinBitmap = Bitmap.createScaledBitmap(drawablePin.getBitmap(), pinSize, pinSize, false);
    }

    /**
     * endPointObject must be non-null, because its pin drawable is read straight away.
     */
    public void updateEndPoint(float x, float y, EndPointObject endPointObject) {
        endPointX = x;
        endPointY = y;
        this.objectEndPoint = endPointObject;
        setPinDrawable(endPointObject.getPinDrawable());
    }

    /**
     * The bitmap and the pin list are kept; the next draw clears the list, so a tap then finds
     * nothing.
     */
    @Override
    public void reset() {
        endPointX = UNDEFINED_COORDINATE;
        endPointY = UNDEFINED_COORDINATE;
        objectEndPoint = null;
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (pinBitmap != null) {
            pinBitmap.recycle();
        }
        objectEndPoint = null;
    }

    /**
     * Draws the pin which was set before by updateEndPoint method
     *
     * @param canvas - drawing canvas
     * @param matrix - matrix
     */
    public void draw(final Context context, final Canvas canvas, final float imageScaleFactor, final Matrix matrix) {
        listOverlayPins.clear();
        if (endPointX != UNDEFINED_COORDINATE && endPointY != UNDEFINED_COORDINATE) {
            // Image coordinates are multiplied by imageScaleFactor first, then mapped to screen
            // space by the matrix.
            float pinTopLeftX = (float) transformedX(endPointX * imageScaleFactor, endPointY * imageScaleFactor, matrix);
            float pinTopLeftY = (float) transformedY(endPointX * imageScaleFactor, endPointY * imageScaleFactor, matrix);
            BaseMapPoint point = new BaseMapPoint(objectEndPoint);
            // The pin's bottom-centre sits on the mapped point: with pinSize 40 and a mapped point
            // of (100, 200), the rect is left 80, top 160, right 120, bottom 200.
            point.set(
                    (int)pinTopLeftX - (pinSize / 2),
                    (int)pinTopLeftY - pinSize,
                    (int)pinTopLeftX + (pinSize / 2),
                    (int)pinTopLeftY
            );
            canvas.drawBitmap(pinBitmap, point.getRectPoint().left, point.getRectPoint().top, null);
            listOverlayPins.add(point);
        }
    }
}
