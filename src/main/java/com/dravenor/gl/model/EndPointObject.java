package com.dravenor.gl.model;

import android.graphics.drawable.BitmapDrawable;

/**
 * A pin for a friend, car, child or chosen point. Built by EndPointObjectBuilder. It is used as a
 * map key by identity, so equals and hashCode are not overridden.
 */
public class EndPointObject {
    String title;
    String description;
    String photoUrl;
    int defaultImage;
    BitmapDrawable pinDrawable;
    int mapPointPinRes;
    MapPoint mapPoint;
    Object tag;

    EndPointObject() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Drawable resource shown when there is no photo.
     */
    public int getDefaultImage() {
        return defaultImage;
    }

    /**
     * Pin bitmap the photo is painted into.
     */
    public BitmapDrawable getPinDrawable() {
        return pinDrawable;
    }

    /**
     * Drawable resource of the pin on the map.
     */
    public int getMapPointPinRes() {
        return mapPointPinRes;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public Object getTag() {
        return tag;
    }
}
