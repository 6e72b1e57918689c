/*
 * Bundles one sync reply for types, categories and the links between them. The "types" and
 * "categories" blocks are each a full sync reply with their own deleted ids, updates and
 * timestamp, while the links arrive as a plain list.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.type_category.CategorySyncModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.type_category.TypeCategories;
import ae.solsanex.dmat.capitalguide.api.model.venues.type_category.TypesSyncModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypesCategoriesSync extends BaseResponse
{
    /**
     * Top-level timestamp, separate from the timestamps nested inside the types and categories
     * blocks.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("types")
    private TypesSyncModel typesSyncModel;
    @SerializedName("categories")
    private CategorySyncModel categorySyncModel;

    /**
     * Type-to-category links come as a flat list, with no deleted ids of their own at this level.
     */
    @SerializedName("type_category")
    private List<TypeCategories> typeCategoriesList;

    public CategorySyncModel getCategorySyncModel() {
        return categorySyncModel;
    }

    public List<TypeCategories> getTypeCategoriesList() {
        return typeCategoriesList;
    }

    public TypesSyncModel getTypesSyncModel() {
        return typesSyncModel;
    }

    /**
     * The setters let the reply be built or altered by hand as well as by deserialization.
     */
    public void setCategorySyncModel(CategorySyncModel categorySyncModel) {
        this.categorySyncModel = categorySyncModel;
    }

    public void setTypeCategoriesList(List<TypeCategories> typeCategoriesList) {
        this.typeCategoriesList = typeCategoriesList;
    }

    public void setTypesSyncModel(TypesSyncModel typesSyncModel) {
        this.typesSyncModel = typesSyncModel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
