/*
 * Keeps the local child table in step with synced child records and live position updates through
 * the Android ContentResolver. Full records become rows through mapChildObjectToContentValue,
 * which both the bulk sync and the single-row update use. Separate update methods patch only the
 * GPS columns or only the indoor columns. Rows are read back into ChildEntity by name search or by
 * child id. Two methods compare in_mall_time against TimeUtil.getFiveMinutesAgo() to find or reset
 * stale indoor positions, and every cursor read depends on the column order in
 * ChildQuery.PROJECTION.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.ChildCoordinatesObject;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.objects.EndPointCoordinatesObject;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ChildDBSession extends BaseDBSession {

    /**
     * Gives callers the child table URI so they can query it or register observers on the same URI
     * that saveSyncChildList notifies.
     */
    public static Uri contentUri() {
        return Contract.ChildTable.contentUri;
    }

    /**
     * Works the same way as the car search. For searchText "ann" the selection is child_name LIKE
     * ?, user_id=?, gps_latitude>? joined by AND, and the args are "%ann%", the stored user id and
     * "-200.0". Null or empty text drops the name term and its arg, and a null cursor gives an
     * empty list.
     */
    public static List<ChildEntity> searchChildByNameWithLocation(Context context, String searchText) {

        List<ChildEntity> resultList = new ArrayList<>();

        String selection = "";
        String SELECTION_BY_NAME = ChildQuery.SELECTION_BY_NAME;
        String SELECTION_BY_USER_ID = ChildQuery.SELECTION_BY_USER_ID;
        String SELECTION_BY_GPS_LOCATION_EXIST = ChildQuery.SELECTION_BY_GPS_LOCATION_EXIST;

        if (searchText != null && !searchText.isEmpty())
            selection += SELECTION_BY_NAME + " AND " + SELECTION_BY_USER_ID + " AND " + SELECTION_BY_GPS_LOCATION_EXIST;
        else
            selection += SELECTION_BY_USER_ID + " AND " + SELECTION_BY_GPS_LOCATION_EXIST;

        String[] selectionArgs;

        // a latitude above -200.0 means the child has a location
        if (searchText != null && !searchText.isEmpty())
            selectionArgs = new String[]{"%" + searchText + "%", PreferencesManager.getUserId(context), "-200.0"};
        else
            selectionArgs = new String[]{PreferencesManager.getUserId(context), "-200.0"};

        Cursor cursor = context.getContentResolver().query(Contract.ChildTable.contentUri, ChildQuery.PROJECTION,
                selection, selectionArgs, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                // Each row is copied field by field. Latitude, longitude and x, y, z are read as
                // strings, while in_mall_time is read as a long.
                ChildEntity childObject = new ChildEntity();
                childObject.setId(cursor.getString(ChildQuery.CHILD_ID));
                childObject.setName(cursor.getString(ChildQuery.CHILD_NAME));
                childObject.setCode(cursor.getString(ChildQuery.CHILD_CODE));
                childObject.setPhoto_url(cursor.getString(ChildQuery.PHOTO_URL));
                childObject.setIn_mall(cursor.getString(ChildQuery.IN_MALL));
                childObject.setIn_mall_time(cursor.getLong(ChildQuery.IN_MALL_TIME));
                childObject.setGps_latitude(cursor.getString(ChildQuery.LATITUDE));
                childObject.setGps_longitude(cursor.getString(ChildQuery.LONGITUDE));
                childObject.setX(cursor.getString(ChildQuery.X_INDOOR_LOCATION));
                childObject.setY(cursor.getString(ChildQuery.Y_INDOOR_LOCATION));
                childObject.setZ(cursor.getString(ChildQuery.Z_INDOOR_LOCATION));
                childObject.setPhoto_url_landscape(cursor.getString(ChildQuery.PHOTO_URL_LANDSCAPE));

                resultList.add(childObject);
            }

            cursor.close();

        }

        return resultList;
    }

    /**
     * Rewrites the row whose child_id equals id with every field from childResponse, stamping
     * user_id from PreferencesManager. The id is bound as a selection argument rather than
     * concatenated. When childResponse is null, the update runs with an empty ContentValues.
     */
    public static void updateChild(Context context, ChildObject childResponse, String id) {

        ContentValues values = new ContentValues();

        if(childResponse != null){

            values = mapChildObjectToContentValue(PreferencesManager.getUserId(context), childResponse);
        }

        context.getContentResolver().update(Contract.ChildTable.contentUri, values, "child_id" + " = ?", new String[]{id});
    }

    /**
     * Patches only the GPS columns of one child. getPk() is both the where key and the value
     * written back into child_id, and a null argument skips the update entirely.
     */
    public static void updateChildGPSCoordinates(Context context, EndPointCoordinatesObject childCoordinatesObject) {
        ContentValues contentValues = new ContentValues();

        if (childCoordinatesObject != null) {
            contentValues.put("child_id", childCoordinatesObject.getPk());
            contentValues.put("gps_latitude", childCoordinatesObject.getLatitude());
            contentValues.put("gps_longitude", childCoordinatesObject.getLongitude());

            String where = "child_id" + " = " + childCoordinatesObject.getPk();

            context.getContentResolver().update(Contract.ChildTable.contentUri, contentValues, where, null);
        }
    }

    /**
     * Patches the indoor position, venue and in_mall_time of one child. in_mall_time takes
     * getUpdated_at() unchanged, and this is the column that getChildByOldTime and
     * updateChildWithOldCoordinates compare with getFiveMinutesAgo().
     */
    public static void updateChildCoordinates(Context context, ChildCoordinatesObject childCoordinatesObject) {
        ContentValues contentValues = new ContentValues();

        if (childCoordinatesObject != null) {
            contentValues.put("child_id", childCoordinatesObject.getChild_id());
            contentValues.put("x", childCoordinatesObject.getX());
            contentValues.put("y", childCoordinatesObject.getY());
            contentValues.put("z", childCoordinatesObject.getZ());
            contentValues.put("in_mall", childCoordinatesObject.getMall_id());
            contentValues.put("in_mall_time", childCoordinatesObject.getUpdated_at());

            String where = "child_id" + " = " + childCoordinatesObject.getChild_id();

            context.getContentResolver().update(Contract.ChildTable.contentUri, contentValues, where, null);
        }
    }

    /**
     * The where clause has no user_id term, so it changes every matching row whichever user it
     * belongs to. The threshold is evaluated once per call and written straight into the SQL text.
     */
    public static void updateChildWithOldCoordinates(Context context) {
        ContentValues contentValues = new ContentValues();

        // clear the indoor position of children not updated in the last five minutes
        contentValues.put("x", -1);
        contentValues.put("y", -1);
        contentValues.put("z",-9999);

        String where = "in_mall_time" + " <= " + TimeUtil.getFiveMinutesAgo();

        context.getContentResolver().update(Contract.ChildTable.contentUri, contentValues, where, null);
    }

    /**
     * Returns child_id for every row, of any user, whose in_mall_time is at or before
     * getFiveMinutesAgo(); these are the rows that updateChildWithOldCoordinates resets. child_id
     * is read with getInt here but as a string in the ChildEntity mappers.
     */
    public static ArrayList<Integer> getChildByOldTime(Context context) {
        ArrayList<Integer> childIds = new ArrayList<>();

        String SELECTION = "in_mall_time" + " <= " + TimeUtil.getFiveMinutesAgo();

        Cursor cursor = context.getContentResolver().query(Contract.ChildTable.contentUri, ChildQuery.PROJECTION,
                SELECTION, null, null);

        if (cursor != null) {

            // moveToFirst returns false on an empty cursor, so the do-while body never runs and an
            // empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    childIds.add(cursor.getInt(ChildQuery.CHILD_ID));
                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        return childIds;
    }

    /**
     * Maps each ChildObject with the given userId, inserts them all in one bulkInsert, and then
     * calls notifyChange so observers of the child URI reload. The list is iterated directly, so
     * it must be non-null.
     */
    public static void saveSyncChildList(Context context, List<ChildObject> childObjectList, String userId) {

        List<ContentValues> childList = new ArrayList<>();

        for (ChildObject childObject : childObjectList) {

            ContentValues contentValues = mapChildObjectToContentValue(userId, childObject);

            childList.add(contentValues);
        }

        ContentValues[] valuesArray = new ContentValues[childList.size()];
        childList.toArray(valuesArray);

        context.getContentResolver().bulkInsert(Contract.ChildTable.contentUri, valuesArray);

        context.getContentResolver().notifyChange(Contract.ChildTable.contentUri, null);
    }

    /**
     * Used by both updateChild and saveSyncChildList. The record's in_mall_time goes through
     * TimeUtil.convertDateToMilliseconds before storing, so the column holds a number that the
     * mappers read back with getLong.
     */
    @NonNull
    private static ContentValues mapChildObjectToContentValue(String userId, ChildObject childObject) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("child_id", childObject.getId());
        contentValues.put("child_name", childObject.getName());
        contentValues.put("child_code", childObject.getCode());
        contentValues.put("photo_url", childObject.getPhoto_url());
        contentValues.put("photo_url_landscape", childObject.getPhoto_landscape_url());
        contentValues.put("in_mall", childObject.getIn_mall());
        contentValues.put("in_mall_time", TimeUtil.convertDateToMilliseconds(childObject.getIn_mall_time()));
        contentValues.put("gps_latitude", childObject.getGps_latitude());
        contentValues.put("gps_longitude", childObject.getGps_longitude());
        contentValues.put("x", childObject.getX());
        contentValues.put("y", childObject.getY());
        contentValues.put("z", childObject.getZ());
        contentValues.put("user_id", userId);

        return contentValues;
    }

    /**
     * Delegates to the shared BaseDBSession helper, passing the child table URI and child_id as
     * the key column.
     */
    public static void deleteChildrenList(Context context, List<Long> beaconsId) {

        deleteListBaseOnID(context,beaconsId,Contract.ChildTable.contentUri,"child_id");
    }

    /**
     * Wraps one id in a list so the list delete can be reused. Long.parseLong throws
     * NumberFormatException when childID is null or not a decimal number, such as "12a".
     */
    public static void deleteChild(Context context, String childID) {

        List<Long> ids = new ArrayList<>();
        ids.add(Long.parseLong(childID));

        deleteChildrenList(context,ids);
    }

    /**
     * Matches on child_id alone. Only the first matching row is mapped, and null is returned when
     * none matches or the cursor is null.
     */
    public static ChildEntity getChildById(Context context, String childId) {
        ChildEntity childObject = null;

        String SELECTION = "child_id=?";

        Cursor cursor = context.getContentResolver().query(Contract.ChildTable.contentUri, ChildQuery.PROJECTION,
                SELECTION, new String[]{childId}, null);

        if (cursor != null) {

            if (cursor.moveToNext()) {

                childObject = new ChildEntity();
                childObject.setId(cursor.getString(ChildQuery.CHILD_ID));
                childObject.setName(cursor.getString(ChildQuery.CHILD_NAME));
                childObject.setCode(cursor.getString(ChildQuery.CHILD_CODE));
                childObject.setPhoto_url(cursor.getString(ChildQuery.PHOTO_URL));
                childObject.setIn_mall(cursor.getString(ChildQuery.IN_MALL));
                childObject.setIn_mall_time(cursor.getLong(ChildQuery.IN_MALL_TIME));
                childObject.setGps_latitude(cursor.getString(ChildQuery.LATITUDE));
                childObject.setGps_longitude(cursor.getString(ChildQuery.LONGITUDE));
                childObject.setX(cursor.getString(ChildQuery.X_INDOOR_LOCATION));
                childObject.setY(cursor.getString(ChildQuery.Y_INDOOR_LOCATION));
                childObject.setZ(cursor.getString(ChildQuery.Z_INDOOR_LOCATION));
                childObject.setPhoto_url_landscape(cursor.getString(ChildQuery.PHOTO_URL_LANDSCAPE));
            }

            cursor.close();

        }

        return childObject;
    }

    /**
     * Each index constant gives a column's position in PROJECTION. The order differs from the car
     * projection, since x, y and z come before the GPS columns, so LATITUDE is 10 here but 7 in
     * CarQuery. Any insertion into PROJECTION means shifting every index after it.
     */
    public interface ChildQuery {
        String[] PROJECTION = {
                "_id",
                "child_id",
                "child_name",
                "child_code",
                "photo_url",
                "in_mall",
                "in_mall_time",
                "x",
                "y",
                "z",
                "gps_latitude",
                "gps_longitude",
                "photo_url_landscape"
        };

        /**
         * COLLATE NOCASE makes the sort ignore ASCII letter case, so "ann" and "Ann" sort
         * together.
         */
        String SORT_BY_NAME = "child_name COLLATE NOCASE";

        String SELECTION_BY_NAME = "child_name LIKE ? ";
        String SELECTION_BY_IN_MALL_TIME = "in_mall_time>=?";
        String SELECTION_BY_VENUE_ID = "in_mall=?";
        String SELECTION_BY_USER_ID = "user_id=?";
        String SELECTION_BY_GPS_LOCATION_EXIST = "gps_latitude>?";

        int ID = 0;
        int CHILD_ID = 1;
        int CHILD_NAME = 2;
        int CHILD_CODE = 3;
        int PHOTO_URL = 4;
        int IN_MALL = 5;
        int IN_MALL_TIME = 6;
        int X_INDOOR_LOCATION = 7;
        int Y_INDOOR_LOCATION = 8;
        int Z_INDOOR_LOCATION = 9;
        int LATITUDE = 10;
        int LONGITUDE = 11;
        int PHOTO_URL_LANDSCAPE = 12;
        final int TOKEN = 8;

    }

}
