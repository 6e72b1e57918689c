/*
 * Columns pairing type_id with shop_id; the joins in Tables match on TYPE_ID.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ShopTypesColumns extends BaseColumns {

    String TYPE_ID = "type_id";
    String SHOP_ID = "shop_id";

}
