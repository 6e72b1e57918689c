/*
 * Maps one pairing of product_id and type_id to the products_types table, published under content
 * path products_types.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = ProductTypes.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "products_types")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "products_types",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class ProductTypes {

    public static final String TABLE_NAME = "products_types";


    /**
     * No column besides _id is unique. A repeated product_id and type_id pair is kept as a second
     * row rather than replacing the first.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private String product_id;

    @DatabaseField
    private String type_id;
}
