/*
 * Column-name strings for category rows; CATEGORY_ID is the key the category joins in Tables match
 * on, beside the inherited _ID.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface CategoriesTableColumns extends BaseColumns {

    String CATEGORY_ID = "category_id";
    String CATEGORY_NAME = "category_name";
    String DESCRIPTION ="description";
    String IMAGE_URL = "image_url";
}
