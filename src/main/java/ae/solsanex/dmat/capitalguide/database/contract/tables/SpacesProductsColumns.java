/*
 * Columns pairing product_id with a space id.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface SpacesProductsColumns extends BaseColumns {

    String PRODUCT_ID = "product_id";
    /**
     * Stored as placement_id, not spaces_id as in SpacesTableColumns.
     */
    String SPACES_ID = "placement_id";

}
