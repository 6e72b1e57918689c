/*
 * Maps one pairing of shop_id and type_id to the shop_types table, published under content path
 * shop_types.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = ShopTypes.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "shop_types")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "shop_types",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class ShopTypes {

    public static final String TABLE_NAME = "shop_types";


    /**
     * Only _id is unique. A repeated shop_id and type_id pair is stored again rather than merged
     * with the first.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private String shop_id;

    @DatabaseField
    private String type_id;
}
