/*
 * Maps one pairing of product_id and category_id to the products_categories table, published under
 * content path products_categories.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = ProductCategoties.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "products_categories")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "products_categories",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class ProductCategoties {

    public static final String TABLE_NAME = "products_categories";


    /**
     * Only this generated _id is unique. Inserting the same product_id and category_id twice
     * stores two rows, so callers that need one row per pair must check before inserting.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private String product_id;

    @DatabaseField
    private String category_id;
}
