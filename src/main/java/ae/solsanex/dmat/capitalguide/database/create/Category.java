/*
 * Maps a category row to the categories table, published under content path categories. It keeps
 * category_id apart from the generated _id.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Category.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "categories")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "categories",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Category {

    public static final String TABLE_NAME = "categories";

    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * Inserting another row whose category_id equals one already stored, say "12", deletes the
     * stored "12" row and inserts the new one. Repeated imports therefore overwrite rather than
     * duplicate.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String category_id;

    @DatabaseField
    private String category_name;

    @DatabaseField
    private String description;

    @DatabaseField
    private String image_url;

}
