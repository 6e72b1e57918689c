/*
 * Columns pairing space_id with category_id, plus the inherited BaseColumns names.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface SpaceCategoriesColumns extends BaseColumns {

    String SPACE_ID = "space_id";
    String CATEGORY_ID = "category_id";


}
