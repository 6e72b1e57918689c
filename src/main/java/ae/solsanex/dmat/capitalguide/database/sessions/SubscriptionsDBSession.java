/*
 * Writes venue subscription records and their feature flags through the content resolver, and
 * reads one back by subscription id. saveSubscriptionsList bulk-inserts the rows and then notifies
 * observers of the venues-subscriptions join. getSubscriptionById maps the first matching row into
 * a VenueSubscription using SubscriptionsQuery positions.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.subscription.SubscriptionObject;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsDBSession extends BaseDBSession {

    /**
     * objects must not be null, because the loop would throw. An empty list still reaches
     * bulkInsert with an empty array and still sends the change notification.
     */
    public static void saveSubscriptionsList(Context context, List<SubscriptionObject> objects) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        ContentValues contentValues;
        for (SubscriptionObject subscriptionObject : objects) {
            contentValues = new ContentValues();
            contentValues.put("subscription_id", subscriptionObject.getId());
            contentValues.put("name", subscriptionObject.getName());
            contentValues.put("description", subscriptionObject.getDescription());
            contentValues.put("indoor_mapping_on", subscriptionObject.getIndoorMappingOn());
            contentValues.put("indoor_voice_nav_on", subscriptionObject.getIndoorNavVoiceOn());
            contentValues.put("maps_on", subscriptionObject.getMapsOn());
            contentValues.put("search_on", subscriptionObject.getSearchOn());
            contentValues.put("outdoor_to_indoor_routing_on", subscriptionObject.getOutdoorToIndoorRoutingOn());
            contentValues.put("push_notification_on", subscriptionObject.getPushNotificationOn());
            contentValuesList.add(contentValues);
        }
        ContentValues[] valuesArray = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(valuesArray);
        context.getContentResolver().bulkInsert(Contract.SubscriptionsTable.contentUri, valuesArray);
        // The notification goes to the venues join URI rather than the subscriptions table URI, so
        // observers of venue data joined with subscriptions are told of the save.
        context.getContentResolver().notifyChange(Contract.VenuesTable.joinSubscriptionContentUri, null);
    }

    public static void deleteSubscriptionsList(Context context, List<Long> ids) {
        deleteListBaseOnID(context, ids, Contract.SubscriptionsTable.contentUri, "subscription_id");
    }

    public static void deleteAll(Context context) {
        // A null selection removes every subscription row.
        context.getContentResolver().delete(Contract.SubscriptionsTable.contentUri, null, null);
    }

    /**
     * Returns null when the cursor is null or no row has this subscription_id. If several rows
     * match, only the first is read. Each feature flag is read as an int column.
     */
    public static VenueSubscription getSubscriptionById(Context context, int id) {
        VenueSubscription subscription = null;
        Cursor cursor = context.getContentResolver().query(Contract.SubscriptionsTable.contentUri, SubscriptionsQuery.PROJECTION,
                SubscriptionsQuery.SELECTION_BY_ID, new String[]{String.valueOf(id)}, null
        );
        if (cursor != null) {
            if (cursor.moveToNext()) {
                subscription = new VenueSubscription();
                subscription.setSubscriptionId(cursor.getInt(SubscriptionsQuery.SUBSCRIPTION_ID));
                subscription.setName(cursor.getString(SubscriptionsQuery.NAME));
                subscription.setDescription(cursor.getString(SubscriptionsQuery.DESCRIPTION));
                subscription.setIndoorMappingOn(cursor.getInt(SubscriptionsQuery.INDOOR_MAPPING_ON));
                subscription.setIndoorVoiceNavOn(cursor.getInt(SubscriptionsQuery.INDOOR_VOICE_NAV_ON));
                subscription.setMapsOn(cursor.getInt(SubscriptionsQuery.MAPS_ON));
                subscription.setOutdoorToIndoorRoutingOn(cursor.getInt(SubscriptionsQuery.OUTDOOR_TO_INDOOR_ROUTING_ON));
                subscription.setSearchOn(cursor.getInt(SubscriptionsQuery.SEARCH_ON));
                subscription.setPushNotificationsOn(cursor.getInt(SubscriptionsQuery.PUSH_NOTIFICATIONS_ON));
            }
            cursor.close();
        }
        return subscription;
    }


    /**
     * The index constants follow PROJECTION order, which differs from the insert order in
     * saveSubscriptionsList, so renumber them whenever the projection changes.
     */
    public interface SubscriptionsQuery {
        int TOKEN = 32;
        String[] PROJECTION = {
                BaseColumns._ID,
                "subscription_id",
                "name",
                "description",
                "maps_on",
                "search_on",
                "indoor_mapping_on",
                "indoor_voice_nav_on",
                "outdoor_to_indoor_routing_on",
                "push_notification_on"
        };
        int ID = 0;
        int SUBSCRIPTION_ID = 1;
        int NAME = 2;
        int DESCRIPTION = 3;
        int MAPS_ON = 4;
        int SEARCH_ON = 5;
        int INDOOR_MAPPING_ON = 6;
        int INDOOR_VOICE_NAV_ON = 7;
        int OUTDOOR_TO_INDOOR_ROUTING_ON = 8;
        int PUSH_NOTIFICATIONS_ON = 9;

        String SELECTION_BY_ID = "subscription_id" + "=?";

    }
}
