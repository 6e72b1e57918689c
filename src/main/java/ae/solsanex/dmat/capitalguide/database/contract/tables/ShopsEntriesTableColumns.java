/*
 * Column-name strings for shop entry rows: an entry_id, its shop_id, and px and py values.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ShopsEntriesTableColumns extends BaseColumns {

    String ENTRY_ID = "entry_id";
    String SHOP_ID = "shop_id";
    String PX = "px";
    String PY = "py";

}
