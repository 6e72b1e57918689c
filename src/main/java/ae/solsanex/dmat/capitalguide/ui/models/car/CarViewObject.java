/*
 * Holds a car's display fields and carries them between Android components through Parcel. The
 * mapper fills the public fields through the empty constructor. The Parcel constructor rebuilds an
 * instance by reading values back in exactly the order writeToParcel wrote them.
 */
package ae.solsanex.dmat.capitalguide.ui.models.car;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class CarViewObject implements Parcelable {
    public int id;
    public String name;
    public String number;
    public String description;
    public String photoUrl;
    public String photo_landscape_url;
    public String userID;
    public MapPoint indoorPosition;
    public LatLng gpsPosition;
    public boolean leave_here;

    public CarViewObject() {
    }

    /**
     * Reads follow writeToParcel's sequence, not the field declaration order. For example,
     * description comes after photo_landscape_url, and indoorPosition comes last. Swapping two
     * string reads would quietly exchange their values.
     */
    protected CarViewObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        number = in.readString();
        photoUrl = in.readString();
        photo_landscape_url = in.readString();
        description = in.readString();
        gpsPosition = in.readParcelable(LatLng.class.getClassLoader());
        // Any nonzero byte restores true, matching the 1 or 0 written for leave_here.
        leave_here = in.readByte() != 0;
        userID = in.readString();
        indoorPosition = in.readParcelable(MapPoint.class.getClassLoader());
    }

    public static final Creator<CarViewObject> CREATOR = new Creator<CarViewObject>() {
        @Override
        public CarViewObject createFromParcel(Parcel in) {
            return new CarViewObject(in);
        }

        @Override
        public CarViewObject[] newArray(int size) {
            return new CarViewObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(photoUrl);
        dest.writeString(photo_landscape_url);
        dest.writeString(description);
        // A null position is allowed here, because Parcel writes a null marker that readParcelable
        // turns back into null.
        dest.writeParcelable(gpsPosition, flags);
        dest.writeByte((byte) (leave_here ? 1 : 0));
        dest.writeString(userID);
        dest.writeParcelable(indoorPosition, flags);
    }
}
