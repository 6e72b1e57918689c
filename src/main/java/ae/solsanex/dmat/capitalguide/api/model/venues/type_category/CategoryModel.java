/*
 * Gson reads the category fields by name, with imageUrl taken from the image_url key; the getters
 * only read them back.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.type_category;

import com.google.gson.annotations.SerializedName;

/**
 * A category of the category sync, with its image.
 */
public class CategoryModel
{
    /**
     * The id is a long, as in TypeCategories.
     */
    private long id;

    private String name;

    private String description;

    @SerializedName("image_url")
    private String imageUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
