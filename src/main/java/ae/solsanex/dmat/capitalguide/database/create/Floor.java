/*
 * Maps a floor row to the floors table, published under content path floors. Most geometry is kept
 * as text, including the sizes, step sizes, perimeter, walls, doors and exits. Only angleToNorth,
 * wallHaight and portals are floats, so readers must parse the text fields themselves.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Floor.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "floors")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "floors",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Floor {

    public static final String TABLE_NAME = "floors";


    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * This is the unique key: re-inserting a floor_id deletes the earlier row and stores the new
     * one under ON CONFLICT REPLACE.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String floor_id;

    @DatabaseField
    private String indooratlas_floorid;

    @DatabaseField
    private String indooratlas_floorplanid;

    @DatabaseField
    private String exits;

    /**
     * Here level is text, while Shop stores its level as a long. Matching a shop to a floor by
     * level therefore needs a conversion.
     */
    @DatabaseField
    private String level;

    @DatabaseField
    private String type;

    @DatabaseField
    private String mmwidth;

    @DatabaseField
    private String mmheight;

    @DatabaseField
    private String step_height;

    @DatabaseField
    private String step_width;

    @DatabaseField
    private String height;

    @DatabaseField
    private String width;

    @DatabaseField
    private float angleToNorth;

    @DatabaseField
    private float wallHaight;

    @DatabaseField
    private float portals;

    @DatabaseField
    private String venue_id;

    @DatabaseField
    private String perimeter;

    @DatabaseField
    private String walls;

    @DatabaseField
    private String doors;

    @DatabaseField
    private String floor_image_url;

}
