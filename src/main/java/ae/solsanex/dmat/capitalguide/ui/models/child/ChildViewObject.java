/*
 * Carries a child's display data and positions across Android components through Parcel. The
 * mapper fills the public fields through the empty constructor. The Parcel constructor restores
 * them in the same sequence writeToParcel emits.
 */
package ae.solsanex.dmat.capitalguide.ui.models.child;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class ChildViewObject implements Parcelable {
    public int id;
    public String name;
    public String code;
    public String photo;
    public String photoUrl;
    public String photoLandscapeUrl;
    public MapPoint indoorPosition;
    public LatLng gpsPosition;
    public long in_mall_time;

    /**
     * Reads must mirror writeToParcel field for field, here with indoorPosition before
     * gpsPosition. A new field has to be added at the same point in both methods.
     */
    protected ChildViewObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        photo = in.readString();
        photoUrl = in.readString();
        photoLandscapeUrl = in.readString();
        indoorPosition = in.readParcelable(MapPoint.class.getClassLoader());
        gpsPosition = in.readParcelable(LatLng.class.getClassLoader());
        in_mall_time = in.readLong();
    }

    public static final Creator<ChildViewObject> CREATOR = new Creator<ChildViewObject>() {
        @Override
        public ChildViewObject createFromParcel(Parcel in) {
            return new ChildViewObject(in);
        }

        @Override
        public ChildViewObject[] newArray(int size) {
            return new ChildViewObject[size];
        }
    };

    public ChildViewObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(photo);
        dest.writeString(photoUrl);
        dest.writeString(photoLandscapeUrl);
        // Either position may be null when the mapper left it unset. Parcel encodes that, and
        // readParcelable returns null for it.
        dest.writeParcelable(indoorPosition, flags);
        dest.writeParcelable(gpsPosition, flags);
        dest.writeLong(in_mall_time);
    }
}
