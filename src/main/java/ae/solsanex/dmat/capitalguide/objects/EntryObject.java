package ae.solsanex.dmat.capitalguide.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entrance of a facility at (px, py). Also read back with Gson from the shops table, so the
 * field names are the JSON keys.
 */
public class EntryObject implements Parcelable {
    private int id;
    private float px;
    private float py;

    public EntryObject(int id, float px, float py) {
        this.id = id;
        this.px = px;
        this.py = py;
    }

    protected EntryObject(Parcel in) {
        id = in.readInt();
        px = in.readFloat();
        py = in.readFloat();
    }

    public static final Creator<EntryObject> CREATOR = new Creator<EntryObject>() {
        @Override
        public EntryObject createFromParcel(Parcel in) {
            return new EntryObject(in);
        }

        @Override
        public EntryObject[] newArray(int size) {
            return new EntryObject[size];
        }
    };

    public int getId() {
        return id;
    }

    public float getPx() {
        return px;
    }

    public float getPy() {
        return py;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is id, px, py; keep it in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(px);
        dest.writeFloat(py);
    }
}
