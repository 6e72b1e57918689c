package ae.solsanex.dmat.capitalguide.ui.views.data.point;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Class for describing offsets container, that use for touch objects on venue map image
 *
 * @param <T> any object, that present on map image, and we want obtain by tap operation
 */

public class BaseMapPoint<T> {
    private Rect rectPoint;
    private T objectPoint;

    public BaseMapPoint(T object) {
        this.objectPoint = object;
    }

    /**
     * Sets the touch bounds of the point on the map image
     *
     * @param left   - rect left side
     * @param top    - rect top side
     * @param right  - rect right side
     * @param bottom - rect bottom side
     */
    public void set(int left, int top, int right, int bottom) {
        // A new Rect is made on each call, so a Rect returned earlier by getRectPoint is not
        // changed.
        rectPoint = new Rect();
        rectPoint.set(left, top, right, bottom);
    }

    /**
     * We need to get point object, for showing data to user
     *
     * @return T object
     */
    public T getPointObject() {
        return objectPoint;
    }

    /**
     * Used for filter objects, that present in touch offsets, like a map images
     *
     * @param x - horizontal current offset
     * @param y - vertical current offset
     * @return true if current point object in offsets, false if not
     */
    public boolean isPointInRange(int x, int y) {
        // rectPoint exists only after set() has been called. Rect.contains includes the left and
        // top edges but excludes the right and bottom edges, and it is false for an empty rect.
        return rectPoint.contains(x, y);
    }

    public Rect getRectPoint() {
        return rectPoint;
    }

    /**
     * Getter for rect center point
     *
     * @return middle point
     */
    public Point getCenter() {
        final Point point = new Point();
        // Halves use integer division: the rect (80, 160, 120, 200) gives the centre (100, 180),
        // and an odd width of 41 gives a half of 20.
        final int wRect = (this.rectPoint.right - this.rectPoint.left) / 2;
        final int hRect = (this.rectPoint.bottom - this.rectPoint.top) / 2;
        point.x = this.rectPoint.left + wRect;
        point.y = this.rectPoint.top + hRect;
        return point;
    }
}
