/*
 * Holds one beacon ad (beacon hash, title, image URL, receive and expire times in milliseconds)
 * and lets it travel in a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so a field added to one must be added to the other at the same
 * position.
 */
package ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement;

import android.os.Parcel;
import android.os.Parcelable;

public class AdsWrapper implements Parcelable {
    public long hash;
    public String adsTitle;
    public String adsImageUrl;
    public long receiveTimeInMS;
    public long expireTimeMS;

    public AdsWrapper() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; any mismatch would shift every
     * later field.
     */
    protected AdsWrapper(Parcel in) {
        hash = in.readLong();
        adsTitle = in.readString();
        adsImageUrl = in.readString();
        receiveTimeInMS = in.readLong();
        expireTimeMS = in.readLong();
    }

    public static final Creator<AdsWrapper> CREATOR = new Creator<AdsWrapper>() {
        @Override
        public AdsWrapper createFromParcel(Parcel in) {
            return new AdsWrapper(in);
        }

        @Override
        public AdsWrapper[] newArray(int size) {
            return new AdsWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(hash);
        parcel.writeString(adsTitle);
        parcel.writeString(adsImageUrl);
        parcel.writeLong(receiveTimeInMS);
        parcel.writeLong(expireTimeMS);
    }
}
