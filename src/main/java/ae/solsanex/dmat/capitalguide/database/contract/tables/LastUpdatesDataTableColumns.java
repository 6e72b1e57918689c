/*
 * Column-name strings type and date, plus the inherited BaseColumns names.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface LastUpdatesDataTableColumns extends BaseColumns {


    String TYPE = "type";
    String DATE = "date";
}
