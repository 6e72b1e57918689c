/*
 * Columns pairing type_id with product_id, which the products_types join in Tables matches on.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ProductTypesColumns extends BaseColumns {

    String TYPE_ID = "type_id";

    String PRODUCT_ID = "product_id";

}
