/*
 * Converts between server venue objects and rows of the venues table, reached through a content
 * resolver. The two save methods flatten each venue into a ContentValues row, storing the GPS
 * corner list as Gson JSON, and insert all rows in one bulk call. The read methods query a
 * venues-subscriptions join and rebuild Venue or VenueObject instances, parsing that JSON back.
 * Cursors are read by position, so the nested interfaces pair each projection with integer
 * constants that must match its column order. queryVenueJoinSubscription sizes its IN clause with
 * makePlaceholders and pairs each venue with its subscription flags.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.NearestVenueModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncObject;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here is static and reaches the database through the given Context's
 * ContentResolver, using the Contract URIs for the venues table.
 */
public class VenueDBSession extends BaseDBSession {

    /**
     * This method saves the Venues and Subscriptions into the database.
     *
     * @param context      -> from activity where this method is called.
     * @param venueObjects -> List of VenueObject with subscriptions.
     */
    public static void saveVenuesList(Context context, List<VenueObject> venueObjects) {

        // One ContentValues per input venue is collected first, so the whole list goes to the
        // provider in a single bulkInsert rather than one insert per venue.
        List<ContentValues> venuesList = new ArrayList<>();
        for (VenueObject venueObject : venueObjects) {

            // A fresh ContentValues is needed for each venue because each array entry becomes its
            // own row; reusing one instance would make every entry the same object.
            ContentValues contentValues = new ContentValues();

            // Venue

            contentValues.put("venue_id", venueObject.getId());
            contentValues.put("venue_name", venueObject.getName());
            contentValues.put("image_url", venueObject.getImage_url());
            contentValues.put("description", venueObject.getDescription());
            // Coordinates go through Double.valueOf so these columns receive numeric values;
            // searchVenuesByNameWithLocation later compares latitude with a number, and the
            // readers fetch both back with getString.
            contentValues.put("latitude", Double.valueOf(venueObject.getLatitude()));
            contentValues.put("longitude", Double.valueOf(venueObject.getLongitude()));
            // The indoor positioning keys, ids and secret are stored as plain text columns and are
            // read back by getVenueById and searchVenuesByNameWithLocation.
            contentValues.put("indoors_api_key", venueObject.getIndoors_api_key());
            contentValues.put("indoors_building_id", venueObject.getIndoors_building_id());
            contentValues.put("indoor_atlas_api_key", venueObject.getIndooratlas_api_key());
            contentValues.put("indoor_atlas_secret", venueObject.getIndooratlas_secret());
            contentValues.put("indoor_atlas_venue_id", venueObject.getIndooratlas_venue_id());
            contentValues.put("access", venueObject.getAccess());
            // The boolean is stored as 1 or 0; getVenueById reads it with getInt, and
            // queryVenueJoinSubscription turns it back into a boolean by testing for non-zero.
            contentValues.put("navigation", (venueObject.isNavigation() ? 1 : 0));

            // The corner list is kept in one JSON text column; a null list is stored as null, and
            // the readers then leave gpsCorners null.
            String jsonGPSCorners = (venueObject.gpsCorners != null ? new Gson().toJson(venueObject.gpsCorners) : null);
            contentValues.put("gpsCorners", jsonGPSCorners);

            // Subscription
            contentValues.put("subscription_id", venueObject.getSubscriptionId());

            venuesList.add(contentValues);
        }

        // bulkInsert takes an array, so the list is copied into one of exactly its size; an empty
        // input list gives a zero-length array.
        ContentValues[] cvArray = new ContentValues[venuesList.size()];
        venuesList.toArray(cvArray);

        // Writes go to the plain venues URI, while the readers below query
        // joinSubscriptionNewContentUri.
        context.getContentResolver()
                .bulkInsert(Contract.VenuesTable.contentUri, cvArray);
    }

