/*
 * Columns pairing product_id with category_id; the products_categories join in Tables matches on
 * both.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ProductCategoriesColumns extends BaseColumns {

    String PRODUCT_ID = "product_id";
    String CATEGORY_ID = "category_id";

}
