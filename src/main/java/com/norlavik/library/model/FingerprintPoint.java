/*
 * Wraps a Coordinate and flattens it into a Parcel as three ints, x, y and z, rebuilding it from
 * those ints through CREATOR.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.shared.Coordinate;

/**
 * A position where a fingerprint was measured; sent as a Parcelable list in
 * MEASUREMENT_FINGERPRINT_LIST replies.
 */
public class FingerprintPoint implements Parcelable {

    private final Coordinate coordinate;

    public FingerprintPoint(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel.
        dest.writeInt(coordinate.x);
        dest.writeInt(coordinate.y);
        dest.writeInt(coordinate.z);
    }

    public static final Creator<FingerprintPoint> CREATOR = new Creator<FingerprintPoint>() {
        @Override
        public FingerprintPoint createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readInt calls return x, y and z
            // in the order writeToParcel wrote them.
            return new FingerprintPoint(new Coordinate(in.readInt(), in.readInt(), in.readInt()));
        }

        @Override
        public FingerprintPoint[] newArray(int size) {
            return new FingerprintPoint[size];
        }
    };
}
