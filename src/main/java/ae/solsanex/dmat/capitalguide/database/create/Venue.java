/*
 * Maps the "venues" table: one row per venue with its name, coordinates, description, GPS corner
 * text, access and navigation ints, and two groups of indoor_* keys and ids. It is registered
 * under the provider authority, and rows default to _id order.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "venues")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "venues")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "venues", type = "ae.solsanex.dmat.capitalguide.provider")
public class Venue {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    /**
     * venue_id is unique with ON CONFLICT REPLACE, so re-saving a venue with a known venue_id
     * replaces its row instead of adding a second one.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String venue_id;

    @DatabaseField
    private String venue_name;

    /**
     * latitude and longitude are stored as doubles in separate columns, with no range check made
     * here.
     */
    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private double image_url;

    @DatabaseField
    private String description;

    @DatabaseField
    private String gpsCorners;

    @DatabaseField
    private int access;

    @DatabaseField
    private String indoor_atlas_api_key;

    @DatabaseField
    private String indoor_atlas_secret;

    @DatabaseField
    private String indoor_atlas_venue_id;

    @DatabaseField
    private String indoors_api_key;

    @DatabaseField
    private String indoors_building_id;

    /**
     * subscription_id is a plain int column without a unique constraint, so many venues can hold
     * the same value.
     */
    @DatabaseField
    private int subscription_id;

    @DatabaseField
    private int navigation;

}
