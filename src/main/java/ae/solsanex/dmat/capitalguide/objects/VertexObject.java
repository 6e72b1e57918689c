/*
 * Parcelable vertex holding three long coordinates: px, py and z.
 */
package ae.solsanex.dmat.capitalguide.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class VertexObject implements Parcelable {
    private long z;
    private long px;
    private long py;

    /**
     * Arguments arrive as px, py, z, while the parcel stores z first.
     */
    public VertexObject( long px, long py,long z) {
        this.z = z;
        this.px = px;
        this.py = py;
    }

    /**
     * Reads z, px, py in writeToParcel's order; a vertex built as (10, 20, 1) is written as 1, 10,
     * 20 and read back into the same fields.
     */
    protected VertexObject(Parcel in) {
        z = in.readLong();
        px = in.readLong();
        py = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(z);
        dest.writeLong(px);
        dest.writeLong(py);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public static final Creator<VertexObject> CREATOR = new Creator<VertexObject>() {
        @Override
        public VertexObject createFromParcel(Parcel in) {
            return new VertexObject(in);
        }

        @Override
        public VertexObject[] newArray(int size) {
            return new VertexObject[size];
        }
    };

    public long getPx() {
        return px;
    }

    public long getPy() {
        return py;
    }

    public long getZ() {
        return z;
    }


}
