/*
 * Maps a child row to the child table, published under content path child. Apart from the
 * generated id and the long in_mall_time, every column is text, including the coordinates, x, y, z
 * and in_mall.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Child.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = Child.TABLE_NAME)
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = Child.TABLE_NAME,
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Child {

    public static final String TABLE_NAME = "child";

    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * This is the unique key: a later insert with an existing child_id replaces the stored row
     * under ON CONFLICT REPLACE.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String child_id;

    @DatabaseField
    private long in_mall_time;

    @DatabaseField
    private String child_name;

    @DatabaseField
    private String child_code;

    /**
     * The coordinates are held as text, so callers must parse them before any arithmetic or
     * comparison.
     */
    @DatabaseField
    private String gps_latitude;

    @DatabaseField
    private String gps_longitude;

    /**
     * This one annotation produces three separate text columns x, y and z.
     */
    @DatabaseField
    private String x,y,z;

    @DatabaseField
    private String user_id;

    @DatabaseField
    private String photo_url, photo_url_landscape;

    @DatabaseField
    private String updated_at;

    @DatabaseField
    private String in_mall;
}
