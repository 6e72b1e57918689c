/*
 * Pairs one placement id with the ids of the products it shows, as read from JSON.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The products shown in one placement (space).
 */
public class PlacementProducts
{
    /**
     * The id is boxed, so a missing key yields null, not 0.
     */
    @SerializedName("placement_id")
    private Long placementId;

    @SerializedName("product_ids")
    private List<Long> productsIds;

    public Long getPlacementId() {
        return placementId;
    }

    public List<Long> getProductsIds() {
        return productsIds;
    }
}
