/*
 * Column-name strings for venue rows; SUBSCRIPTION_ID is the column that VENUE_JOIN_SUBSCRIPTION
 * in Tables joins to subscriptions.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface VenuesTableColumns extends BaseColumns {

    String VENUE_ID="venue_id";
    String VENUE_NAME="venue_name";
    String DESCRIPTION="description";
    String NAVIGATION="navigation";
    String SUBSCRIPTION_ID="subscription_id";
    String ACCESS="access";
    String LATITUDE="latitude";
    String LONGITUDE="longitude";
    String IMAGE_URL="image_url";
    /**
     * GPS_CORNERS keeps the camel-case stored name gpsCorners, unlike the snake-case columns
     * around it.
     */
    String GPS_CORNERS="gpsCorners";
    String INDOORS_BUILDING_ID = "indoors_building_id";
    String INDOORS_API_KEY = "indoors_api_key";
    String INDOOR_ATLAS_VENUE_ID = "indoor_atlas_venue_id";
    String INDOOR_ATLAS_API_KEY = "indoor_atlas_api_key";
    String INDOOR_ATLAS_SECRET = "indoor_atlas_secret";

}
