package ae.solsanex.dmat.capitalguide.api.model.venues;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The placements (spaces) one product is shown in; the reverse of PlacementProducts. Gson fills
 * the fields.
 */
public class ProductPlacements
{
    @SerializedName("product_id")
    Long productId;

    @SerializedName("placement_ids")
    List<Long> placementsIds;
}
