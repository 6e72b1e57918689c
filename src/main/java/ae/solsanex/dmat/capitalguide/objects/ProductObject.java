package ae.solsanex.dmat.capitalguide.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product of a shop (shopId) with its position (px, py) on floor level; passed between screens
 * as a Parcelable.
 */
public class ProductObject implements Parcelable {
    public String id;
    public String name;
    public String description;
    public String image_url;
    public String shopId;
    public int level;
    private float px;
    private float py;

    public ProductObject() {
    }

    public ProductObject(String id, String name, String description, String imageUrl, String shopId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image_url = imageUrl;
        this.shopId = shopId;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected ProductObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        image_url = in.readString();
        shopId = in.readString();
        level = in.readInt();
        px = in.readFloat();
        py = in.readFloat();
    }

    public static final Creator<ProductObject> CREATOR = new Creator<ProductObject>() {
        @Override
        public ProductObject createFromParcel(Parcel in) {
            return new ProductObject(in);
        }

        @Override
        public ProductObject[] newArray(int size) {
            return new ProductObject[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getShopId() {
        return shopId;
    }

    public int getLevel() {
        return level;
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
     * Write order is id, name, description, image_url, shopId, level, px, py; keep it in step
     * with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image_url);
        dest.writeString(shopId);
        dest.writeInt(level);
        dest.writeFloat(px);
        dest.writeFloat(py);
    }
}
