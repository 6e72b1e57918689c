/*
 * Pairs one shop id with the ids of the products it sells, as read from JSON.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The products sold in one shop.
 */
public class FacilityProducts
{
    /**
     * The id is a boxed Long, so a missing key gives null, not 0.
     */
    @SerializedName("shop_id")
    private Long shopId;

    @SerializedName("product_ids")
    private List<Long> productsIds;

    public Long getShopId() {
        return shopId;
    }

    public List<Long> getProductsIds() {
        return productsIds;
    }
}
