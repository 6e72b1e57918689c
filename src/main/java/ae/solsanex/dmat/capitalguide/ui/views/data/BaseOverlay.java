package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.ui.views.data.point.BaseMapPoint;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class which describe methods to operate with pins on touch event
 */
public class BaseOverlay {
    /**
     * -1 marks "no point set", so a real coordinate of exactly -1 is treated as unset.
     */
    public static int UNDEFINED_COORDINATE = -1;
    protected List<BaseMapPoint> listOverlayPins = new ArrayList<>();

    /*
       color int format setting
     */
    public static int colorCodeFromHex(String colorHex) {
        // Returns Color.GRAY if the string does not start with '#' or matches no length branch. An
        // empty string throws at charAt(0), and non-hex digits throw NumberFormatException.
        int result = Color.GRAY;
        if (colorHex.charAt(0) == '#') {
            long color;
            // "#RRGGBB" gets full alpha: "#336699" becomes 0xFF336699.
            if (colorHex.length() == 7) {
                color = Long.parseLong(colorHex.substring(1), 16) | 0xFF000000;
                result = (int) color;
            } else if (colorHex.length() == 9) {
                // "#AARRGGBB" keeps its alpha. The string is parsed as long because 8 hex digits
                // can exceed int. The cast keeps the low 32 bits, so "#80FF0000" gives a negative
                // int with those same bits.
                color = Long.parseLong(colorHex.substring(1), 16);
                result = (int) color;
            } else if (colorHex.length() > 9) {
                color = Long.parseLong(colorHex.substring(1, 9), 16);
                result = (int) color;
            } else if (colorHex.length() > 7) {
                color = Long.parseLong(colorHex.substring(1, 7), 16) | 0xFF000000;
                result = (int) color;
            }
        }
        return result;
    }

    /**
     * Replaces the list object instead of clearing it, so anyone still holding the old list keeps
     * its contents.
     */
    public void reset() {
        listOverlayPins = new ArrayList<>();
    }

    /**
     * Empties the current list in place.
     */
    public void freeResources() {
        listOverlayPins.clear();
    }

    /**
     * Get transformed overlay point shifted by half of the point width
     *
     * @param x          - current x bitmap coordinate
     * @param y          - current y bitmap coordinate
     * @param matrix     - transformation matrix
     * @param widthPoint - width of the drawn point
     * @return - point with new drawable coordinates
     */
    protected MathUtil.Point transformedPoint(float x, float y, Matrix matrix, int widthPoint) {
        // widthPoint / 2 is integer division: a width of 25 shifts by 12, not 12.5.
        MathUtil.Point point = new MathUtil.Point(0.0, 0.0);
        point.x = transformedX(x, y, matrix) - widthPoint / 2;
        point.y = transformedY(x, y, matrix) - widthPoint / 2;
        return point;
    }

    /**
     * Transform the x coordinate if matrix transformation
     * need to be reapply on next draw
     *
     * @param newX   - x coordinate
     * @param newY   - y coordinate
     * @param matrix - transformation matrix
     * @return - return needed point x coordinate
     */
    protected double transformedX(double newX, double newY, Matrix matrix) {
        // Applies only the affine row of the matrix: x' = sx*x + kx*y + dx. Perspective entries
        // are not used.
        float[] cell = new float[9];
        matrix.getValues(cell);
        float sx = cell[Matrix.MSCALE_X];
        float kx = cell[Matrix.MSKEW_X];
        float dx = cell[Matrix.MTRANS_X];

        return sx * newX + kx * newY + dx;
    }

    /**
     * Transform the y coordinate if matrix transformation
     * need to be reapply on next draw
     *
     * @param newX   - x coordinate
     * @param newY   - y coordinate
     * @param matrix - transformation matrix
     * @return - return needed point y coordinate
     */
    protected double transformedY(double newX, double newY, Matrix matrix) {
        // y' = sy*y + ky*x + dy; perspective entries are not used.
        float[] cell = new float[9];
        matrix.getValues(cell);
        float sy = cell[Matrix.MSCALE_Y];
        float ky = cell[Matrix.MSKEW_Y];
        float dy = cell[Matrix.MTRANS_Y];

        return sy * newY + ky * newX + dy;
    }

    /**
     * Return coordinates for selected point on map if it exists
     * Otherwise - null
     *
     * @param event = event triggered on touch
     * @return - point on map or null
     */
    public BaseMapPoint getTappedMapPoint(MotionEvent event) {
        // Uses the pointer at the action index, so on multi-touch down/up it tests the pointer
        // that changed. Coordinates are truncated to int. The first pin in list order whose range
        // contains the point wins.
        BaseMapPoint mapPoint = null;
        int pointerIndex = event.getActionIndex();
        float[] pointerCoords = new float[]{event.getX(pointerIndex), event.getY(pointerIndex)};

        if (listOverlayPins != null && listOverlayPins.size() > 0) {
            Iterator<BaseMapPoint> iterator = listOverlayPins.iterator();
            while (iterator.hasNext()) {
                BaseMapPoint pinCoordinate = iterator.next();
                // Null entries occur because drawFacility can return null and that result is still
                // added.
                if (pinCoordinate != null) {
                    if (pinCoordinate.isPointInRange((int) pointerCoords[0], (int) pointerCoords[1])) {
                        mapPoint = pinCoordinate;
                        break;
                    }
                }
            }
        }
        return mapPoint;
    }
}
