/*
 * Gson reads one type id and the list of category ids it links to; the list stays null if the key
 * is absent.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.type_category;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The categories linked to one type.
 */
public class TypeCategories
{
    @SerializedName("type_id")
    private long typeId;

    @SerializedName("category_ids")
    private List<Long> categoriesIds;

    public long getTypeId() {
        return typeId;
    }

    public List<Long> getCategoriesIds() {
        return categoriesIds;
    }
}
