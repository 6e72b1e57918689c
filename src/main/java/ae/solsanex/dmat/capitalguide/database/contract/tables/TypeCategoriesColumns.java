/*
 * Columns linking type_id to category_id, with a venue_id; SHOP_TYPE_CATEGORY in Tables joins on
 * the first two.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface TypeCategoriesColumns extends BaseColumns {

    String TYPE_ID = "type_id";
    String CATEGORY_ID = "category_id";
    String VENUE_ID = "venue_id";
}
