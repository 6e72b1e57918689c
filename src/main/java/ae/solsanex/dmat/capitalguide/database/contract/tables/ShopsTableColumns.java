/*
 * Column-name strings for shop rows; SHOP_ID and FLOOR_ID are the keys that the shop joins in
 * Tables match on.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ShopsTableColumns extends BaseColumns {

    String SHOP_ID = "shop_id";
    String SHOP_NAME = "shop_name";
    String FLOOR_ID = "floor_id";
    String LEVEL = "level";
    String VENUE_ID = "venue_id";
    String IMAGE_URL = "image_url";
    String IMAGE_NAME = "image_name";
    /**
     * WALLS is stored as pxWalls, not walls as in the floors and spaces columns.
     */
    String WALLS = "pxWalls";
    String COLOR = "color";
    String DESCRIPTION = "description";
    String ENTRIES = "entries";
}
