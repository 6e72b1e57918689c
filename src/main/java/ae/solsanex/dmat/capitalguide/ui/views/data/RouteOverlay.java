/*
 * Draws a navigation route on the map as a connected path with a start circle and an end pin, plus
 * an optional circle marking the user's position projected onto the route. Route steps arrive
 * through updateRouteSteps and the projection through updateProjection. Both are read on every
 * draw, so new values show on the next redraw. resetRoute and resetProjection clear them after
 * navigation, and freeResources releases the end pin bitmap. All coordinates are in map image
 * units, multiplied by imageScaleFactor and then mapped through the view matrix before painting.
 */
package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay for show generated route,
 */

public class RouteOverlay extends BaseOverlay {
    private List<RouteStepObject> routePoints;
    private Paint routePathPaint;
    private Paint routeStartPaint;
    private Paint locationProjectionPaint;
    /**
     * Projected position in map image units; it starts at UNDEFINED_COORDINATE until
     * updateProjection supplies a point.
     */
    private long locationProjectionX;
    private long locationProjectionY;
    private Bitmap routeEndPinBitmap;
    private int routeStartPinSize;
    private int routeEndPinHeight;
    private int locationProjectionPinSize;

    /**
     * @param context context to load resources
     */
    public RouteOverlay(Context context) {
        routePoints = new ArrayList<>();
        locationProjectionX = UNDEFINED_COORDINATE;
        locationProjectionY = UNDEFINED_COORDINATE;
        locationProjectionPinSize = context.getResources().getDimensionPixelSize(R.dimen.location_pin_on_route_size);
        routeStartPinSize = context.getResources().getDimensionPixelSize(R.dimen.route_start_pin_size);
        routeEndPinHeight = context.getResources().getDimensionPixelSize(R.dimen.route_end_pin_size_height);
        int routeEndPinWidth = context.getResources().getDimensionPixelSize(R.dimen.route_end_pin_size_width);
        // The end pin is scaled to separate width and height dimensions, while the start and
        // projection markers are drawn as circles.
        BitmapDrawable drawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.route_end_point_icon, null);
        if (drawable != null) {
            routeEndPinBitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), routeEndPinWidth, routeEndPinHeight, false);
        }
        routePathPaint = OverlayStyleBuilder.routePathPaint();
        routeStartPaint = OverlayStyleBuilder.routeStartPointPaint(context);
        locationProjectionPaint = OverlayStyleBuilder.locationProjectionPaint();
    }

    /**
     * Update points of route
     *
     * @param navigationRouteStepsList - points list
     */
    public void updateRouteSteps(List<RouteStepObject> navigationRouteStepsList) {
        // The list is kept by reference, so the caller's later changes to it appear on the next
        // draw, and freeResources clears the caller's list. Null is accepted and draws nothing.
        this.routePoints = navigationRouteStepsList;
    }

    /**
     * Updates projected user position on the route
     *
     * @param nearestRoutePointX - projected position x
     * @param nearestRoutePointY - projected position y
     */
    public void updateProjection(long nearestRoutePointX, long nearestRoutePointY) {
        this.locationProjectionX = nearestRoutePointX;
        this.locationProjectionY = nearestRoutePointY;
    }

    public void freeResources() {
        super.freeResources();
        if (routePoints != null) {
            routePoints.clear();
        }
        if (routeEndPinBitmap != null) {
            routeEndPinBitmap.recycle();
        }


    }


    /**
     * The argument order differs from the product and user overlays, which take the matrix before
     * the scale factor. The route is drawn first so that the projection circle sits on top of the
     * path.
     */
    public void draw(Canvas canvas, float imageScaleFactor, Matrix matrix) {
        drawRoute(canvas, imageScaleFactor, matrix);
        drawLocationProjection(canvas, matrix, imageScaleFactor);
    }

    private void drawRoute(Canvas canvas, float imageScaleFactor, Matrix matrix) {
        if (routePoints != null && !routePoints.isEmpty()) {
            Path path = new Path();
            path.reset();

            // The first step starts the path and each later step adds a straight segment, so steps
            // must be in travel order. A one-step route gives a path with no segments but still
            // gets both end markers.
            for (int i = 0; i < routePoints.size(); i++) {
                RouteStepObject routeStepObject = routePoints.get(i);
                if (i == 0) {
                    path.moveTo((float) transformedX(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix), (float) transformedY(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix));
                } else {
                    path.lineTo((float) transformedX(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix), (float) transformedY(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix));
                }
            }

            canvas.drawPath(path, routePathPaint);

            RouteStepObject routeStepObject = routePoints.get(0);
            // routeStartPinSize is used as the circle radius, so the drawn marker is twice that
            // dimension across.
            canvas.drawCircle((float) transformedX(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix), (float) transformedY(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix), routeStartPinSize, routeStartPaint);

            routeStepObject = routePoints.get(routePoints.size() - 1);
            // The end pin's left edge sits on the last point's x and its bottom on that point's y,
            // so the icon rises above and to the right of the route end.
            canvas.drawBitmap(routeEndPinBitmap, (float) transformedX(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix), (float) transformedY(routeStepObject.getPx() * imageScaleFactor, routeStepObject.getPy() * imageScaleFactor, matrix) - routeEndPinHeight, null);
        }
    }

    private void drawLocationProjection(Canvas canvas, Matrix matrix, float imageScaleFactor) {
        // Only strictly positive coordinates are drawn, so zero or negative values hide the
        // marker.
        if (locationProjectionX > 0 && locationProjectionY > 0) {
            canvas.drawCircle((float) transformedX(locationProjectionX * imageScaleFactor, locationProjectionY * imageScaleFactor, matrix), (float) transformedY(locationProjectionX * imageScaleFactor, locationProjectionY * imageScaleFactor, matrix), locationProjectionPinSize, locationProjectionPaint);
        }
    }

    /**
     * clear route point after finish navigation
     */
    public void resetRoute() {
        // A fresh list is assigned instead of clearing the old one, which leaves the list last
        // passed to updateRouteSteps untouched.
        routePoints = new ArrayList<>();
    }

    /**
     * clear presented projection point after finish navigation
     */
    public void resetProjection() {
        locationProjectionX = UNDEFINED_COORDINATE;
        locationProjectionY = UNDEFINED_COORDINATE;
    }
}
