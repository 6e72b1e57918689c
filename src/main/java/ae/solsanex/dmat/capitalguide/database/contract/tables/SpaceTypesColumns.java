/*
 * Columns pairing type_id with space_id, plus the inherited BaseColumns names.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface SpaceTypesColumns extends BaseColumns {

    String TYPE_ID = "type_id";
    String SPACE_ID = "space_id";

}
