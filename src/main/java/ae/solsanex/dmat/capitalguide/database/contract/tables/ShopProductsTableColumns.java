/*
 * Columns pairing product_id with shop_id, used by the shop_products joins in Tables.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ShopProductsTableColumns extends BaseColumns {

    String PRODUCT_ID = "product_id";
    String SHOP_ID = "shop_id";

}
