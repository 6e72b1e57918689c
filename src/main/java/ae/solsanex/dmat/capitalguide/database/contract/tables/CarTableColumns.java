/*
 * Column-name strings for car rows; BaseColumns contributes _ID and _COUNT.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface CarTableColumns extends BaseColumns{
    String USER_ID = "user_id";
    String CAR_ID = "car_id";
    String CAR_NAME = "name";
    String CAR_DESCRIPTION = "description";
    String LATITUDE = "gps_latitude";
    String LONGITUDE = "gps_longitude";
    /**
     * Indoor coordinates live in single-letter columns x, y and z, the same names the child and
     * friends columns use.
     */
    String X_INDOOR_LOCATION = "x";
    String Y_INDOOR_LOCATION = "y";
    String Z_INDOOR_LOCATION = "z";
    /**
     * The constant name differs from the stored name, in_mall.
     */
    String IN_VENUE = "in_mall";
    String LEAVE_HERE = "leave_here";
    String CAR_NUMBER = "number";
    String PHOTO_URL = "photo_url";
    String PHOTO_URL_LANDSCAPE = "photo_url_landscape";
    String CREATED_AT = "created_at";
    String UPDATED_AT = "updated_at";
}
