/*
 * Maps one entry row to the shops_entries table, published under content path shops_entries. Each
 * row ties a long shop_id to a px, py position and a z value.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = ShopEntry.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "shops_entries")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "shops_entries",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class ShopEntry {

    public static final String TABLE_NAME = "shops_entries";


    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * The int key is stored in a column declared TEXT UNIQUE ON CONFLICT REPLACE. Re-inserting
     * entry_id 3 replaces the stored entry 3 row, while shop_id may repeat freely.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private int entry_id;

    @DatabaseField
    private long shop_id;

    @DatabaseField
    private double px;

    @DatabaseField
    private double py;

    @DatabaseField
    private long z;
}
