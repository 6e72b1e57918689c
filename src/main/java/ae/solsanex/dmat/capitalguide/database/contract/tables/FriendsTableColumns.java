/*
 * Column-name strings for friend rows; values such as user_id, photo_url, gps_latitude, x, y and z
 * repeat names from the users, child and car columns, so joined queries need table-qualified
 * references.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface FriendsTableColumns extends BaseColumns {

    String USER_ID = "user_id";
    String FRIEND_ID = "friend_id";
    String FRIEND_CONNECTION_ID = "friend_connection_id";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String EMAIL = "email";
    String PHONE_CODE = "phone_code";
    String PHONE_CODE_VALUE = "phone_code_value";
    String PHONE_VALUE = "phone_value";
    String LATITUDE = "gps_latitude";
    String LONGITUDE = "gps_longitude";
    String X_INDOOR_LOCATION = "x";
    String Y_INDOOR_LOCATION = "y";
    String Z_INDOOR_LOCATION = "z";
    String IN_MALL = "in_mall";
    String IN_MALL_TIME = "in_mall_time";
    String PHOTO_URL = "photo_url";
    String PHOTO_URL_LANDSCAPE = "photo_url_landscape";
    /**
     * VISIBLE_PROFILE and LOCATION_ACCESS use snake-case stored names, whereas UsersTableColumns
     * uses profileVisible and locationAccess for its similarly named constants.
     */
    String VISIBLE_PROFILE = "visible_profile";
    String LOCATION_ACCESS = "location_access";
    String FRIEND_ID_USER_ID = "friend_id_user_id";
}
