/*
 * Maps a shop row to the shops table, published under content path shops. Getters expose most
 * columns to callers; image_name, created_at, updated_at and id have no accessor. Level is the
 * only value with a setter.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Shop.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "shops")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "shops",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Shop {

    public static final String TABLE_NAME = "shops";

    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * This is the unique key: inserting a shop whose shop_id is already stored deletes that row
     * and keeps the new one, because of ON CONFLICT REPLACE.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String shop_id;

    @DatabaseField
    private long level;

    @DatabaseField
    private String color;

    /**
     * The Java name is venueId but the column is venue_id. Raw SQL, selections and provider
     * projections must use the underscore name.
     */
    @DatabaseField(columnName = "venue_id")
    private long venueId;

    @DatabaseField
    private String shop_name;

    @DatabaseField
    private String description;

    @DatabaseField
    private String image_url;

    @DatabaseField
    private String pxWalls;

    @DatabaseField
    private String image_name;

    @DatabaseField
    private String created_at;

    @DatabaseField
    private String updated_at;

    /**
     * As with venueId, the column is floor_id, not floorId, so queries must use that name.
     */
    @DatabaseField(columnName = "floor_id")
    private long floorId;

    @DatabaseField
    private String entries;

    public long getLevel() {
        return level;
    }

    /**
     * This changes only the object; the level column changes when the object is saved through a
     * DAO or the provider.
     */
    public void setLevel(long level) {
        this.level = level;
    }

    public String getColor() {
        return color;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Returns the shop_id column, the unique key, not the generated _id, which has no getter here.
     */
    public String getShopId() {
        return shop_id;
    }

    public String getPxWalls() {
        return pxWalls;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getVenueId() {
        return venueId;
    }

    public String getEntries() {
        return entries;
    }
}
