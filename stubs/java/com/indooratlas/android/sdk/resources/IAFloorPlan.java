/*
 * Stand-in for the IndoorAtlas SDK resources (com.indooratlas.android.sdk.resources, not served by
 * any registry). Floor plans are not downloaded: only those registered with
 * IAResourceManager.registerFloorPlan can be fetched.
 * IAFloorPlan: a floor plan image placed on the earth by the positions of three of its corners.
 */
package com.indooratlas.android.sdk.resources;

import android.graphics.PointF;

public final class IAFloorPlan {

    private final String id;
    private final IALatLng topLeft;
    private final IALatLng topRight;
    private final IALatLng bottomLeft;
    private final int bitmapWidth;
    private final int bitmapHeight;

    public IAFloorPlan(String id, IALatLng topLeft, IALatLng topRight, IALatLng bottomLeft, int bitmapWidth, int bitmapHeight) {
        this.id = id;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    public String getId() {
        return id;
    }

    /**
     * The pixel of the floor plan image at this position: the position is written as
     * topLeft + a * (topRight - topLeft) + b * (bottomLeft - topLeft), which gives
     * (a * width, b * height).
     */
    public PointF coordinateToPoint(IALatLng coordinate) {
        double ux = topRight.longitude - topLeft.longitude;
        double uy = topRight.latitude - topLeft.latitude;
        double vx = bottomLeft.longitude - topLeft.longitude;
        double vy = bottomLeft.latitude - topLeft.latitude;
        double px = coordinate.longitude - topLeft.longitude;
        double py = coordinate.latitude - topLeft.latitude;
        double det = ux * vy - uy * vx;
        double a = (px * vy - py * vx) / det;
        double b = (ux * py - uy * px) / det;
        return new PointF((float) (a * bitmapWidth), (float) (b * bitmapHeight));
    }

    @Override
    public String toString() {
        return "IAFloorPlan{id=" + id + "}";
    }
}
