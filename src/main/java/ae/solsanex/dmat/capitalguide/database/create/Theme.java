/*
 * Maps the "theme" table, one visual theme per row: colors, background and logo images with their
 * URLs, welcome text, title, status and timestamps, all stored as strings. It is registered under
 * the provider authority so it can be queried by content URI, and rows come back ordered by _id
 * when no sort order is given.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "theme")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "theme")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "theme", type = "ae.solsanex.dmat.capitalguide.provider")
public class Theme {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    /**
     * Unique with ON CONFLICT REPLACE: saving a theme whose theme_id already exists replaces the
     * stored row, so re-syncing the same theme does not duplicate it.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String theme_id;

    @DatabaseField
    private String background_color;

    @DatabaseField
    private String background_image;

    @DatabaseField
    private String car_color;

    @DatabaseField
    private String categories_color;

    @DatabaseField
    private String child_color;

    /**
     * created_at and updated_at are kept as plain text, so any ordering or comparison on them
     * works on the strings, not on parsed times.
     */
    @DatabaseField
    private String created_at;

    @DatabaseField
    private String friend_color;

    @DatabaseField
    private String logo_image;

    @DatabaseField
    private String mall_id;

    @DatabaseField
    private String status;

    @DatabaseField
    private String title;

    @DatabaseField
    private String updated_at;

    @DatabaseField
    private String welcome_text;

    @DatabaseField
    private String welcome_text_color;

    @DatabaseField
    private String background_image_url;

    @DatabaseField
    private String logo_image_url;

    @DatabaseField
    private String title_color;
}
