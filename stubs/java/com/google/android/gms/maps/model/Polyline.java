/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * Polyline: a line drawn through points on a GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private final int color;

    /**
     * Made by GoogleMap.addPolyline.
     */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.removeObject(this);
    }
}
