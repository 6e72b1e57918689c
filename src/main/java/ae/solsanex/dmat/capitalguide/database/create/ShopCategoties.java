/*
 * Maps one pairing of shop_id and category_id to the shop_categories table, published under
 * content path shop_categories.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = ShopCategoties.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "shop_categories")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "shop_categories",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class ShopCategoties {

    public static final String TABLE_NAME = "shop_categories";


    /**
     * Only _id is unique. Inserting the same shop_id and category_id twice leaves two rows, so a
     * duplicate check has to happen before insert.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private String shop_id;

    @DatabaseField
    private String category_id;
}
