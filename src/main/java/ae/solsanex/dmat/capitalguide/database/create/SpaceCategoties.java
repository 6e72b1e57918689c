/*
 * Maps one pairing of space_id and category_id to the spaces_categories table, published under
 * content path spaces_categories.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = SpaceCategoties.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "spaces_categories")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "spaces_categories",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class SpaceCategoties {

    public static final String TABLE_NAME = "spaces_categories";


    /**
     * Only _id is unique. Inserting the same space_id and category_id twice keeps both rows, so
     * callers must deduplicate first.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private String space_id;

    @DatabaseField
    private String category_id;
}
