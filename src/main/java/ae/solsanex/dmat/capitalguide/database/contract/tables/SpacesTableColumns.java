/*
 * Column-name strings for space rows; SHOP_ID is the column that SPACES_JOIN_SHOPS in Tables
 * matches against shop rows.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface SpacesTableColumns extends BaseColumns {

    String SPACES_ID = "spaces_id";
    String SHOP_ID = "shop_id";

    String NAME = "name";
    String HEIGHT = "height";
    String WALLS = "walls";
    String COLOR = "color";

    String X = "x";
    String Y = "y";
    /**
     * TYPE_ID and CATEGORIES_ID use the plural stored names type_ids and category_ids.
     */
    String TYPE_ID = "type_ids";
    String CATEGORIES_ID = "category_ids";
}
