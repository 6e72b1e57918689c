/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * BitmapDescriptor: the image of a marker icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
