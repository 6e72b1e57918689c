/*
 * Collects the fields of an EndPointObject through chained calls, each writing straight into one
 * instance made with the builder and returning the builder itself. build hands out that same
 * instance, so one builder yields exactly one object.
 */
package com.dravenor.gl.model;

import android.graphics.drawable.BitmapDrawable;

/**
 * Fluent builder of EndPointObject; fields not set stay null or 0.
 */
public class EndPointObjectBuilder {
    /**
     * Created once per builder; every setter writes into it, so fields never set keep Java
     * defaults.
     */
    private final EndPointObject endPointObject = new EndPointObject();

    public EndPointObjectBuilder title(String title) {
        endPointObject.title = title;
        return this;
    }

    public EndPointObjectBuilder description(String description) {
        endPointObject.description = description;
        return this;
    }

    public EndPointObjectBuilder photoUrl(String photoUrl) {
        endPointObject.photoUrl = photoUrl;
        return this;
    }

    public EndPointObjectBuilder defaultImage(int defaultImage) {
        endPointObject.defaultImage = defaultImage;
        return this;
    }

    public EndPointObjectBuilder pinDrawable(BitmapDrawable pinDrawable) {
        endPointObject.pinDrawable = pinDrawable;
        return this;
    }

    public EndPointObjectBuilder mapPointPin(int mapPointPinRes) {
        endPointObject.mapPointPinRes = mapPointPinRes;
        return this;
    }

    public EndPointObjectBuilder mapPoint(MapPoint mapPoint) {
        endPointObject.mapPoint = mapPoint;
        return this;
    }

    public EndPointObjectBuilder tag(Object tag) {
        endPointObject.tag = tag;
        return this;
    }

    /**
     * No copy is made: calling build twice returns the same object, and setters called afterwards
     * still change it.
     */
    public EndPointObject build() {
        return endPointObject;
    }
}
