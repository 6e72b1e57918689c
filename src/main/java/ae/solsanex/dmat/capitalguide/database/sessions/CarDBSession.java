/*
 * Reads and writes the current user's car rows in the local car table through the Android
 * ContentResolver, converting between CarObject and table columns. Every write goes through
 * getContentValuesForCarObject, which stamps each row with a caller-supplied user id. Reads select
 * by name, user, venue or car id, and every read turns rows into objects with
 * mapCursorToCarObject, which uses CarQuery's fixed column indices. CarQuery and CarQueryDetail
 * list their columns in the same order, which lets cursors from either projection be read with
 * CarQuery indices.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CarDBSession extends BaseDBSession {

    /**
     * Returns the current user's cars that have a GPS location, optionally narrowed by a name
     * substring. The selection terms and selectionArgs are built in matching order so the
     * placeholders line up. For searchText "ford" the selection is name LIKE ?, user_id=?,
     * gps_latitude>? joined by AND, and the args are "%ford%", the stored user id and "-200.0".
     * Null or empty text drops the name term and its arg.
     */
    public static List<CarObject> searchCarsByNameWithLocation(Context context, String searchText) {

        List<CarObject> resultList = new ArrayList<>();

        String selection = "";
        String SELECTION_BY_NAME = CarQuery.SELECTION_BY_NAME;
        String SELECTION_BY_USER_ID = CarQuery.SELECTION_BY_USER_ID;
        String SELECTION_BY_GPS_LOCATION_EXIST = CarQuery.SELECTION_BY_GPS_LOCATION_EXIST;

        if (searchText != null && !searchText.isEmpty())
            selection += SELECTION_BY_NAME + " AND " + SELECTION_BY_USER_ID + " AND " + SELECTION_BY_GPS_LOCATION_EXIST;
        else
            selection += SELECTION_BY_USER_ID + " AND " + SELECTION_BY_GPS_LOCATION_EXIST;

        String[] selectionArgs;

        // a latitude above -200.0 means the car has a location
        if (searchText != null && !searchText.isEmpty())
            selectionArgs = new String[]{"%" + searchText + "%", PreferencesManager.getUserId(context), "-200.0"};
        else
            selectionArgs = new String[]{PreferencesManager.getUserId(context), "-200.0"};

        // When the resolver returns a null cursor, the method returns an empty list rather than
        // failing.
        Cursor cursor = context.getContentResolver().query(Contract.CarTable.contentUri, CarQuery.PROJECTION,
                selection, selectionArgs, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                CarObject carObject = mapCursorToCarObject(cursor);

                resultList.add(carObject);
            }

            cursor.close();

        }

        return resultList;
    }


    /**
     * Builds one ContentValues per car, all stamped with the same userID, and hands them to the
     * provider in a single bulkInsert call. A null list writes nothing, while an empty list still
     * calls bulkInsert with an empty array.
     */
    public static void saveCar(Context context, List<CarObject> carListResponse, String userID) {
        if (carListResponse != null) {

            List<ContentValues> carList = new ArrayList<>();

            for (CarObject carObject : carListResponse) {

                ContentValues contentValues = getContentValuesForCarObject(carObject, userID);

                carList.add(contentValues);
            }

            ContentValues[] valuesArray = new ContentValues[carList.size()];
            carList.toArray(valuesArray);

            context.getContentResolver().bulkInsert(Contract.CarTable.contentUri, valuesArray);
        }
    }

    public static void saveCar(Context context, CarObject carObject, String userID) {
        if (carObject != null) {

            ContentValues contentValues = getContentValuesForCarObject(carObject, userID);

            context.getContentResolver().insert(Contract.CarTable.contentUri, contentValues);

        }
    }

    /**
     * Delegates to the shared BaseDBSession helper, passing the car table URI and car_id as the
     * key column to match the ids against.
     */
    public static void deleteCarList(Context context, List<Long> beaconsId) {


        deleteListBaseOnID(context,beaconsId,Contract.CarTable.contentUri,"car_id");

    }

    public static void deleteCar(Context context, CarObject carObject) {
        if (carObject != null) {

            context.getContentResolver().delete(Contract.CarTable.contentUri, "car_id" + " = " + carObject.getId(), null);

        }
    }

    /**
     * user_id is not part of CarObject, so the caller must supply it. leave_here is boxed through
     * Double.valueOf here, while mapCursorToCarObject reads it back with getInt.
     */
    @NonNull
    private static ContentValues getContentValuesForCarObject(CarObject carObject, String userID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("car_id", carObject.getId());
        contentValues.put("name", carObject.getName());
        contentValues.put("number", carObject.getNumber());
        contentValues.put("photo_url", carObject.getPhoto_url());
        contentValues.put("photo_url_landscape", carObject.getPhoto_landscape_url());
        contentValues.put("description", carObject.getDescription());
        contentValues.put("in_mall", carObject.getIn_mall());
        contentValues.put("leave_here", Double.valueOf(carObject.getLeave_here()));
        contentValues.put("gps_latitude", carObject.getGps_latitude());
        contentValues.put("gps_longitude", carObject.getGps_longitude());
        contentValues.put("x", carObject.getX());
        contentValues.put("y", carObject.getY());
        contentValues.put("z", carObject.getZ());
        contentValues.put("user_id", userID);
        return contentValues;
    }

    /**
     * Binds the two placeholders in order, first to mallId and then to the user id from
     * PreferencesManager. It queries with CarQueryDetail.PROJECTION, whose column order matches
     * CarQuery, so mapCursorToCarObject reads the right columns.
     */
    public static List<CarObject> getCarinMall(Context context, String mallId) {
        List<CarObject> carObjects = new ArrayList<>();

        String SELECTION = "in_mall"
                + "=?"
                + " AND "
                + "user_id"
                + "=?";

        Cursor cursor = context.getContentResolver().query(Contract.CarTable.contentUri, CarQueryDetail.PROJECTION,
                SELECTION, new String[]{mallId, PreferencesManager.getUserId(context)}, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                carObjects.add(mapCursorToCarObject(cursor));
            }

            cursor.close();

        }

        return carObjects;
    }

    /**
     * Matches on car_id only, not on user. If several rows match, only the first is mapped, and
     * the method returns null when no row matches or the cursor is null.
     */
    public static CarObject getCarById(Context context, String carId) {
        CarObject carObjects = null;

        String SELECTION = "car_id" + "=?";

        Cursor cursor = context.getContentResolver().query(Contract.CarTable.contentUri, CarQueryDetail.PROJECTION,
                SELECTION, new String[]{carId}, null);

        if (cursor != null) {

            if (cursor.moveToNext()) {

                carObjects = mapCursorToCarObject(cursor);
            }

            cursor.close();

        }

        return carObjects;
    }

    /**
     * Returns the open cursor, so the caller owns it and must close it. It selects rows for userId
     * with latitude above -200.0 and leave_here equal to 0, and userId is written straight into
     * the SQL text.
     */
    public static Cursor getCarCursorWithLocationNeedCheck(Context context, long userId) {

        String SELECTION = "user_id" + "=" + userId +
                " AND " + "gps_latitude>-200.0" + " AND " + "leave_here=0";

        Cursor cursor = context.getContentResolver().query(Contract.CarTable.contentUri, CarQueryDetail.PROJECTION,
                SELECTION, null, null);

        return cursor;
    }

    /**
     * Reads columns by the fixed CarQuery indices, so the cursor must come from
     * CarQuery.PROJECTION or a projection in the same order. The _id column at index 0 is not
     * copied.
     */
    @NonNull
    public static CarObject mapCursorToCarObject(Cursor cursor) {
        CarObject carObject = new CarObject();
        carObject.setId(cursor.getInt(CarQuery.CAR_ID));
        carObject.setName(cursor.getString(CarQuery.CAR_NAME));
        carObject.setNumber(cursor.getString(CarQuery.CAR_NUMBER));
        carObject.setDescription(cursor.getString(CarQuery.CAR_DESCRIPTION));
        carObject.setPhoto_url(cursor.getString(CarQuery.CAR_PHOTO_URL));
        carObject.setIn_mall(cursor.getInt(CarQuery.IN_VENUE));
        carObject.setLeave_here(cursor.getInt(CarQuery.LEAVE_HERE));
        carObject.setGps_latitude(cursor.getDouble(CarQuery.LATITUDE));
        carObject.setGps_longitude(cursor.getDouble(CarQuery.LONGITUDE));
        carObject.setX(cursor.getInt(CarQuery.X_INDOOR_LOCATION));
        carObject.setY(cursor.getInt(CarQuery.Y_INDOOR_LOCATION));
        carObject.setZ(cursor.getInt(CarQuery.Z_INDOOR_LOCATION));
        carObject.setPhoto_landscape_url(cursor.getString(CarQuery.PHOTO_URL_LANDSCAPE));
        return carObject;
    }

    /**
     * Each index constant gives a column's position in PROJECTION; for example, LATITUDE 7 is
     * gps_latitude. Inserting or moving a column means shifting every index after it.
     */
    public interface CarQuery {
        String[] PROJECTION = {
                "_id",
                "car_id",
                "name",
                "number",
                "description",
                "photo_url",
                "in_mall",
                "gps_latitude",
                "gps_longitude",
                "x",
                "y",
                "z",
                "leave_here",
                "photo_url_landscape"
        };

        String SELECTION_BY_NAME = "name LIKE ? ";
        String SELECTION_BY_VENUE_ID = "in_mall=?";
        String SELECTION_BY_USER_ID = "user_id=?";
        String SELECTION_BY_GPS_LOCATION_EXIST = "gps_latitude>?";

        int ID = 0;
        int CAR_ID = 1;
        int CAR_NAME = 2;
        int CAR_NUMBER = 3;
        int CAR_DESCRIPTION = 4;
        int CAR_PHOTO_URL = 5;
        int IN_VENUE = 6;
        int LATITUDE = 7;
        int LONGITUDE = 8;
        int X_INDOOR_LOCATION = 9;
        int Y_INDOOR_LOCATION = 10;
        int Z_INDOOR_LOCATION = 11;
        int LEAVE_HERE = 12;
        int PHOTO_URL_LANDSCAPE = 13;
        final int TOKEN = 17;


    }

    /**
     * Its column order must stay identical to CarQuery.PROJECTION, because the three lookups that
     * query with it all map rows through mapCursorToCarObject.
     */
    protected interface CarQueryDetail {
        String[] PROJECTION = {
                "_id",
                "car_id",
                "name",
                "number",
                "description",
                "photo_url",
                "in_mall",
                "gps_latitude",
                "gps_longitude",
                "x",
                "y",
                "z",
                "leave_here",
                "photo_url_landscape"
        };

        int ID = 0;
        int CAR_ID = 1;
        int CAR_NAME = 2;
        int CAR_NUMBER = 3;
        int CAR_DESCRIPTION = 4;
        int CAR_PHOTO_URL = 5;
        int IN_VENUE = 6;
        int LATITUDE = 7;
        int LONGITUDE = 8;
        int X_INDOOR_LOCATION = 9;
        int Y_INDOOR_LOCATION = 10;
        int Z_INDOOR_LOCATION = 11;
        int LEAVE_HERE = 12;
        int PHOTO_URL_LANDSCAPE = 13;
        final int TOKEN = 7;


    }

}
