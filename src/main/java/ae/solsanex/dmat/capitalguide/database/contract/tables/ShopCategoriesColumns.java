/*
 * Columns pairing shop_id with category_id; SHOP_CATEGORIES_JOIN_CATEGORIES in Tables joins on
 * CATEGORY_ID.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ShopCategoriesColumns extends BaseColumns {

    String SHOP_ID = "shop_id";
    String CATEGORY_ID = "category_id";
}
