/*
 * Holds one placement as Gson reads it. Keys are taken by field name, except shop_id, name,
 * type_ids and category_ids. The values are set once, by Gson or the constructor, and are only
 * read afterwards through getters.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.shops.spaces;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A placement (space) inside a shop: its outline walls, colour, height and centre (x, y), and the
 * ids of its types and categories.
 */
public class Spaces
{
    private int id;

    /**
     * shopId is an int while ShopObject ids are strings, so linking a space to its shop needs a
     * conversion.
     */
    @SerializedName("shop_id")
    private int shopId;

    @SerializedName("name")
    private String spaceName;

    private List<WallModel> walls;

    @SerializedName("type_ids")
    private List<Long> typeIds;

    @SerializedName("category_ids")
    private List<Long> categoryIds;

    private String color;

    private float height;

    private float x;

    private float y;

    public Spaces(int id, int shopId, String spaceName, List<WallModel> walls, List<Long> typeIds,
                  List<Long> categoryIds, String color, float height, float x, float y) {
        this.id = id;
        this.shopId = shopId;
        this.spaceName = spaceName;
        // The lists are stored as given, not copied, so a later change to the caller's list shows
        // through the getters.
        this.walls = walls;
        this.typeIds = typeIds;
        this.categoryIds = categoryIds;
        this.color = color;
        this.height = height;
        this.x = x;
        this.y = y;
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

    public List<WallModel> getWalls() {
        return walls;
    }

    public List<Long> getTypeIds() {
        return typeIds;
    }

    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    public String getColor() {
        return color;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
