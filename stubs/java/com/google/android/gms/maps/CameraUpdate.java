/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * CameraUpdate: a camera move, either to a given position or to fit bounds into a view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;
    /** Width of the whole world in dp at zoom 0. */
    private static final double WORLD_DP = 256;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.bounds = null;
        this.width = 0;
        this.height = 0;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.position = null;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera this update leads to. For bounds: centred on them, north up, no tilt, at the
     * largest zoom (Web Mercator) at which they fit into width x height pixels less the padding
     * on each side.
     */
    CameraPosition resolve(float density) {
        if (position != null) {
            return position;
        }
        double widthDp = Math.max(1, width - 2 * padding) / density;
        double heightDp = Math.max(1, height - 2 * padding) / density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(widthDp / WORLD_DP / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(heightDp / WORLD_DP / latFraction));
        }
        return new CameraPosition(bounds.getCenter(), (float) Math.max(0, zoom), 0, 0);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
