/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * Circle: a circle on a GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap map;
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    /**
     * Made by GoogleMap.addCircle.
     */
    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        map.removeObject(this);
    }
}
