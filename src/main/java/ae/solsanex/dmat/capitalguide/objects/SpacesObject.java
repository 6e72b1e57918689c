package ae.solsanex.dmat.capitalguide.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A placement (space) with its centre (px, py) on floor level; passed between screens as a
 * Parcelable.
 */
public class SpacesObject implements Parcelable {
    private String id;
    private String name;
    private float px;
    private float py;
    private long level;

    public SpacesObject(String id, String name, float px, float py, long level) {
        this.id = id;
        this.name = name;
        this.px = px;
        this.py = py;
        this.level = level;
    }

    protected SpacesObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        px = in.readFloat();
        py = in.readFloat();
        level = in.readLong();
    }

    public static final Creator<SpacesObject> CREATOR = new Creator<SpacesObject>() {
        @Override
        public SpacesObject createFromParcel(Parcel in) {
            return new SpacesObject(in);
        }

        @Override
        public SpacesObject[] newArray(int size) {
            return new SpacesObject[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPx() {
        return px;
    }

    public float getPy() {
        return py;
    }

    public long getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is id, name, px, py, level; keep it in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(px);
        dest.writeFloat(py);
        dest.writeLong(level);
    }
}
