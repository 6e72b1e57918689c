/*
 * Supplies the column-name strings for ad rows; extending BaseColumns adds the standard _ID and
 * _COUNT names alongside them.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface AdsTableColumns extends BaseColumns {

    String ADS_TITLE = "ads_title";
    String ADS_IMAGE_URL = "ads_image_url";
    String EXPIRE_TIME_IN_MS = "expire_time";
    String NOTIFY_TIME_IN_MS = "notify_time_ms";
    String ADS_VIEWED = "ads_viewed";
    String HASH = "hash";

}
