/*
 * Column-name strings for type rows; TYPE_ID is the key that the type joins in Tables match on.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface TypesTableColumns extends BaseColumns {

    String TYPE_NAME = "type_name";
    String TYPE_ID = "type_id";
    String DESCRIPTION = "description";
}
