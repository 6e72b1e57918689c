/*
 * Carries a floor position between Android components as a Parcelable. writeToParcel writes two
 * floats then two longs, and the Parcel constructor, reached through CREATOR when unparcelling,
 * reads them back in that same order. Fields are public and also exposed by getters; the
 * no-argument constructor leaves all four at 0.
 */
package com.dravenor.gl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on a venue floor: offsets in floor pixels, the floor level and the venue id.
 */
public class MapPoint implements Parcelable {
    /**
     * Android finds this factory by the public static field name CREATOR, so it must keep that
     * name.
     */
    public static final Creator<MapPoint> CREATOR = new Creator<MapPoint>() {
        @Override
        public MapPoint createFromParcel(Parcel in) {
            return new MapPoint(in);
        }

        @Override
        public MapPoint[] newArray(int size) {
            return new MapPoint[size];
        }
    };

    public float xOffset;
    public float yOffset;
    public long zLevel;
    public long venueId;

    public MapPoint() {
    }

    public MapPoint(float xOffset, float yOffset, long zLevel, long venueId) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.zLevel = zLevel;
        this.venueId = venueId;
    }

    /**
     * The read order must match writeToParcel.
     */
    protected MapPoint(Parcel in) {
        xOffset = in.readFloat();
        yOffset = in.readFloat();
        zLevel = in.readLong();
        venueId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(xOffset);
        dest.writeFloat(yOffset);
        dest.writeLong(zLevel);
        dest.writeLong(venueId);
    }

    @Override
    public int describeContents() {
        // 0 because only plain numbers are written, no file descriptors.
        return 0;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public long getZLevel() {
        return zLevel;
    }

    public long getVenueId() {
        return venueId;
    }
}
