/*
 * Column-name strings for product rows; joins in Tables match link rows against the inherited _ID,
 * since there is no product_id column here.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ProductsTableColumns extends BaseColumns {

    String PRODUCT_NAME = "product_name";

    String IMAGE_URL = "image_url";
    String SKU = "sku";
    String VENUE_ID = "venue_id";
    String PRODUCT_DESCRIPTION = "product_description";

}
