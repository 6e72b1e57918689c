/*
 * Column-name strings for child rows, plus _ID and _COUNT from BaseColumns.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ChildTableColumns extends BaseColumns {

    String CHILD_ID = "child_id";
    String USER_ID = "user_id";
    String CHILD_NAME = "child_name";
    String LATITUDE = "gps_latitude";
    String LONGITUDE = "gps_longitude";
    /**
     * IN_MALL and IN_MALL_TIME use the same stored names as the friends columns, so a query
     * joining both tables needs table-qualified references.
     */
    String IN_MALL = "in_mall";
    String IN_MALL_TIME = "in_mall_time";
    String X_INDOOR_LOCATION = "x";
    String Y_INDOOR_LOCATION = "y";
    String Z_INDOOR_LOCATION = "z";
    String PHOTO_URL = "photo_url";
    String PHOTO_URL_LANDSCAPE = "photo_url_landscape";
    String CHILD_CODE = "child_code";
}
