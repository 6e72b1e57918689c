/*
 * Stores and reads the user's profile in the users table through the content provider. Three
 * saveUser overloads accept a local UserObject, a user API response or a sign-in response. A
 * matching private builder turns each into ContentValues, which are inserted as a row carrying
 * user_id. getUserById queries by user_id and maps the first row back with getUserObject, which
 * reads columns by the index constants in UserQuery, so those indices must follow the PROJECTION
 * order. Boolean settings read back as true only when the stored column value is 1.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.sign.SignResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.UserObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

public class UserDBSession extends BaseDBSession {

    /**
     * Holds the column list and cursor indices shared by the query and getUserObject. Each index
     * is its column's position in PROJECTION, so reordering or inserting columns means renumbering
     * the constants.
     */
    public interface UserQuery {
        String[] PROJECTION = new String[]{
                "_id",
                "user_id",
                "first_name",
                "last_name",
                "photo_url",
                "email",
                "phone_code",
                "phone_value",
                "photo_landscape_url",
                "locationAccess",
                "profileVisible",
                "voiceNav",
                "sendPush",
                "accept_ads"
        };

        int _ID = 0;
        int USER_ID = 1;
        int TOKEN = 2;
        int FIRST_NAME = 2;
        int LAST_NAME = 3;
        int PHOTO_URL = 4;
        int EMAIL = 5;
        int PHONE_CODE = 6;
        int PHONE_VALUE = 7;
        int PHOTO_URL_LANDSCAPE = 8;
        int LOCATION_ACCESS = 9;
        int PROFILE_VISIBLE = 10;
        int VOICE_NAV = 11;
        int SEND_PUSH = 12;
        int ACCEPT_ADS = 13;

        String SELECTION_BY_USER_ID = "user_id=?";

    }

    /**
     * Looks up a user by user_id and maps only the first matching row. If nothing matches, the
     * cursor is null, or any exception is thrown, the caller gets a newly constructed UserObject
     * rather than null.
     */
    public static UserObject getUserById(Context context, String userId) {
        UserObject user = new UserObject();
        try {
            Cursor cursor = context.getContentResolver().query(
                    Contract.UsersTable.contentUri,
                    UserQuery.PROJECTION,
                    UserQuery.SELECTION_BY_USER_ID,
                    new String[]{userId},
                    null
            );

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    user = getUserObject(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so the default object is still returned.
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Expects a cursor already positioned on a row whose columns follow UserQuery.PROJECTION; it
     * does not move or close the cursor. The _id column is not copied. Each flag becomes true only
     * for a stored 1, so a stored 0 or any other number reads as false.
     */
    public static UserObject getUserObject(Cursor cursor) {

        UserObject user = new UserObject();
        user.setId(cursor.getString(UserQuery.USER_ID));
        user.setFirstName(cursor.getString(UserQuery.FIRST_NAME));
        user.setLastName(cursor.getString(UserQuery.LAST_NAME));
        user.setEmail(cursor.getString(UserQuery.EMAIL));
        user.setPhone_code(cursor.getString(UserQuery.PHONE_CODE));
        user.setPhone_value(cursor.getString(UserQuery.PHONE_VALUE));
        user.setPhoto_url(cursor.getString(UserQuery.PHOTO_URL));
        user.setPhoto_landscape_url(cursor.getString(UserQuery.PHOTO_URL_LANDSCAPE));
        user.setLocation_access(cursor.getInt(UserQuery.LOCATION_ACCESS) == 1);
        user.setProfile_visible(cursor.getInt(UserQuery.PROFILE_VISIBLE) == 1);
        user.setVoice_nav(cursor.getInt(UserQuery.VOICE_NAV) == 1);
        user.setSend_push(cursor.getInt(UserQuery.SEND_PUSH) == 1);
        user.setAccept_ads(cursor.getInt(UserQuery.ACCEPT_ADS) == 1);

        return user;
    }

    /**
     * Inserts the values through the provider as a new row, then notifies observers registered on
     * the users URI.
     */
    public static void saveUser(Context context, UserObject userObject) {
        ContentValues values = createUserContentValues(userObject);
        context.getContentResolver().insert(Contract.UsersTable.contentUri, values);
        context.getContentResolver().notifyChange(Contract.UsersTable.contentUri, null);
    }

    /**
     * Follows the same insert-then-notify sequence as the UserObject overload, with values taken
     * from the API user response.
     */
    public static void saveUser(Context context, UserResponse response) {
        ContentValues values = createUserContentValues(response);
        context.getContentResolver().insert(Contract.UsersTable.contentUri, values);
        context.getContentResolver().notifyChange(Contract.UsersTable.contentUri, null);
    }

    /**
     * Inserts the sign-in response's values without the explicit notifyChange call that the other
     * two overloads make.
     */
    public static void saveUser(Context context, SignResponse response) {
        ContentValues values = createUserContentValues(response);
        context.getContentResolver().insert(Contract.UsersTable.contentUri, values);
    }

    /**
     * Updates only the two photo columns on rows whose user_id matches, leaving every other
     * profile column as stored. Passing null for either URL writes null into that column.
     */
    public static void updateUserImage(Context context, String photoUri, String photoLandUri, String userId) {
        ContentValues values = new ContentValues();
        values.put("photo_url", photoUri);
        values.put("photo_landscape_url", photoLandUri);
        context.getContentResolver().update(Contract.UsersTable.contentUri,
                values,
                "user_id=?",
                new String[]{userId});
    }

    /**
     * Writes each boolean as 1 or 0, the encoding getUserObject compares against, so a profile
     * saved here reads back with the same flag values.
     */
    @NonNull
    private static ContentValues createUserContentValues(UserObject userObject) {
        ContentValues values = new ContentValues();
        values.put("first_name", userObject.getFirstName());
        values.put("last_name", userObject.getLastName());
        values.put("photo_url", userObject.getPhoto_url());
        values.put("photo_landscape_url", userObject.getPhoto_landscape_url());
        values.put("phone_code", userObject.getPhone_code());
        values.put("phone_value", userObject.getPhone_value());
        values.put("email", userObject.getEmail());
        values.put("user_id", userObject.getId());
        values.put("locationAccess", userObject.isLocation_access() ? 1 : 0);
        values.put("voiceNav", userObject.isVoice_nav() ? 1 : 0);
        values.put("profileVisible", userObject.isProfile_visible() ? 1 : 0);
        values.put("sendPush", userObject.isSend_push() ? 1 : 0);
        values.put("accept_ads", userObject.isAccept_ads() ? 1 : 0);

        return values;
    }

    /**
     * Copies the response getters straight into the columns. The flag values are stored as the
     * response supplies them, with no conversion here.
     */
    @NonNull
    private static ContentValues createUserContentValues(UserResponse userResponse) {
        ContentValues values = new ContentValues();
        values.put("first_name", userResponse.getFirst_name());
        values.put("last_name", userResponse.getLast_name());
        values.put("photo_url", userResponse.getPhoto_url());
        values.put("photo_landscape_url", userResponse.getPhoto_landscape_url());
        values.put("phone_code", userResponse.getPhone_code());
        values.put("phone_value", userResponse.getPhone_value());
        values.put("email", userResponse.getEmail());
        values.put("user_id", userResponse.getId());
        values.put("locationAccess", userResponse.getLocation_access());
        values.put("voiceNav", userResponse.getVoice_nav());
        values.put("profileVisible", userResponse.getProfile_visible());
        values.put("sendPush", userResponse.getSend_push());
        values.put("accept_ads", userResponse.getAccept_ads());

        return values;
    }

    /**
     * Stores the location, voice, profile-visibility and push flags as the result of comparing the
     * response value with 1, so only a response value of 1 marks a setting as on. accept_ads is
     * stored as the response supplies it.
     */
    @NonNull
    private static ContentValues createUserContentValues(SignResponse userResponse) {
        ContentValues values = new ContentValues();
        values.put("first_name", userResponse.getFirst_name());
        values.put("last_name", userResponse.getLast_name());
        values.put("photo_url", userResponse.getPhoto_url());
        values.put("photo_landscape_url", userResponse.getPhoto_landscape_url());
        values.put("phone_code", userResponse.getPhone_code());
        values.put("phone_value", userResponse.getPhone_value());
        values.put("email", userResponse.getEmail());
        values.put("user_id", userResponse.getId());
        values.put("locationAccess", userResponse.getLocation_access() == 1);
        values.put("voiceNav", userResponse.getVoice_nav() == 1);
        values.put("profileVisible", userResponse.getProfile_visible() == 1);
        values.put("sendPush", userResponse.getSend_push() == 1);
        values.put("accept_ads", userResponse.getAccept_ads());

        return values;
    }
}
