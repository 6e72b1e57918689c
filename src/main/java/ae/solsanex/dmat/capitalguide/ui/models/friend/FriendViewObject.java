/*
 * Holds a friend's display, contact and position data and moves it between Android components
 * through Parcel. The public fields are filled directly after the empty constructor, as
 * FriendMapper does. The Parcel constructor and writeToParcel must handle the same twelve values
 * in the same order, or values land in the wrong fields.
 */
package ae.solsanex.dmat.capitalguide.ui.models.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class FriendViewObject implements Parcelable {
    public int id;
    public String firstName;
    public String lastName;
    public String photoUrl;
    public String photoUrlLandscape;
    public String phoneCode;
    public String phoneValue;
    public String email;
    public MapPoint indoorPosition;
    public LatLng gpsPosition;
    public long inMallTime;
    public int locationAccess;

    public FriendViewObject() { }

    /**
     * Strings and positions may have been written as null, and they come back as null, so a
     * restored object can lack names, contact data or positions.
     */
    protected FriendViewObject(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        photoUrl = in.readString();
        photoUrlLandscape = in.readString();
        phoneCode = in.readString();
        phoneValue = in.readString();
        email = in.readString();
        indoorPosition = in.readParcelable(MapPoint.class.getClassLoader());
        gpsPosition = in.readParcelable(LatLng.class.getClassLoader());
        inMallTime = in.readLong();
        // Read last because locationAccess is written last; moving either side alone shifts this
        // int into the wrong slot.
        locationAccess = in.readInt();
    }

    public static final Creator<FriendViewObject> CREATOR = new Creator<FriendViewObject>() {
        @Override
        public FriendViewObject createFromParcel(Parcel in) {
            return new FriendViewObject(in);
        }

        @Override
        public FriendViewObject[] newArray(int size) {
            return new FriendViewObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(photoUrl);
        dest.writeString(photoUrlLandscape);
        dest.writeString(phoneCode);
        dest.writeString(phoneValue);
        dest.writeString(email);
        dest.writeParcelable(indoorPosition, flags);
        dest.writeParcelable(gpsPosition, flags);
        dest.writeLong(inMallTime);
        dest.writeInt(locationAccess);
    }
}
