/*
 * Maps a friend row to the friends table, published under content path friends. Each row holds
 * name, email, phone, photo, location and two int settings, keyed by friend_id_user_id.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Friend.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = Friend.TABLE_NAME)
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = Friend.TABLE_NAME,
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Friend {

    public static final String TABLE_NAME = "friends";

    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * This is the only unique column. A second row with the same friend_id_user_id replaces the
     * stored one, while friend_id or user_id alone may repeat across rows.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String friend_id_user_id;

    @DatabaseField
    private int friend_connection_id;

    @DatabaseField
    private long in_mall_time;

    @DatabaseField
    private String friend_id;

    @DatabaseField
    private String gps_latitude;

    @DatabaseField
    private String gps_longitude;

    /**
     * Three separate text columns come from this annotation, so any numeric use needs parsing
     * first.
     */
    @DatabaseField
    private String x,y,z;

    @DatabaseField
    private String in_mall;

    @DatabaseField
    private String user_id;

    @DatabaseField
    private String first_name;

    @DatabaseField
    private String last_name;

    @DatabaseField
    private String email;

    /**
     * Both this flag and location_access are plain ints with no constraint, so any value the
     * source supplies is stored as given.
     */
    @DatabaseField
    private int visible_profile;

    @DatabaseField
    private int location_access;

    @DatabaseField
    private String phone_code_value;

    @DatabaseField
    private String phone_code;

    @DatabaseField
    private String phone_value;

    @DatabaseField
    private String updated_at;

    @DatabaseField
    private String photo_url, photo_url_landscape;

}
