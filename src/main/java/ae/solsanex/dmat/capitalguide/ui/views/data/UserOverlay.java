/*
 * Shows the user's current position on the map as a pin rotated to the user's heading.
 * updateLocation stores map image coordinates, onRotateChanged rebuilds the rotated pin, and draw
 * paints it only while both coordinates are positive.
 */
package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dravenor.gl.utils.PinImageLoader;

/**
 * Overlay for current user position on map image;
 */

public class UserOverlay extends BaseOverlay {
    /**
     * These fields default to 0, so hasLocation is false and draw paints nothing until
     * updateLocation supplies positive coordinates.
     */
    long lastUserX;
    long lastUserY;
    int pinSize;
    Bitmap scaledBitmap;
    int rotateDegrease;
    Bitmap ratedPin;

    public UserOverlay(Context context) {
        pinSize = context.getResources().getDimensionPixelSize(R.dimen.location_pin_size);
        Bitmap drawable = PinImageLoader.getBitmap(context, R.drawable.location_pin_icon);
        if (drawable != null) {
            scaledBitmap = Bitmap.createScaledBitmap(drawable, pinSize, pinSize, false);
        }
        // The rotated pin starts at 45 degrees and is rebuilt in onRotateChanged; draw always uses ratedPin.
        rotateDegrease = 45;
        ratedPin = ImagesUtil.createRotateBitmap(scaledBitmap, rotateDegrease);
    }


    public boolean hasLocation() {
        return lastUserX > 0 && lastUserY > 0;
    }

    public void updateLocation(long x, long y) {
        lastUserX = x;
        lastUserY = y;
    }

    /**
     * Stores the new rotation angle of the user pin.
     *
     * @param degrease rotation angle in degrees
     */
    public void onRotateChanged(int degrease) {
        this.rotateDegrease = degrease;
        // Each rotation starts from the unrotated scaledBitmap, not the previous ratedPin, so
        // successive angles are not stacked.
        ratedPin = ImagesUtil.createRotateBitmap(scaledBitmap, rotateDegrease);
    }

    public void draw(Canvas canvas, Matrix matrixScale, float imageScaleFactor) {
        if (lastUserX > 0 && lastUserY > 0) {
            // The base helper receives pinSize, and its returned point is used directly as the
            // bitmap's top-left corner.
            final MathUtil.Point transformedPoint = transformedPoint(lastUserX * imageScaleFactor, lastUserY * imageScaleFactor, matrixScale, pinSize);
            canvas.drawBitmap(ratedPin, (float) transformedPoint.x, (float) transformedPoint.y, null);
        }
    }

    @Override
    public void reset() {
        // Overrides the base reset without calling it; only the stored position is cleared, and
        // the rotation is kept.
        lastUserX = UNDEFINED_COORDINATE;
        lastUserY = UNDEFINED_COORDINATE;
    }

    public void freeResources() {
        super.freeResources();
        ratedPin.recycle();
        scaledBitmap.recycle();

    }
}
