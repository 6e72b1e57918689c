/*
 * Column-name strings for beacon rows, with _ID and _COUNT inherited from BaseColumns.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface BeaconsTableColumns extends BaseColumns {
    String ADVERTISEMENT_TEXT = "ad_text";
    String ADVERTISEMENT_IMAGE = "ad_image_url";
    /**
     * FLOOR_LEVEL is stored under the name level, which ShopsTableColumns.LEVEL also uses.
     */
    String FLOOR_LEVEL = "level";
    String BEACON_ID = "beacon_id";
    String UUID = "uuid";
    String MAJOR = "major";
    String MINOR = "minor";
    String FLOOR_ID = "floor_id";
    String MALL_ID = "mall_id";
    String HASH = "hash";
}