    /**
     * This method saves the Venues and Subscriptions into the database.
     *
     * @param context          -> from activity where this method is called.
     * @param venueSyncObjects -> List of VenueSyncObject with subscriptions.
     */
    public static void saveSyncVenuesList(Context context, List<VenueSyncObject> venueSyncObjects) {

        // Same flattening as saveVenuesList, but through the camel-case getters of
        // VenueSyncObject. The column names and conversions are identical, so rows written by
        // either method read back the same way; a column added to one should be added to the
        // other.
        List<ContentValues> venuesList = new ArrayList<>();
        for (VenueSyncObject venueObject : venueSyncObjects) {

            ContentValues contentValues = new ContentValues();

            // Venue

            contentValues.put("venue_id", venueObject.getId());
            contentValues.put("venue_name", venueObject.getName());
            contentValues.put("image_url", venueObject.getImageUrl());
            contentValues.put("description", venueObject.getDescription());
            contentValues.put("latitude", Double.valueOf(venueObject.getLatitude()));
            contentValues.put("longitude", Double.valueOf(venueObject.getLongitude()));
            contentValues.put("indoors_api_key", venueObject.getIndoorsApiKey());
            contentValues.put("indoors_building_id", venueObject.getIndoorsBuildingId());
            contentValues.put("indoor_atlas_api_key", venueObject.getIndoorAtlasApiKey());
            contentValues.put("indoor_atlas_secret", venueObject.getIndoorAtlasSecret());
            contentValues.put("indoor_atlas_venue_id", venueObject.getIndoorAtlasVenueId());
            contentValues.put("access", venueObject.getAccess());
            contentValues.put("navigation", (venueObject.isNavigation() ? 1 : 0));

            String jsonGPSCorners = (venueObject.gpsCorners != null ? new Gson().toJson(venueObject.gpsCorners) : null);
            contentValues.put("gpsCorners", jsonGPSCorners);

            // Subscription
            contentValues.put("subscription_id", venueObject.getSubscriptionId());

            venuesList.add(contentValues);
        }

        ContentValues[] cvArray = new ContentValues[venuesList.size()];
        venuesList.toArray(cvArray);

        context.getContentResolver()
                .bulkInsert(Contract.VenuesTable.contentUri, cvArray);
    }

    /**
     * This method deletes the venues with the given ids.
     */
    public static void deleteVenuesList(Context context, List<Long> listId) {

        // Delegates to the shared helper, matching each id in listId against the venue_id column
        // of the venues table.
        deleteListBaseOnID(context, listId, Contract.VenuesTable.contentUri, "venue_id");
    }


    /**
     * This method removes all the venues.
     *
     * @param context -> Context from the activity where this method is called.
     */
    public static void deleteAllVenues(Context context) {

            // The empty where-clause string and null arguments are passed to the resolver's delete
            // for the venues URI.
            context.getContentResolver().delete(Contract.VenuesTable.contentUri,
                    "",
                    null);
    }

