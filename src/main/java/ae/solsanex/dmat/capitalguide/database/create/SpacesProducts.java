/*
 * Declares an ORMLite-mapped table, "placements_products_table", whose rows pair a placement_id
 * with a product_id. It also registers the table under the app's content provider authority with a
 * default URI and vendor MIME type, so it can be reached through a ContentResolver.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "placements_products_table")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "placements_products_table")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "placements_products_table", type = "ae.solsanex.dmat.capitalguide.provider")
public class SpacesProducts {
    /**
     * The row key is stored in the standard _id column, generated by the database on insert, and
     * is the default sort order for queries that give none.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    @DatabaseField
    private long placement_id;

    @DatabaseField
    private long product_id;
}
