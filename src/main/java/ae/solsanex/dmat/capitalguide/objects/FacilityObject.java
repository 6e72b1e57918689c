/*
 * Parcelable facility record with identity, display data, floor placement and lists of entries,
 * products and walls, so it can pass between Android components. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and CREATOR links them. The spaces
 * list has a getter and setter but is not part of the parcel, so a copy rebuilt from a parcel has
 * it null.
 */
package ae.solsanex.dmat.capitalguide.objects;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravenor.net.model.PlacementsModel;

import java.util.List;

public class FacilityObject implements Parcelable {
    private String id;
    private String name;
    private String description;
    private long floorId;
    private String imageUrl;
    private String color;
    private List<EntryObject> entries;
    private List<ProductObject> products;
    private List<WallModel> walls;
    private List<PlacementsModel> spaces;
    /**
     * UI selection flag that travels in the parcel as one byte.
     */
    private boolean selected;
    private int floorLevel;
    private long venueId;

    /**
     * Leaves every reference null and every number zero.
     */
    public FacilityObject() {
    }

    /**
     * Sets only id, name, image and venue; description, color, floor id and floor level stay null
     * or zero.
     */
    public FacilityObject(String id, String name, String image_url, long inMall) {
        this.id = id;
        this.name = name;
        this.imageUrl = image_url;
        this.venueId = inMall;
    }

    /**
     * Venue id is not set here and stays 0.
     */
    public FacilityObject(String id, String name, String description, long floorId, int floorLevel, String image_url, String color) {
        this.floorId = floorId;
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = image_url;
        this.color = color;
        this.floorLevel = floorLevel;
    }

    /**
     * Reads must mirror writeToParcel exactly; a skipped or reordered field shifts every later
     * read.
     */
    protected FacilityObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        floorId = in.readLong();
        imageUrl = in.readString();
        color = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // stays null across the parcel.
        entries = in.createTypedArrayList(EntryObject.CREATOR);
        products = in.createTypedArrayList(ProductObject.CREATOR);
        walls = in.createTypedArrayList(WallModel.CREATOR);
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        selected = in.readByte() != 0;
        floorLevel = in.readInt();
        venueId = in.readLong();
    }

    /**
     * Android finds this static field by name when rebuilding instances from a parcel.
     */
    public static final Creator<FacilityObject> CREATOR = new Creator<FacilityObject>() {
        @Override
        public FacilityObject createFromParcel(Parcel in) {
            return new FacilityObject(in);
        }

        @Override
        public FacilityObject[] newArray(int size) {
            return new FacilityObject[size];
        }
    };

    public List<PlacementsModel> getSpaces() {
        return spaces;
    }

    public void setSpaces(List<PlacementsModel> placemenstModels) {
        this.spaces = placemenstModels;
    }

    public List<WallModel> getWalls() {
        return walls;
    }

    public void setWalls(List<WallModel> walls) {
        this.walls = walls;
    }

    public List<EntryObject> getEntries() {
        return entries;
    }

    public void setEntries(List<EntryObject> entries) {
        this.entries = entries;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getFloorId() {
        return floorId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<ProductObject> getProducts() {
        return products;
    }

    public void setProducts(List<ProductObject> products) {
        this.products = products;
    }


    /**
     * The int field widens to long on return.
     */
    public long getFloorLevel() {
        return floorLevel;
    }

    public void setFloorLevel(int floorLevel) {
        this.floorLevel = floorLevel;
    }


    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Write order is id, name, description, floorId, imageUrl, color, entries, products, walls,
     * selected, floorLevel, venueId. Keep it in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(floorId);
        dest.writeString(imageUrl);
        dest.writeString(color);
        dest.writeTypedList(entries);
        dest.writeTypedList(products);
        dest.writeTypedList(walls);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(floorLevel);
        dest.writeLong(venueId);
    }
}
