/*
 * Column-name strings for user rows, plus the inherited _ID and _COUNT.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface UsersTableColumns extends BaseColumns{
    String USER_ID = "user_id";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String EMAIL = "email";
    String PHONE_CODE= "phone_code";
    String PHONE_VALUE = "phone_value";
    String PHOTO_URL = "photo_url";
    /**
     * PROFILE_VISIBLE, LOCATION_ACCESS, SEND_PUSH and VOICE_NAV use camel-case stored names, while
     * the other columns use snake case.
     */
    String PROFILE_VISIBLE = "profileVisible";
    String LOCATION_ACCESS = "locationAccess";
    String ACCEPT_ADS = "accept_ads";
    String SEND_PUSH = "sendPush";
    String VOICE_NAV = "voiceNav";
    /**
     * Stored as photo_landscape_url, unlike photo_url_landscape in the child, car and friends
     * columns.
     */
    String PHOTO_URL_LANDSCAPE = "photo_landscape_url";
}
