/*
 * Gson fills the id, name, image and venue. The caller fills the type list through the list that
 * getTypeList() returns. Equality by id lets shops be deduplicated in sets and maps.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.shops;

import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypeCategoryObject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop with its venue and, when built from the database, its types (each with its categories).
 * Two shops are equal when their ids are.
 */
public class ShopObject
{
    private String id;

    private String name;

    private String image_url;

    @SerializedName("mall_id")
    private String venueId;

    /**
     * Starts empty rather than null. The getter returns this same list, so adding to it changes
     * the shop.
     */
    private List<TypeCategoryObject> typeList = new ArrayList<>();

    public ShopObject() {
    }

    public ShopObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVeneId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public List<TypeCategoryObject> getTypeList() {
        return typeList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopObject that = (ShopObject) o;

        // Only the id counts: ShopObject("5", "A") equals ShopObject("5", "B"), and two shops with
        // null ids are equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
