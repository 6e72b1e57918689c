/*
 * Holds one venue with its positioning keys and map settings. It is built either by the value
 * constructor, which takes everything but navigation and the corner list, or from a Parcel.
 * writeToParcel and the Parcel constructor must stay mirror images, including the corner count
 * that keeps a null list apart from an empty one. convertInstance turns the venue into a search
 * list row whose mall id is the venue's own id.
 */
package ae.solsanex.dmat.capitalguide.objects;

import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncObject;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue read from the database together with its subscription's map flag; passed between
 * screens as a Parcelable. Latitude and longitude are kept as text ("-200" when unknown).
 */
public class Venue implements Parcelable {
    /**
     * Boxed, but both constructors fill it from a primitive long and there is no setter, so it is
     * never null; writeToParcel and convertInstance unbox it.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Coordinates are text and are parsed only in convertInstance.
     */
    private String longitude;
    private String latitude;
    private String imageUrl;
    /**
     * Keys and ids for two indoor positioning services, carried through the parcel as plain
     * strings.
     */
    private String indoorsApiKey;
    private String indoorsBuildingId;
    private String indoorAtlasApiKey;
    private String indoorAtlasSecret;
    private String indoorAtlasVenueId;
    /**
     * subscriptionId, access and mapOn come from the value constructor; navigation does not and
     * stays 0 until setNavigation is called.
     */
    private int subscriptionId;
    private int access;
    private int mapOn;
    private int navigation;
    /**
     * Public and left null by the value constructor, so only the Parcel constructor or a direct
     * assignment fills it.
     */
    public List<VenueSyncObject.ServerLatLong> gpsCorners;

    public Venue(long id, String name, String description, String longitude, String latitude,
                 String imageUrl, String indoorsApiKey, String indoorsBuildingId,
                 String indoorAtlasApiKey, String indoorAtlasSecret, String indoorAtlasVenueId,
                 int subscriptionId, int access, int mapOn) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.longitude = longitude;
        this.latitude = latitude;
        this.imageUrl = imageUrl;
        this.indoorsApiKey = indoorsApiKey;
        this.indoorsBuildingId = indoorsBuildingId;
        this.indoorAtlasApiKey = indoorAtlasApiKey;
        this.indoorAtlasSecret = indoorAtlasSecret;
        this.indoorAtlasVenueId = indoorAtlasVenueId;
        this.subscriptionId = subscriptionId;
        this.access = access;
        this.mapOn = mapOn;
    }

    /**
     * Fields are read in the order writeToParcel writes them. A corner count of -1 means no
     * corner list.
     */
    protected Venue(Parcel in) {
        // Each read must match writeToParcel's order; reading one field out of step shifts every
        // value after it.
        id = in.readLong();
        name = in.readString();
        description = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        imageUrl = in.readString();
        indoorsApiKey = in.readString();
        indoorsBuildingId = in.readString();
        indoorAtlasApiKey = in.readString();
        indoorAtlasSecret = in.readString();
        indoorAtlasVenueId = in.readString();
        subscriptionId = in.readInt();
        access = in.readInt();
        mapOn = in.readInt();
        navigation = in.readInt();
        // A count of 0 gives an empty list; only a negative count leaves gpsCorners null.
        int cornersCount = in.readInt();
        if (cornersCount >= 0) {
            // Sized up front from the count, so 4 corners allocate room for 4.
            gpsCorners = new ArrayList<>(cornersCount);
            for (int i = 0; i < cornersCount; i++) {
                // Each corner is two doubles, lat then lng, the same order writeToParcel uses.
                VenueSyncObject.ServerLatLong corner = new VenueSyncObject.ServerLatLong();
                corner.lat = in.readDouble();
                corner.lng = in.readDouble();
                gpsCorners.add(corner);
            }
        }
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIndoorsApiKey() {
        return indoorsApiKey;
    }

    public String getIndoorsBuildingId() {
        return indoorsBuildingId;
    }

    public String getIndoorAtlasApiKey() {
        return indoorAtlasApiKey;
    }

    public String getIndoorAtlasSecret() {
        return indoorAtlasSecret;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public int getNavigation() {
        return navigation;
    }

    public void setNavigation(int navigation) {
        this.navigation = navigation;
    }

    /**
     * Search list row of this venue; the venue counts as the mall the row is in.
     */
    public SearchItem convertInstance() {
        SearchItem item = new SearchItem();
        // The id fills both the row id and inMallId, so the row for venue 5 reports itself as in
        // mall 5.
        item.id = id;
        item.name = name;
        item.description = description;
        item.imageUrl = imageUrl;
        item.inMallId = id;
        // Double.valueOf parses the text coordinates; "-200" becomes -200.0, and null or
        // non-numeric text throws.
        item.latitude = Double.valueOf(latitude);
        item.longitude = Double.valueOf(longitude);
        // navigation, access and mapOn are copied as ints; gpsCorners and the positioning keys are
        // left out of the row.
        item.navigation = navigation;
        item.access = access;
        item.map_on = mapOn;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: id, name, description, longitude, latitude, imageUrl, the five positioning
     * keys, subscriptionId, access, mapOn, navigation, then the corner count and each corner's
     * lat and lng. Keep it in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(imageUrl);
        dest.writeString(indoorsApiKey);
        dest.writeString(indoorsBuildingId);
        dest.writeString(indoorAtlasApiKey);
        dest.writeString(indoorAtlasSecret);
        dest.writeString(indoorAtlasVenueId);
        dest.writeInt(subscriptionId);
        dest.writeInt(access);
        dest.writeInt(mapOn);
        dest.writeInt(navigation);
        // Writes -1 for a null list so the reader restores null rather than an empty list.
        if (gpsCorners == null) {
            dest.writeInt(-1);
        } else {
            // The count comes first, then two doubles per corner; 3 corners write the count 3
            // followed by six doubles.
            dest.writeInt(gpsCorners.size());
            for (VenueSyncObject.ServerLatLong corner : gpsCorners) {
                dest.writeDouble(corner.lat);
                dest.writeDouble(corner.lng);
            }
        }
    }
}
