/*
 * Static helpers that keep a local friends table in step with server data through the
 * ContentResolver at Contract.FriendsTable.contentUri. Server FriendResponse items are flattened
 * into ContentValues and bulk inserted. Later calls patch GPS or indoor coordinates, delete rows
 * in batches, and reset rows whose in_mall_time is five or more minutes old. Reads build Friend
 * objects from cursors. Each read uses one of the two nested projection interfaces, whose index
 * constants must match the order of their own PROJECTION array.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.friends.FriendObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.EndPointCoordinatesObject;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.objects.FriendCoordinatesObject;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FriendDBSession extends BaseDBSession {


    /**
     * Returns friends of the current user (PreferencesManager.getUserId) that have a stored GPS
     * latitude, optionally filtered by a substring match on first name, last name, email or the
     * digits-only phone string. A null or empty name skips the text filter. A null cursor yields
     * an empty list.
     */
    public static List<Friend> searchFriendByNameWithLocation(Context context, String name) {
        List<Friend> friendList = new ArrayList<>();
        Friend friend;
        String selection;
        // This test and the one below must pick matching branches, because the selection's "?"
        // count (six or two) must equal the argument array length.
        if (name != null && !name.isEmpty())
            selection = AllFriendsQuery.SELECTION_BY_FULL_NAME_EMAIl_PHONE_CODE + " AND " + AllFriendsQuery.SELECTION_BY_USER_ID + " AND " + AllFriendsQuery.SELECTION_BY_GPS_LOCATION_EXIST;
        else
            selection = AllFriendsQuery.SELECTION_BY_USER_ID + " AND " + AllFriendsQuery.SELECTION_BY_GPS_LOCATION_EXIST;
        // "-200.0" is below any valid latitude, so only friends with a known GPS location match
        String[] selectionArs;
        // The argument order follows the placeholders: four LIKE patterns, then user_id, then the
        // latitude bound. For name "ali", each pattern is "%ali%".
        if (name != null && !name.isEmpty())
            selectionArs = new String[]{"%" + name + "%", "%" + name + "%", "%" + name + "%", "%" + name + "%", PreferencesManager.getUserId(context), "-200.0"};
        else
            selectionArs = new String[]{PreferencesManager.getUserId(context), "-200.0"};


        // No sort order is passed, so rows come back in the provider's default order.
        Cursor cursor = context.getContentResolver().query(Contract.FriendsTable.contentUri,
                AllFriendsQuery.PROJECTION,
                selection,
                selectionArs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                friend = new Friend();
                // These reads use AllFriendsQuery indices, whose column order differs from
                // FriendsQuery. Mixing the two interfaces would read the wrong columns.
                friend.setFriend_id(cursor.getString(AllFriendsQuery.FRIEND_ID));
                friend.setFirst_name(cursor.getString(AllFriendsQuery.FRIEND_NAME));
                friend.setLast_name(cursor.getString(AllFriendsQuery.LAST_NAME));
                friend.setPhoto_url(cursor.getString(AllFriendsQuery.FRIEND_PHOTO_URL));
                friend.setPhoto_url_landscape(cursor.getString(AllFriendsQuery.FRIEND_PHOTO_URL_LANDSCAPE));
                friend.setIn_mall(cursor.getString(AllFriendsQuery.IN_MALL));
                friend.setIn_mall_time(cursor.getLong(AllFriendsQuery.IN_MALL_TIME));
                friend.setEmail(cursor.getString(AllFriendsQuery.EMAIL));
                friend.setPhone_code(cursor.getString(AllFriendsQuery.PHONE_CODE));
                friend.setPhone_value(cursor.getString(AllFriendsQuery.PHONE_VALUE));
                friend.setGps_latitude(cursor.getString(AllFriendsQuery.LATITUDE));
                friend.setGps_longitude(cursor.getString(AllFriendsQuery.LONGITUDE));
                friend.setX(cursor.getString(AllFriendsQuery.X_INDOOR_LOCATION));
                friend.setY(cursor.getString(AllFriendsQuery.Y_INDOOR_LOCATION));
                friend.setZ(cursor.getString(AllFriendsQuery.Z_INDOOR_LOCATION));
                friend.setLocation_access(cursor.getInt(AllFriendsQuery.LOCATION_ACCESS));
                friend.setVisible_profile(cursor.getInt(AllFriendsQuery.VISIBLE_PROFILE));
                friendList.add(friend);
            }
            cursor.close();
        }
        return friendList;

    }


    /**
     * Converts each response that carries a friend into one row for user_id and inserts all rows
     * in one bulkInsert. Responses with a null friend are skipped. An empty list still calls
     * bulkInsert, with a zero-length array.
     */
    public static void saveFriendResponseList(Context context, List<FriendResponse> friendResponseList, String user_id) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        ContentValues contentValues;
        for (FriendResponse friendResponse : friendResponseList) {
            if (friendResponse.getFriend() != null) {
                contentValues = mapFriendToContentValues(user_id, friendResponse.getFriend());
                // The response's own id is kept as friend_connection_id, which is the key
                // deleteFriendsListConnections matches on.
                contentValues.put("friend_connection_id", friendResponse.getId());
                contentValuesList.add(contentValues);
            }
        }
        ContentValues[] localContentValues = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(localContentValues);
        context.getContentResolver().bulkInsert(Contract.FriendsTable.contentUri, localContentValues);
    }


    /**
     * Builds one friends row from a server object plus derived columns. in_mall_time is stamped
     * with the current time rather than taken from the server, so a freshly saved row is not
     * picked up by the five-minute staleness checks. friend_id_user_id is string concatenation:
     * friend 12 with user "7" gives "127". phone_code_value strips parentheses and appends the
     * number, so "(971)" and "501234567" give "971501234567". A null phone code gives "", and that
     * column is what the phone search matches against.
     */
    @NonNull
    private static ContentValues mapFriendToContentValues(String user_id, FriendObject friendObject) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("friend_id", friendObject.getId());
        contentValues.put("first_name", friendObject.getFirst_name());
        contentValues.put("last_name", friendObject.getLast_name());
        contentValues.put("email", friendObject.getEmail());
        contentValues.put("phone_code", friendObject.getPhone_code());
        contentValues.put("phone_value", friendObject.getPhone_value());
        contentValues.put("photo_url", friendObject.getPhoto_url());
        contentValues.put("photo_url_landscape", friendObject.getPhoto_landscape_url());
        contentValues.put("in_mall", friendObject.getIn_mall());
        contentValues.put("in_mall_time", TimeUtil.currentTimeInMillSeconds());
        contentValues.put("x", friendObject.getX());
        contentValues.put("y", friendObject.getY());
        contentValues.put("z", friendObject.getZ());
        contentValues.put("gps_latitude", friendObject.getGps_latitude());
        contentValues.put("gps_longitude", friendObject.getGps_longitude());
        contentValues.put("location_access", friendObject.getLocation_access());
        contentValues.put("visible_profile", friendObject.getProfile_visible());
        contentValues.put("friend_id_user_id", friendObject.getId() + user_id);
        contentValues.put("phone_code_value", friendObject.getPhone_code() != null ? friendObject.getPhone_code().replace("(", "").replace(")", "") + friendObject.getPhone_value() : "");
        contentValues.put("user_id", user_id);
        return contentValues;
    }


    /**
     * Writes latitude and longitude to every row whose friend_id equals the object's pk, with no
     * user_id filter. friend_id is rewritten with the same value. A null object does nothing. No
     * notifyChange call is made here.
     */
    public static void updateGPSCoordinates(Context context, EndPointCoordinatesObject object) {
        ContentValues contentValues = new ContentValues();
        if (object != null) {
            contentValues.put("friend_id", object.getPk());
            contentValues.put("gps_latitude", object.getLatitude());
            contentValues.put("gps_longitude", object.getLongitude());
            final String selection = "friend_id" + " = ?";
            context.getContentResolver().update(Contract.FriendsTable.contentUri, contentValues, selection, new String[]{String.valueOf(object.getPk())});
        }
    }

    /**
     * Writes indoor x/y/z, the mall id and the mall time to rows matching friend_id, then notifies
     * observers of the friends URI. A null object leaves the table untouched.
     */
    public static void updateFriendCoordinates(Context context, FriendCoordinatesObject object) {
        ContentValues contentValues = new ContentValues();
        if (object != null) {
            contentValues.put("x", object.getX());
            contentValues.put("y", object.getY());
            contentValues.put("z", object.getZ());
            contentValues.put("in_mall", object.getMall_id());
            contentValues.put("in_mall_time", object.getInMallTimeInMS());
            final String selection = "friend_id" + " = ?";
            context.getContentResolver().update(Contract.FriendsTable.contentUri, contentValues, selection, new String[]{String.valueOf(object.getFriend_id())});
            context.getContentResolver().notifyChange(Contract.FriendsTable.contentUri, null);
        }
    }

    public static void deleteFriend(Context context, String friendId, String user_id) {
        List<Long> listToDelete = new ArrayList<>();
        // A non-numeric friendId throws NumberFormatException before any delete runs.
        listToDelete.add(Long.parseLong(friendId));
        FriendDBSession.deleteFriendsList(context, listToDelete, user_id);
    }

    /**
     * Queues one delete per id, limited to rows owned by userId, and applies them as a single
     * batch against the app's provider authority. An empty list gives an empty batch.
     */
    public static void deleteFriendsList(Context context, List<Long> selectedFriends,String userId) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        for (long selectedFriend : selectedFriends) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Contract.FriendsTable.contentUri)
                    .withSelection("friend_id" + " = ? " + " AND " + "user_id" + " = ? ", new String[]{String.valueOf(selectedFriend),userId});
            batchOperations.add(builder.build());
        }

        try {
            context.getContentResolver().applyBatch("ae.solsanex.dmat.capitalguide", batchOperations);
            // Observers are notified only after the batch succeeds. If a RemoteException or
            // OperationApplicationException is thrown, it is printed and swallowed, and no
            // notification is sent.
            context.getContentResolver().notifyChange(Contract.FriendsTable.contentUri, null);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as deleteFriendsList, but matches on friend_connection_id, the response
     * id stored by saveFriendResponseList, instead of friend_id.
     */
    public static void deleteFriendsListConnections(Context context, List<Long> selectedFriends,String userId) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        for (long selectedFriend : selectedFriends) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Contract.FriendsTable.contentUri)
                    .withSelection("friend_connection_id" + " = ? " + " AND " + "user_id" + " = ? ", new String[]{String.valueOf(selectedFriend),userId});
            batchOperations.add(builder.build());
        }

        try {
            context.getContentResolver().applyBatch("ae.solsanex.dmat.capitalguide", batchOperations);
            context.getContentResolver().notifyChange(Contract.FriendsTable.contentUri, null);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks stale indoor positions: rows with in_mall_time at or before five minutes ago get x and
     * y set to -1 and z set to -9999. in_mall and in_mall_time are left unchanged. All users' rows
     * are affected.
     */
    public static void updateFriendWithOldCoordinates(final Context context) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("x", -1);
        contentValue.put("y", -1);
        contentValue.put("z", -9999);
        // The cutoff is embedded in the SQL text as a literal, so no selection args are passed.
        final String selection = "in_mall_time" + " <= " + TimeUtil.getFiveMinutesAgo();
        context.getContentResolver().update(Contract.FriendsTable.contentUri, contentValue, selection, null);
    }

    /**
     * Uses the same five-minute cutoff as updateFriendWithOldCoordinates and returns the friend_id
     * of each matching row, read as an int. A null cursor or no matches gives an empty list.
     */
    public static ArrayList<Integer> getFriendByOldTime(Context context) {
        final String SELECTION = "in_mall_time" + " <= " + TimeUtil.getFiveMinutesAgo();
        ArrayList<Integer> idList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Contract.FriendsTable.contentUri,
                FriendsQuery.PROJECTION,
                SELECTION,
                null, null);
        if (cursor != null) {
            // The do/while runs only after moveToFirst succeeds, so an empty cursor adds nothing.
            if (cursor.moveToFirst()) {
                do {
                    idList.add(cursor.getInt(FriendsQuery.FRIEND_ID));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return idList;
    }

    /**
     * Returns the first row whose friend_id matches, regardless of user_id, or null if there is
     * none or the cursor is null.
     */
    public static Friend getFriendById(Context context, String friendId) {
        Friend friend = null;
        final String SELECTION = "friend_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Contract.FriendsTable.contentUri,
                FriendsQuery.PROJECTION,
                SELECTION,
                new String[]{friendId}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                friend = new Friend();
                friend.setFriend_id(cursor.getString(FriendsQuery.FRIEND_ID));
                friend.setFirst_name(cursor.getString(FriendsQuery.FRIEND_NAME));
                friend.setLast_name(cursor.getString(FriendsQuery.FRIEND_SURNAME));
                friend.setPhoto_url(cursor.getString(FriendsQuery.FRIEND_PHOTO_URL));
                friend.setPhoto_url_landscape(cursor.getString(FriendsQuery.FRIEND_PHOTO_URL_LANDSCAPE));
                friend.setIn_mall(cursor.getString(FriendsQuery.IN_MALL));
                friend.setIn_mall_time(cursor.getLong(FriendsQuery.IN_MALL_TIME));
                friend.setEmail(cursor.getString(FriendsQuery.EMAIL));
                friend.setPhone_code(cursor.getString(FriendsQuery.PHONE_CODE));
                friend.setPhone_value(cursor.getString(FriendsQuery.PHONE_VALUE));
                friend.setGps_latitude(cursor.getString(FriendsQuery.LATITUDE));
                friend.setGps_longitude(cursor.getString(FriendsQuery.LONGITUDE));
                friend.setX(cursor.getString(FriendsQuery.X_INDOOR_LOCATION));
                friend.setY(cursor.getString(FriendsQuery.Y_INDOOR_LOCATION));
                friend.setZ(cursor.getString(FriendsQuery.Z_INDOOR_LOCATION));
                friend.setLocation_access(cursor.getInt(FriendsQuery.LOCATION_ACCESS));
                friend.setVisible_profile(cursor.getInt(FriendsQuery.VISIBLE_PROFILE));

            }
            cursor.close();
        }
        return friend;
    }


    /**
     * Column set used by getFriendByOldTime and getFriendById. Each index constant is the position
     * of its column in PROJECTION.
     */
    public interface FriendsQuery {
        int TOKEN = 7;
        String[] PROJECTION = {
                "_id",
                "friend_id",
                "first_name",
                "last_name",
                "photo_url",
                "email",
                "phone_code",
                "phone_value",
                "in_mall",
                "in_mall_time",
                "visible_profile",
                "location_access",
                "gps_latitude",
                "gps_longitude",
                "x",
                "y",
                "z",
                "photo_url_landscape",

        };

        int ID = 0;
        int FRIEND_ID = 1;
        int FRIEND_NAME = 2;
        int FRIEND_SURNAME = 3;
        int FRIEND_PHOTO_URL = 4;
        /**
         * 4 + 13 = 17, the last PROJECTION entry.
         */
        int FRIEND_PHOTO_URL_LANDSCAPE = FRIEND_PHOTO_URL + 13;
        int EMAIL = 5;
        int PHONE_CODE = 6;
        int PHONE_VALUE = 7;
        int IN_MALL = 8;
        int IN_MALL_TIME = 9;
        int VISIBLE_PROFILE = 10;
        int LOCATION_ACCESS = 11;
        int LATITUDE = 12;
        int LONGITUDE = 13;
        int X_INDOOR_LOCATION = 14;
        int Y_INDOOR_LOCATION = 15;
        int Z_INDOOR_LOCATION = 16;
    }

    /**
     * Column set and selection fragments for the search query. Its column order differs from
     * FriendsQuery, so its index constants differ too.
     */
    public interface AllFriendsQuery {
        int TOKEN = 7;
        String SELECTION_BY_MALL_ID = "in_mall" + "=?";
        String SELECTION_BY_USER_ID = "user_id" + "=?";
        String SELECTION_BY_IN_MALL_TIME = "in_mall_time" + ">=?";
        String SELECTION_BY_FULL_NAME = "(" + "first_name" + " LIKE ? " + " OR " + "last_name" + " LIKE ? " + ")";
        /**
         * Holds four placeholders, which is why the search passes the name pattern four times.
         */
        String SELECTION_BY_FULL_NAME_EMAIl_PHONE_CODE = "(" + "first_name" + " LIKE ? " + " OR " + "last_name" + " LIKE ? " + " OR " + "email" + " LIKE ? " + " OR " + "phone_code_value" + " LIKE ? " + ")";
        String SORT_BY_NAME = "first_name" + " COLLATE NOCASE";
        /**
         * Paired with the "-200.0" argument in the search, this keeps only rows whose latitude is
         * above that bound.
         */
        String SELECTION_BY_GPS_LOCATION_EXIST = "gps_latitude" + ">?";
        String[] PROJECTION = {
                "_id",
                "friend_id",
                "first_name",
                "last_name",
                "photo_url",
                "in_mall",
                "in_mall_time",
                "visible_profile",
                "location_access",
                "email",
                "phone_code",
                "phone_value",
                "gps_latitude",
                "gps_longitude",
                "x",
                "y",
                "z",
                "photo_url_landscape",
        };

        int ID = 0;
        int FRIEND_ID = 1;
        int FRIEND_NAME = 2;
        int LAST_NAME = 3;
        int FRIEND_PHOTO_URL = 4;
        int IN_MALL = 5;
        int IN_MALL_TIME = 6;
        int VISIBLE_PROFILE = 7;
        int LOCATION_ACCESS = 8;
        int EMAIL = 9;
        int PHONE_CODE = 10;
        int PHONE_VALUE = 11;
        int LATITUDE = 12;
        int LONGITUDE = 13;
        int X_INDOOR_LOCATION = 14;
        int Y_INDOOR_LOCATION = 15;
        int Z_INDOOR_LOCATION = 16;
        /**
         * 16 + 1 = 17, matching photo_url_landscape at the end of PROJECTION.
         */
        int FRIEND_PHOTO_URL_LANDSCAPE = Z_INDOOR_LOCATION + 1;

    }

}
