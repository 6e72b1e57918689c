/*
 * Gson fills this product by field name, with SerializedName only where the JSON key differs. The
 * setters let the same class be filled from database rows.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.products;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product of the venue detail sync, also rebuilt from the database for a placement's product
 * list.
 */
public class ProductModel
{
    private String id;

    private String name;

    private String description;

    private String sku;

    /**
     * Named image_url so that Gson reads the JSON key of the same name without an annotation.
     */
    private String image_url;

    /**
     * facilityId, typeIds and categoryIds have no setter here, so only deserialization fills them.
     * A product built through the setters keeps them null.
     */
    @SerializedName("facility_id")
    private String facilityId;

    @SerializedName("type_ids")
    private List<Long> typeIds;

    @SerializedName("category_ids")
    private List<Long> categoryIds;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public List<Long> getTypeIds() {
        return typeIds;
    }

    public List<Long> getCategoryIds() {
        return categoryIds;
    }
}
