/*
 * Maps one pairing of a long product_id and a long shop_id to the shop_products table, published
 * under content path shop_products.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = ShopProducts.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "shop_products")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "shop_products",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class ShopProducts {

    public static final String TABLE_NAME = "shop_products";


    /**
     * There is no unique constraint beyond _id, so the same product and shop pair inserted twice
     * becomes two rows.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private long product_id;

    @DatabaseField
    private long shop_id;
}
