/*
 * Point with float x, y and z. It can be written to and read from an Android Parcel through
 * CREATOR, compared exactly by equals and hashCode, or compared within a tolerance on x and y only
 * by equalsDelta.
 */
package com.dravenor.net.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NodeModel implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<NodeModel> CREATOR = new Creator<NodeModel>() {
        @Override
        public NodeModel createFromParcel(Parcel in) {
            return new NodeModel(in);
        }

        @Override
        public NodeModel[] newArray(int size) {
            return new NodeModel[size];
        }
    };
    public float x;
    public float y;
    public float z;

    public NodeModel(NodeModel originModel) {
        this.x = originModel.x;
        this.y = originModel.y;
        this.z = originModel.z;
    }

    public NodeModel() {

    }

    /**
     * z keeps its default of 0.
     */
    public NodeModel(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public NodeModel(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads x, y, z in the same order that writeToParcel writes them. Changing either order alone
     * swaps the coordinates.
     */
    protected NodeModel(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Returns x and y with the given z in place of the stored z, for example (1,2,·) with 5 gives
     * {1,2,5}.
     */
    public float[] getPointMas(float zVariable) {
        return new float[]{x, y, zVariable};
    }

    /**
     * Float.compare distinguishes 0.0 from -0.0 and treats NaN as equal to NaN.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NodeModel nodeModel = (NodeModel) o;

        if (Float.compare(nodeModel.x, x) != 0) return false;
        if (Float.compare(nodeModel.y, y) != 0) return false;
        return Float.compare(nodeModel.z, z) == 0;

    }

    /**
     * Ignores z. Each of x and y must differ by at most delta, inclusive: with delta 0.5, x 1.0
     * against 1.5 still matches.
     */
    public boolean equalsDelta(Object o, float delta) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NodeModel nodeModel = (NodeModel) o;

        if (Math.abs(nodeModel.x - x)>delta) return false;
        if (!(Math.abs(nodeModel.y - y) <= delta)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Because -0.0f != +0.0f is false, both zeros hash as 0. Equal points therefore still get
        // equal hashes.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NodeModel{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }

    /**
     * Returns the midpoint of the two points, for example (0,0,0) and (2,4,6) give (1,2,3).
     */
    public NodeModel sub(NodeModel point2) {
        return new NodeModel((this.x + point2.x) / 2, (this.y + point2.y) / 2, (this.z + point2.z) / 2);
    }
}
