/*
 * Gson reads the whole venue sync reply into this object. Floors, shops, spaces and products each
 * arrive as their own response object, and the two link lists tie products to placements and to
 * shops. The getters return the parsed objects unchanged.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.FacilityProducts;
import ae.solsanex.dmat.capitalguide.api.model.venues.PlacementProducts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detail sync of one venue: floors, shops, spaces and products, each with its own delete and
 * update sets, plus the products of each placement and of each shop.
 */
public class VenueSyncModel extends BaseResponse
{
    /**
     * Stays 0 when the reply has no timestamp key.
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Read from the "floors" key; the field name differs, so the annotation is needed.
     */
    @SerializedName("floors")
    private FloorSyncModelResponse floorList;

    @SerializedName("shops")
    private FacilitySyncModelResponse shops;

    @SerializedName("spaces")
    private SpacesSyncModelResponse spaces;

    @SerializedName("products")
    private ProductSyncModelResponse products;

    /**
     * These are the same link lists as in the global product search reply, under the same keys.
     */
    @SerializedName("placement_products")
    private List<PlacementProducts> placementProducts;

    @SerializedName("shop_products")
    private List<FacilityProducts> facilityProducts;

    public long getTimestamp() {
        return timestamp;
    }

    public FloorSyncModelResponse getFloorList() {
        return floorList;
    }

    public FacilitySyncModelResponse getShops() {
        return shops;
    }

    public SpacesSyncModelResponse getSpaces() {
        return spaces;
    }

    public ProductSyncModelResponse getProducts() {
        return products;
    }

    public List<PlacementProducts> getPlacementProducts() {
        return placementProducts;
    }

    public List<FacilityProducts> getFacilityProducts() {
        return facilityProducts;
    }
}
