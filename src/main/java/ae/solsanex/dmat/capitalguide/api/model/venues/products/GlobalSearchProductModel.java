/*
 * Gson fills these classes from the search reply. The top level holds three flat lists of hits and
 * two link lists that tie products to placements and to shops. The hits carry only ids and names,
 * so a caller matches a product to its placement or shop through the link lists and then by id.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.products;

import ae.solsanex.dmat.capitalguide.api.model.venues.FacilityProducts;
import ae.solsanex.dmat.capitalguide.api.model.venues.PlacementProducts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the product search over all accessible venues: the matching shops, placements
 * (spaces) and products, and which products each placement and each shop holds.
 */
public class GlobalSearchProductModel
{
    @SerializedName("shops")
    private List<ShopItem> shops;

    @SerializedName("placements")
    private List<SpaceItem> placements;

    @SerializedName("products")
    private List<ProductItem> products;

    /**
     * The JSON key is "placement_products" while the field and getter say space. The
     * SerializedName keeps the two apart, so renaming the field does not change which key is read.
     */
    @SerializedName("placement_products")
    private List<PlacementProducts> spaceProducts;

    @SerializedName("shop_products")
    private List<FacilityProducts> shopProducts;

    public List<ShopItem> getShops() {
        return shops;
    }

    public List<SpaceItem> getPlacements() {
        return placements;
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    public List<PlacementProducts> getSpaceProducts() {
        return spaceProducts;
    }

    public List<FacilityProducts> getShopProducts() {
        return shopProducts;
    }

    /**
     * Shop ids are strings here, but SpaceItem.shopId is an int, so matching a placement to its
     * shop needs a conversion between the two.
     */
    public static class ShopItem
    {
        @SerializedName("id")
        private String id;

        @SerializedName("mall_id")
        private String mall_id;

        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getMall_id() {
            return mall_id;
        }

        public String getName() {
            return name;
        }
    }

    public class SpaceItem
    {
        @SerializedName("id")
        private int id;

        @SerializedName("shop_id")
        private int shopId;

        /**
         * Reads the JSON "name" key into spaceName.
         */
        @SerializedName("name")
        private String spaceName;

        public SpaceItem(int id, int shopId, String spaceName) {
            this.id = id;
            this.shopId = shopId;
            this.spaceName = spaceName;
        }

        public int getId() {
            return id;
        }

        public int getShopId() {
            return shopId;
        }

        public String getSpaceName() {
            return spaceName;
        }

        public void setSpaceName(String spaceName) {
            this.spaceName = spaceName;
        }
    }

    public class ProductItem
    {
        /**
         * Product ids are strings, like shop ids.
         */
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public ProductItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