    /**
     * Projection over the venues-subscriptions join, used by getVenueById and
     * searchVenuesByNameWithLocation. Each column carries its table name because both tables
     * supply a subscription_id and a description column.
     */
    public interface VenueSearchWithStatusesQuery {
        String[] PROJECTION = {
                Contract.VenuesTable.fullColumnName("_id"),
                Contract.VenuesTable.fullColumnName("venue_id"),
                Contract.VenuesTable.fullColumnName("venue_name"),
                Contract.VenuesTable.fullColumnName("description"),
                Contract.VenuesTable.fullColumnName("image_url"),
                Contract.VenuesTable.fullColumnName("latitude"),
                Contract.VenuesTable.fullColumnName("longitude"),
                Contract.VenuesTable.fullColumnName("indoor_atlas_api_key"),
                Contract.VenuesTable.fullColumnName("indoor_atlas_secret"),
                Contract.VenuesTable.fullColumnName("indoors_api_key"),
                Contract.VenuesTable.fullColumnName("indoors_building_id"),
                Contract.VenuesTable.fullColumnName("indoor_atlas_venue_id"),
                Contract.VenuesTable.fullColumnName("navigation"),
                Contract.VenuesTable.fullColumnName("gpsCorners"),
                Contract.VenuesTable.fullColumnName("subscription_id"),
                Contract.VenuesTable.fullColumnName("access"),

                Contract.SubscriptionsTable.fullColumnName("subscription_id"),
                Contract.SubscriptionsTable.fullColumnName("name"),
                Contract.SubscriptionsTable.fullColumnName("description"),
                Contract.SubscriptionsTable.fullColumnName("maps_on"),
                Contract.SubscriptionsTable.fullColumnName("indoor_mapping_on"),
                Contract.SubscriptionsTable.fullColumnName("outdoor_to_indoor_routing_on"),
                Contract.SubscriptionsTable.fullColumnName("indoor_voice_nav_on"),
                Contract.SubscriptionsTable.fullColumnName("push_notification_on")
        };
        /**
         * This is only a prefix: a parenthesised placeholder list such as "( ?,?,? )" from
         * makePlaceholders must be appended before it forms a complete selection.
         */
        String SELECTION_BY_VENUES = Contract.VenuesTable.fullColumnName("venue_id") + " IN ";

        /**
         * Each constant is the index of the matching PROJECTION entry, so inserting or reordering
         * a column means renumbering every constant after it. SUBSCRIPTION_ID (14) reads the
         * venues table's copy of the key and SUBSCRIPTION_ID_S (16) reads the subscriptions
         * table's copy.
         */
        int ID = 0;
        int VENUE_ID = 1;
        int VENUE_NAME = 2;
        int VENUE_DESCRIPTION = 3;
        int VENUE_IMAGE_URL = 4;
        int LATITUDE = 5;
        int LONGITUDE = 6;
        int INDOOR_ATLAS_API_KEY = 7;
        int INDOOR_ATLAS_SECRET = 8;
        int INDOORS_API_KEY = 9;
        int INDOORS_BUILDING_ID = 10;
        int INDOOR_ATLAS_VENUE_ID = 11;
        int NAVIGATION = 12;
        int GPS_CORNERS = 13;
        int SUBSCRIPTION_ID = 14;
        int ACCESS = 15;
        int SUBSCRIPTION_ID_S = 16;
        int NAME = 17;
        int DESCRIPTION = 18;
        int MAPS_ON = 19;
        int INDOOR_MAPPING_ON = 20;
        int OUTDOOR_TO_INDOOR_ROUTING_ON = 21;
        int INDOOR_VOICE_NAV_ON = 22;
        int PUSH_NOTIFICATIONS_ON = 23;
    }

