/*
 * Maps a space row to the spaces table, published under content path spaces. The row links to a
 * shop through the text shop_id and stores its position and shape as text.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Spaces.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "spaces")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "spaces",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Spaces {

    public static final String TABLE_NAME = "spaces";


    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * This is the unique key: inserting an existing spaces_id deletes the stored row and keeps the
     * new one under ON CONFLICT REPLACE.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String spaces_id;

    @DatabaseField
    private String shop_id;

    @DatabaseField
    private String name;

    /**
     * The annotation covers all five names, giving five separate text columns. Numeric values such
     * as x, y and height must be parsed before use.
     */
    @DatabaseField
    private String  x,y, height, color, walls;

}
