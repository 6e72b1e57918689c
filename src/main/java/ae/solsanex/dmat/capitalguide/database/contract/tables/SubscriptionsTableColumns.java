/*
 * Column-name strings for subscription rows; SUBSCRIPTION_ID is the key that
 * VENUE_JOIN_SUBSCRIPTION in Tables matches against the venue's SUBSCRIPTION_ID.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface SubscriptionsTableColumns extends BaseColumns {

    String SUBSCRIPTION_ID = "subscription_id";
    String NAME = "name";
    String DESCRIPTION = "description";
    String INDOOR_MAPPING_ON = "indoor_mapping_on";
    String INDOOR_VOICE_NAV_ON = "indoor_voice_nav_on";
    String OUTDOOR_TO_INDOOR_ROUTING_ON = "outdoor_to_indoor_routing_on";
    /**
     * Stored in the singular form, push_notification_on.
     */
    String PUSH_NOTIFICATIONS_ON = "push_notification_on";
    String MAPS_ON = "maps_on";
    String SEARCH_ON = "search_on";

}