    /**
     * Returns a Venue built from the first joined row whose venue_id equals id, or null when no
     * row matches. Only one moveToNext is done, so if several rows come back, only the first is
     * used.
     */
    public static Venue getVenueById(Context context, String id) {
        Venue venueObj = null;
        String selection = "venue_id=?";
        String[] selectionArgs = {id};
        Cursor cursor = context.getContentResolver().query(Contract.VenuesTable.joinSubscriptionNewContentUri,
                VenueSearchWithStatusesQuery.PROJECTION,
                selection,
                selectionArgs,
                null);
        // A null cursor skips all reading, and the method returns null.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                long venueId = cursor.getLong(VenueSearchWithStatusesQuery.VENUE_ID);

                String name = cursor.getString(VenueSearchWithStatusesQuery.VENUE_NAME);
                String description = cursor.getString(VenueSearchWithStatusesQuery.VENUE_DESCRIPTION);
                String imageUrl = cursor.getString(VenueSearchWithStatusesQuery.VENUE_IMAGE_URL);
                String latitude = cursor.getString(VenueSearchWithStatusesQuery.LATITUDE);
                String longitude = cursor.getString(VenueSearchWithStatusesQuery.LONGITUDE);
                // Here the subscription id comes from the venues table column (index 14), whereas
                // searchVenuesByNameWithLocation reads the subscriptions table column (index 16).
                int subscriptionId = cursor.getInt(VenueSearchWithStatusesQuery.SUBSCRIPTION_ID);
                int accessId = cursor.getInt(VenueSearchWithStatusesQuery.ACCESS);
                // Of the subscription flags in the projection, only indoor_mapping_on is read; it
                // is passed as the last constructor argument.
                int mapOn = cursor.getInt(VenueSearchWithStatusesQuery.INDOOR_MAPPING_ON);

                // Longitude is passed before latitude, both here and in
                // searchVenuesByNameWithLocation.
                venueObj = new Venue(venueId, name, description, longitude, latitude, imageUrl, cursor.getString(VenueSearchWithStatusesQuery.INDOORS_API_KEY),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOORS_BUILDING_ID),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOOR_ATLAS_API_KEY),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOOR_ATLAS_SECRET),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOOR_ATLAS_VENUE_ID), subscriptionId, accessId, mapOn);
                // Navigation is not among the constructor arguments used here, so it is set
                // separately from its stored 1 or 0.
                venueObj.setNavigation(cursor.getInt(VenueSearchWithStatusesQuery.NAVIGATION));

                // Set Gps Corners
                List<VenueSyncObject.ServerLatLong> gpsCorners = null;
                String jsonGPSCorners = cursor.getString(VenueSearchWithStatusesQuery.GPS_CORNERS);
                // TextUtils.isEmpty covers both a NULL column and empty text, so Gson is only
                // handed a non-empty JSON string.
                if (!TextUtils.isEmpty(jsonGPSCorners)) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ServerLatLong elements instead of generic maps.
                    gpsCorners = new Gson().fromJson(jsonGPSCorners, new TypeToken<ArrayList<VenueSyncObject.ServerLatLong>>() {
                    }.getType());
                }
                // This is assigned even when null, so a venue without stored corners ends up with
                // a null list, not an empty one.
                venueObj.gpsCorners = gpsCorners;
            }
            // The cursor is closed only after every column of the row has been read.
            cursor.close();
        }

        return venueObj;

    }

    /**
     * Holds a hand-written SELECT over venues LEFT JOIN subscriptions, with index constants for
     * its columns; searchVenuesByNameWithLocation appends a WHERE clause to this string.
     */
    public interface AllVenuesWithSubscriptionsQuery {
        /**
         * COLLATE NOCASE makes sorting by venue name ignore letter case, so "abc" and "ABC" sort
         * together.
         */
        String SORT_BY_NAME = Contract.VenuesTable.fullColumnName("venue_name") + " COLLATE NOCASE";
        /**
         * With an argument like "%text%", this becomes a substring match on the venue name.
         */
        String SELECTION_BY_NAME =
                Contract.VenuesTable.fullColumnName("venue_name") +
                        " LIKE ?";
        String[] PROJECTION = {
                "_id",
                "venue_id",
                "venue_name",
                "description",
                "image_url",
                "access",
                "navigation"
        };

        /**
         * The LEFT JOIN keeps venues whose subscription_id has no matching subscriptions row; for
         * them the subscription columns come back NULL.
         */
        String venueWithSubscriptionSelectionQuery = "SELECT " +
                Contract.VenuesTable.fullColumnName("_id") + ", " +
                Contract.VenuesTable.fullColumnName("venue_id") + ", " +
                Contract.VenuesTable.fullColumnName("venue_name") + ", " +
                Contract.VenuesTable.fullColumnName("description") + ", " +
                Contract.VenuesTable.fullColumnName("image_url") + ", " +
                Contract.VenuesTable.fullColumnName("access") + ", " +
                Contract.VenuesTable.fullColumnName("navigation") + ", " +
                Contract.VenuesTable.fullColumnName("subscription_id") + ", " +

                Contract.SubscriptionsTable.fullColumnName("indoor_mapping_on") + ", " +
                Contract.SubscriptionsTable.fullColumnName("indoor_voice_nav_on") + ", " +
                Contract.SubscriptionsTable.fullColumnName("push_notification_on") + ", " +
                Contract.VenuesTable.fullColumnName("latitude") + ", " +
                Contract.VenuesTable.fullColumnName("longitude") +

                " FROM venues" +
                " LEFT JOIN subscriptions ON " +
                Contract.VenuesTable.fullColumnName("subscription_id") + "=" + Contract.SubscriptionsTable.fullColumnName("subscription_id");

        /**
         * These indexes follow the column order of venueWithSubscriptionSelectionQuery, not the
         * seven-entry PROJECTION above. For example, LATITUDE is 11 because latitude is the
         * twelfth selected column.
         */
        int ID = 0;
        int TOKEN = 1;
        int VENUE_ID = 1;
        int VENUE_NAME = 2;
        int DESCRIPTION = 3;
        int VENUE_IMAGE_URL = 4;
        int VENUE_ACCESS = 5;
        int NAVIGATION = 6;
        int SUBSRIPTION_ID = 7;
        int INDOOR_MAPPING_ON = 8;
        int INDOOR_VOICE_NAV_ON = 9;
        int PUSH_NOTIFICATION_ON = 10;
        int LATITUDE = 11;
        int LONGITUDE = 12;

            }


    /**
     * This method search for the provided venue name in the database with location check
     *
     * @param context    -> Context from where this method is called.
     * @param searchText -> Search text from the search bar.
     * @return -> List of the Venue Objects
     */
    public static List<Venue> searchVenuesByNameWithLocation(Context context, String searchText) {
        // The returned list is never null; it is empty when the cursor is null or has no rows.
        List<Venue> venueList = new ArrayList<>();

        // With null or empty search text, both SELECTION and SELECTION_VALUE stay null. With text
        // such as "mall", the arguments become "%mall%" and "-200.0".
        String SELECTION = null;
        if (searchText != null && !searchText.isEmpty()) {
            SELECTION = "venue_name LIKE ? AND latitude>?";
        }
        String fullQuery = AllVenuesWithSubscriptionsQuery.venueWithSubscriptionSelectionQuery + " WHERE " + SELECTION;
        String[] SELECTION_VALUE = null;
        if (searchText != null && !searchText.isEmpty()) {
            // -200.0 lies below every valid latitude, which ranges from -90 to 90, so the second
            // condition holds for any stored coordinate; a NULL latitude does not satisfy a SQL
            // comparison.
            SELECTION_VALUE = new String[]{"%" + searchText + "%", "-200.0"};
        }
        // The query uses the join URI with the VenueSearchWithStatusesQuery projection, so the
        // loop reads columns by that interface's indexes.
        Cursor cursor = context.getContentResolver().query(Contract.VenuesTable.joinSubscriptionNewContentUri,
                VenueSearchWithStatusesQuery.PROJECTION,
                SELECTION,
                SELECTION_VALUE,
                null);

        if (cursor != null) {
            // Each row yields one Venue, built as in getVenueById. No sort order is passed, so the
            // list follows the order the provider returns.
            while (cursor.moveToNext()) {
                long venueId = cursor.getLong(VenueSearchWithStatusesQuery.VENUE_ID);

                String name = cursor.getString(VenueSearchWithStatusesQuery.VENUE_NAME);
                String description = cursor.getString(VenueSearchWithStatusesQuery.VENUE_DESCRIPTION);
                String imageUrl = cursor.getString(VenueSearchWithStatusesQuery.VENUE_IMAGE_URL);
                String latitude = cursor.getString(VenueSearchWithStatusesQuery.LATITUDE);
                String longitude = cursor.getString(VenueSearchWithStatusesQuery.LONGITUDE);
                // Unlike getVenueById, this takes the subscription id from the subscriptions table
                // column (index 16).
                int subscriptionId = cursor.getInt(VenueSearchWithStatusesQuery.SUBSCRIPTION_ID_S);
                int accessId = cursor.getInt(VenueSearchWithStatusesQuery.ACCESS);
                int mapOn = cursor.getInt(VenueSearchWithStatusesQuery.INDOOR_MAPPING_ON);

                Venue venueObj = new Venue(venueId, name, description, longitude, latitude, imageUrl, cursor.getString(VenueSearchWithStatusesQuery.INDOORS_API_KEY),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOORS_BUILDING_ID),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOOR_ATLAS_API_KEY),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOOR_ATLAS_SECRET),
                        cursor.getString(VenueSearchWithStatusesQuery.INDOOR_ATLAS_VENUE_ID), subscriptionId, accessId, mapOn);
                venueObj.setNavigation(cursor.getInt(VenueSearchWithStatusesQuery.NAVIGATION));

                // Set Gps Corners
                List<VenueSyncObject.ServerLatLong> gpsCorners = null;
                String jsonGPSCorners = cursor.getString(VenueSearchWithStatusesQuery.GPS_CORNERS);
                if (!TextUtils.isEmpty(jsonGPSCorners)) {
                    gpsCorners = new Gson().fromJson(jsonGPSCorners, new TypeToken<ArrayList<VenueSyncObject.ServerLatLong>>() {
                    }.getType());
                }
                // As in getVenueById, the list stays null when the column holds no JSON.
                venueObj.gpsCorners = gpsCorners;

                venueList.add(venueObj);
            }
            cursor.close();
        }

        return venueList;
    }

    /**
     * Private projection over the plain venues table, with filters on latitude and venue id; its
     * constants follow the PROJECTION order.
     */
    private interface BaseVenueQuery {
        /**
         * Used with a bound threshold, as searchVenuesByNameWithLocation does with -200.0, to keep
         * only rows that have a stored latitude.
         */
        String SELECTION_BY_GPS_LOCATION_EXIST = "latitude>?";

        String SELECTION_BY_VENUE_ID = "venue_id=?";

        String[] PROJECTION = {
                "_id",
                "venue_id",
                "venue_name",
                "description",
                "image_url",
                "latitude",
                "longitude",

                "indoor_atlas_api_key",
                "indoor_atlas_secret",
                "indoors_api_key",
                "indoors_building_id",
                "indoor_atlas_venue_id",
                "navigation",
                "gpsCorners",
                "subscription_id",
                "access"
        };

        int ID = 0;
        int VENUE_ID = 1;
        int VENUE_NAME = 2;
        int DESCRIPTION = 3;
        int VENUE_IMAGE_URL = 4;
        int LATITUDE = 5;
        int LONGITUDE = 6;

        int INDOOR_ATLAS_API_KEY = 7;
        int INDOOR_ATLAS_SECRET = 8;
        int INDOORS_API_KEY = 9;
        int INDOORS_BUILDING_ID = 10;
        int INDOOR_ATLAS_VENUE_ID = 11;
        int NAVIGATION = 12;
        int GPS_CORNERS = 13;
        int SUBSCRIPTION_ID = 14;
        int ACCESS = 15;
        int MAP_ON = 16;

    }

    /**
     * Projection for queryVenueJoinSubscription: the venue's display columns followed by every
     * subscription column, each qualified with its table name.
     */
    public interface VenueJoinSubscriptionsQuery {
        String[] PROJECTION = {
                Contract.VenuesTable.fullColumnName("_id"),
                Contract.VenuesTable.fullColumnName("venue_id"),
                Contract.VenuesTable.fullColumnName("venue_name"),
                Contract.VenuesTable.fullColumnName("description"),
                Contract.VenuesTable.fullColumnName("image_url"),
                Contract.VenuesTable.fullColumnName("access"),
                Contract.VenuesTable.fullColumnName("navigation"),

                Contract.SubscriptionsTable.fullColumnName("subscription_id"),
                Contract.SubscriptionsTable.fullColumnName("name"),
                Contract.SubscriptionsTable.fullColumnName("description"),
                Contract.SubscriptionsTable.fullColumnName("maps_on"),
                Contract.SubscriptionsTable.fullColumnName("indoor_mapping_on"),
                Contract.SubscriptionsTable.fullColumnName("outdoor_to_indoor_routing_on"),
                Contract.SubscriptionsTable.fullColumnName("indoor_voice_nav_on"),
                Contract.SubscriptionsTable.fullColumnName("push_notification_on")
        };
        /**
         * Same IN prefix as in VenueSearchWithStatusesQuery; queryVenueJoinSubscription appends "(
         * " + placeholders + " )".
         */
        String SELECTION_BY_VENUES = Contract.VenuesTable.fullColumnName("venue_id") + " IN ";

        /**
         * For example, SUBSRIPTION_ID is 7 because subscription_id is the eighth entry of
         * PROJECTION, right after the seven venue columns.
         */
        int ID = 0;
        int VENUE_ID = 1;
        int VENUE_NAME = 2;
        int DESCRIPTION = 3;
        int VENUE_IMAGE_URL = 4;
        int VENUE_ACCESS = 5;
        int NAVIGATION = 6;
        int SUBSRIPTION_ID = 7;
        int SUBSRIPTION_NAME = 8;
        int SUBSRIPTION_DESCRIPTION = 9;
        int SUBSRIPTION_MAPS_ON = 10;
        int SUBSRIPTION_INDOOR_MAPPING_ON = 11;
        int SUBSRIPTION_OUTDOOR_TO_INDOOR_ROUTING_ON = 12;
        int SUBSRIPTION_INDOOR_VOICE_NAV_ON = 13;
        int SUBSRIPTION_PUSH_NOTIFICATIONS_ON = 14;


    }


    /**
     * Looks up each NearestVenueModel's venue in the join and returns one venue-subscription pair
     * per cursor row, copying over the model's distance. Pairs follow the provider's row order,
     * not the order of venuesList, and an id with no stored venue yields no pair.
     */
    public static List<Pair<VenueObject, VenueSubscription>> queryVenueJoinSubscription(Context context, List<NearestVenueModel> venuesList) {

        List<Pair<VenueObject, VenueSubscription>> venuesWithSubscriptionsList = new ArrayList<>();

        List<String> venueIds = new ArrayList<>();

        for (int i = 0; i < venuesList.size(); i++) {
            // Ids become strings because selection arguments are a String[]; each id fills one "?"
            // in the IN list.
            venueIds.add(String.valueOf(venuesList.get(i).getMall_id()));
        }
        // The array length equals venuesList.size(), the same count passed to makePlaceholders, so
        // arguments and placeholders match in number. For three models, the selection ends in "IN
        // ( ?,?,? )".
        String[] tags = venueIds.toArray(new String[venuesList.size()]);
        Cursor cursor = context.getContentResolver().query(Contract.VenuesTable.joinSubscriptionNewContentUri,
                VenueJoinSubscriptionsQuery.PROJECTION,
                VenueJoinSubscriptionsQuery.SELECTION_BY_VENUES + " ( " + makePlaceholders(venuesList.size()) + " )",
                tags,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                String venueId = cursor.getString(VenueJoinSubscriptionsQuery.VENUE_ID);
                String venueName = cursor.getString(VenueJoinSubscriptionsQuery.VENUE_NAME);
                String venueDescription = cursor.getString(VenueJoinSubscriptionsQuery.DESCRIPTION);
                String venueImageUrl = cursor.getString(VenueJoinSubscriptionsQuery.VENUE_IMAGE_URL);
                int venueAccess = cursor.getInt(VenueJoinSubscriptionsQuery.VENUE_ACCESS);
                // Navigation and the subscription flags are read as strings and parsed with
                // Integer.valueOf further down.
                String navigation = cursor.getString(VenueJoinSubscriptionsQuery.NAVIGATION);

                String subscriptionId = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_ID);
                String subscriptionName = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_NAME);
                String subscriptionDescription = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_DESCRIPTION);
                String subscriptionOn = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_MAPS_ON);
                String subscriptionIndoorMappingOn = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_INDOOR_MAPPING_ON);
                String subscriptionOutdoorToIndoorRoutingOn = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_OUTDOOR_TO_INDOOR_ROUTING_ON);
                String subscriptionIndoorVoiceNavOn = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_INDOOR_VOICE_NAV_ON);
                String subscriptionPushOn = cursor.getString(VenueJoinSubscriptionsQuery.SUBSRIPTION_PUSH_NOTIFICATIONS_ON);

                VenueObject venueObject = new VenueObject();
                VenueSubscription venueSubscription = new VenueSubscription();

                venueObject.setId(venueId);
                venueObject.setName(venueName);
                venueObject.setDescription(venueDescription);
                venueObject.setImage_url(venueImageUrl);
                // Any stored navigation value other than 0 counts as enabled.
                venueObject.setNavigation(Integer.valueOf(navigation) != 0);
                venueObject.setAccess(venueAccess);

                // The whole input list is scanned for each row; if several models share a mall id,
                // the distance of the last one wins.
                for (NearestVenueModel nearestVenueModel : venuesList) {
                    if (nearestVenueModel.getMall_id() == Integer.valueOf(venueId)) {
                        venueObject.setDistance(nearestVenueModel.getDistance());
                    }
                }

                // Each subscription id and flag is parsed from its string column into an int
                // before it is set.
                venueSubscription.setSubscriptionId(Integer.valueOf(subscriptionId));
                venueSubscription.setName(subscriptionName);
                venueSubscription.setDescription(subscriptionDescription);
                venueSubscription.setMapsOn(Integer.valueOf(subscriptionOn));
                venueSubscription.setIndoorMappingOn(Integer.valueOf(subscriptionIndoorMappingOn));
                venueSubscription.setOutdoorToIndoorRoutingOn(Integer.valueOf(subscriptionOutdoorToIndoorRoutingOn));
                venueSubscription.setIndoorVoiceNavOn(Integer.valueOf(subscriptionIndoorVoiceNavOn));
                venueSubscription.setPushNotificationsOn(Integer.valueOf(subscriptionPushOn));

                // android.util.Pair holds final fields, so the venue and subscription are fully
                // filled in before the pair is built.
                Pair<VenueObject, VenueSubscription> venueSubscriptionPair =
                        new Pair<>(venueObject, venueSubscription);
                venuesWithSubscriptionsList.add(venueSubscriptionPair);
            }
            cursor.close();
        }

        return venuesWithSubscriptionsList;
    }

    /**
     * Builds a comma separated list of "?" placeholders for an IN clause.
     *
     * @param len -> number of placeholders.
     * @return -> placeholders string, empty if len is less than 1.
     */
    protected static String makePlaceholders(int len) {
        // Builds the "?" list for an IN clause, so each value is bound as its own argument.
        String placeholders;
        // For a len of zero or less, an error is logged and an empty string is returned, leaving
        // the caller's IN list empty.
        if (len < 1) {
            Logger.e("No placeholders");
            placeholders = "";
        } else {
            // A capacity of len*2-1 fits exactly: one "?" plus ",?" for each further placeholder.
            // For len 3 that is five characters, "?,?,?".
            StringBuilder builder = new StringBuilder(len * 2 - 1);
            builder.append("?");
            for (int i = 1; i < len; i++) {
                builder.append(",?");
            }
            placeholders = builder.toString();
        }
        return placeholders;
    }
}
