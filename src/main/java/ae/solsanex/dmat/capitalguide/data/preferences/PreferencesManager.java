/*
 * Static helpers that read and write app state in one private SharedPreferences file, each getter
 * and setter pair sharing a string key declared at the top. Every call reopens the file through
 * initPreferences, so callers need only a Context and no instance is kept. Getters return a fixed
 * default when a key is absent, often a sentinel constant such as -1, -9999 or -200, so callers
 * compare against those constants rather than testing for presence. Some keys are built at run
 * time by appending an area or a venue id, or by prefixing the stored user id, and the clear
 * methods remove those families by prefix. Most writes use commit, which blocks until the data is
 * written.
 */
package ae.solsanex.dmat.capitalguide.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;

public class PreferencesManager {

    /**
     * Name of the single preferences file; changing it would orphan every value already stored on
     * devices.
     */
    private static final String PREFS_NAME = "SmartnavigationAppPreferences";
    /**
     * Returned by both version-code getters when nothing has been stored yet, for example on a
     * fresh install.
     */
    public static final int UNDEFINED_PREVIOUS_APP_VERSION = -1;
    /**
     * -200 lies outside the latitude range of -90 to 90 and the longitude range of -180 to 180, so
     * it cannot be confused with a real coordinate.
     */
    public static final float UNDEFINED_LOCATION_GPS = -200f;
    public static final int UNDEFINED_LOCATION_VALUE = -1;
    /**
     * Default for the indoor Z value only; X, Y and the venue fall back to
     * UNDEFINED_LOCATION_VALUE instead.
     */
    public static final int UNDEFINED_LOCATION_FLOOR_VALUE = -9999;

    private static final String USER_TOKEN = "User token";
    private static final String USER_ID = "User id";
    private static final String USER_EMAIL = "User email";
    public static final String LAST_INSTALLED_VERSION_CODE = "APP_VERSION_CODE";
    public static final String RECENT_APP_VERSION_ON_WEB = "APP_VERSION_ON_WEB";
    private static final String SELECTED_VENUE_ID = "Selected venue id";
    private static final String LAST_VENUES_SYNC_TIMESTAMP = "Last venues sync timestamp";
    /**
     * Holds the same text as SELECTED_VENUE_ID; the per-venue keys built from it add an underscore
     * and the id, which keeps them apart from the selected-venue entry.
     */
    private static final String VENUE_DETAIL_SYNC_TIMESTAMP = "Selected venue id";
    private static final String THEME_LAST_SYNCHRONIZATION_TIME = "Theme last synchronization timestamp";
    private static final String LAST_PROFILE_SYNC_DATE = "profile sync timestamp";
    private static final String LAST_AREA_SYNC = "Last area";
    private static final String RELOAD_VENUES_LIST = "Reload venues list";
    private static final String LAST_LOCATION_GPS_DATE = "Last location gps date";
    private static final String LAST_LOCATION_LATITUDE = "Last location latitude";
    private static final String LAST_LOCATION_LONGITUDE = "Last location longitude";
    private static final String LAST_BEACONS_SYNC_TIMESTAMP = "Last beacons sync timestamp";
    private static final String LAST_KNOWN_INDOOR_LOCATION_X = "Last indoor x";
    private static final String LAST_KNOWN_INDOOR_LOCATION_Y = "Last indoor y";
    private static final String LAST_KNOWN_INDOOR_LOCATION_Z = "Last indoor z";
    private static final String LAST_KNOWN_INDOOR_LOCATION_VENUE = "Last indoor VENUE";
    private static final String REJECTED_API_VERSION = "rejected_api_version";
    public static final String SENSORS_MISSING = "SENSORS_MISSING";
    private static final String DETECTED_LOCATION_TIMEOUT = "detected indoor";
    private static final String IS_FOREGROUND = "is foreground";
    public static final String SHOW_UPDATES_POPUP = "SHOW_UPDATES_POPUP";
    private static final String CURRENT_SYNC_STATE = "CURRENT_SYNC_STATE";
    private static final String MANUAL_POSITIONING_ENABLED = "Manual positioning enabled";
    private static final String VENUE_FOR_MANUAL_POSITION = "Venue for manual position";
    private static final String FLOOR_FOR_MANUAL_POSITION = "floor_for_manual_position";
    private static final String BEACONS_SCAN = "Beacons scan";
    private static final String LOW_BATTERY_STATE = "LOW_BATTERY_STATE";
    public static final String LAST_FRIEND_REQUEST_COUNT = "LAST_FRIEND_REQUEST_COUNT";
    public static final String GUEST_USER_ID = "GUEST_USER_ID";
    public static final String GUEST_MODE = "GUEST_MODE";
    private static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String ADS_LIST_VISIBLE = "ADS_LIST_VISIBLE";
    private static final String LAST_SUBSCRIPTIONS_SYNC = "Last subscriptions sync timestamp";
    public static final String ADS_NOTIFY_INTERVAL_IN_MINUTES = "ADS_NOTIFY_INTERVAL_IN_MINUTES";


    /**
     * Looks the file up on every call rather than caching it; MODE_PRIVATE restricts it to this
     * app.
     */
    private static SharedPreferences initPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setUserToken(Context context, String token) {
        initPreferences(context).edit()
                .putString(USER_TOKEN, token).commit();
    }

    @Nullable
    public static String getUserToken(Context context) {
        return initPreferences(context).getString(USER_TOKEN, null);
    }

    /**
     * Login is judged only by a stored token being non-null; any non-null token, whatever its
     * content, counts as logged in.
     */
    public static boolean isUserLoggedIn(Context context) {
        return getUserToken(context) != null;
    }

    /**
     * Returns 0 when no guest id has been saved.
     */
    public static long getGuestId(Context context) {
        return initPreferences(context).getLong(GUEST_USER_ID, 0);
    }


    public static void saveGuestId(Context context, long id) {
        initPreferences(context).edit().putLong(GUEST_USER_ID, id).commit();
    }

    public static boolean isGuestMode(Context context) {
        return initPreferences(context).getBoolean(GUEST_MODE, false);
    }

    /**
     * Uses apply, unlike the other setters, so the write reaches disk in the background and the
     * method returns before it is saved; an immediate isGuestMode still sees the new value in
     * memory.
     */
    public static void enableGuestMode(Context context, boolean enable) {
        initPreferences(context).edit().putBoolean(GUEST_MODE, enable).apply();
    }


    public static void setAppVersionCode(Context context, int versionCode) {
        initPreferences(context).edit()
                .putInt(LAST_INSTALLED_VERSION_CODE, versionCode).commit();
    }

    public static int getAppVersionCode(Context context) {
        return initPreferences(context).getInt(LAST_INSTALLED_VERSION_CODE, UNDEFINED_PREVIOUS_APP_VERSION);
    }

    public static void setRecentAppVersionOnWeb(Context context, int versionCode) {
        initPreferences(context).edit()
                .putInt(RECENT_APP_VERSION_ON_WEB, versionCode).commit();
    }

    /**
     * Shares UNDEFINED_PREVIOUS_APP_VERSION as its default with getAppVersionCode, so an unset web
     * version reads as -1.
     */
    public static int getRecentAppVersionOnWeb(Context context) {
        return initPreferences(context).getInt(RECENT_APP_VERSION_ON_WEB, UNDEFINED_PREVIOUS_APP_VERSION);
    }

    public static void setUserId(Context context, String userId) {
        initPreferences(context).edit()
                .putString(USER_ID, userId).commit();
    }

    @Nullable
    public static String getUserId(Context context) {
        return initPreferences(context).getString(USER_ID, null);
    }

    public static void setUserEmail(Context context, String userId) {
        initPreferences(context).edit()
                .putString(USER_EMAIL, userId).commit();
    }

    @Nullable
    public static String getUserEmail(Context context) {
        return initPreferences(context).getString(USER_EMAIL, null);
    }

    /**
     * Defaults to true, so the updates popup counts as needed until false is stored through
     * setShowUpdatesNotification.
     */
    public static boolean needShowUpdatesNotification(Context context) {
        return initPreferences(context).getBoolean(SHOW_UPDATES_POPUP, true);
    }

    public static void setShowUpdatesNotification(Context context, boolean show) {
        initPreferences(context).edit()
                .putBoolean(SHOW_UPDATES_POPUP, show).commit();
    }

    /**
     * Wipes every key in the file but carries the guest id across: it is read first, then written
     * back after the clear. If none was stored, getGuestId yields 0 and that 0 is written, so the
     * key exists afterwards.
     */
    public static void clearUserData(Context context) {
        long userId = PreferencesManager.getGuestId(context);
        initPreferences(context).edit().clear().commit();
        saveGuestId(context, userId);
    }

    /**
     * Defaults to true, so a reload is requested whenever no value has been stored.
     */
    public static boolean getReloadVenuesListStatus(Context context) {
        return initPreferences(context).getBoolean(RELOAD_VENUES_LIST, true);
    }

    /**
     * Both coordinates go into one edit, so a single commit stores them together.
     */
    public static void setLastGpsLocation(Context context, float latitude, float longitude) {
        initPreferences(context).edit()
                .putFloat(LAST_LOCATION_LATITUDE, latitude)
                .putFloat(LAST_LOCATION_LONGITUDE, longitude)
                .commit();
    }

    /**
     * Writes the -200 sentinel rather than removing the keys, so later reads return the same value
     * as on a fresh install.
     */
    public static void clearLastGpsLocation(Context context) {
        initPreferences(context).edit()
                .putFloat(LAST_LOCATION_LATITUDE, UNDEFINED_LOCATION_GPS)
                .putFloat(LAST_LOCATION_LONGITUDE, UNDEFINED_LOCATION_GPS)
                .commit();
    }

    public static void setLastLocationDate(Context context, long timestamp) {
        initPreferences(context).edit().putLong(LAST_LOCATION_GPS_DATE, timestamp).commit();
    }

    /**
     * Returns 0 when no date has been saved; clearLastGpsLocation does not reset this value.
     */
    public static long getLastGpsLocationDate(Context context) {
        return initPreferences(context).getLong(LAST_LOCATION_GPS_DATE, 0);
    }

    public static float getLastLatitude(Context context) {
        return initPreferences(context).getFloat(LAST_LOCATION_LATITUDE, UNDEFINED_LOCATION_GPS);
    }

    public static float getLastLongitude(Context context) {
        return initPreferences(context).getFloat(LAST_LOCATION_LONGITUDE, UNDEFINED_LOCATION_GPS);
    }

    /**
     * The Integer argument is unboxed for putInt, so passing null throws a NullPointerException.
     */
    public static void setFriendRequestCount(Context context, Integer count) {
        initPreferences(context).edit().putInt(LAST_FRIEND_REQUEST_COUNT, count).commit();
    }


    public static int getFriendRequestCount(Context context) {
        return initPreferences(context).getInt(LAST_FRIEND_REQUEST_COUNT, 0);
    }

    public static void saveCurrentSelectedVenueId(Context context, String venueId) {
        initPreferences(context).edit().putString(SELECTED_VENUE_ID, venueId).commit();
    }

    @Nullable
    public static String getCurrentSelectedVenueId(Context context) {
        return initPreferences(context).getString(SELECTED_VENUE_ID, null);
    }

    public static long getVenuesSyncDate(Context context) {
        return initPreferences(context).getLong(LAST_VENUES_SYNC_TIMESTAMP, 0);
    }

    /**
     * Stores 0, the same default getVenuesSyncDate returns for an absent key, so the next check
     * sees no previous sync.
     */
    public static void clearVenueSyncDate(Context context) {
        initPreferences(context).edit().putLong(LAST_VENUES_SYNC_TIMESTAMP, 0).commit();
    }

    public static void saveVenuesSyncDate(Context context, long syncTimestamp) {
        initPreferences(context).edit().putLong(LAST_VENUES_SYNC_TIMESTAMP, syncTimestamp).commit();
    }

    /**
     * The area is appended with no separator, so area "A1" gives the key "Last beacons sync
     * timestampA1"; a null area becomes the suffix "null".
     */
    public static long getBeaconsSyncDate(Context context, String area) {
        return initPreferences(context).getLong(LAST_BEACONS_SYNC_TIMESTAMP + area, 0);
    }

    public static void saveBeaconsSyncDate(Context context, String area, long syncTimestamp) {
        initPreferences(context).edit().putLong(LAST_BEACONS_SYNC_TIMESTAMP + area, syncTimestamp).commit();
    }

    /**
     * Removes every per-area beacon timestamp by prefix. Keys are gathered from getAll first and
     * removals are queued on a separate editor, so the map being iterated is never changed; one
     * commit applies them all.
     */
    public static void clearBeaconSyncDate(Context context) {
        Map<String, ?> prefMap = initPreferences(context).getAll();
        SharedPreferences.Editor prefEditor = initPreferences(context).edit();
        for (String key : prefMap.keySet()) {
            if (key.startsWith(LAST_BEACONS_SYNC_TIMESTAMP)) {
                prefEditor.remove(key);
            }
        }
        prefEditor.commit();
    }

    /**
     * The key is the shared prefix, an underscore and the venue id, so venue 42 gives "Selected
     * venue id_42".
     */
    public static void saveVenueDetailSyncTimestamp(Context context, long venueId, long timestamp) {
        initPreferences(context).edit().putLong(VENUE_DETAIL_SYNC_TIMESTAMP + "_" + venueId, timestamp).commit();
    }

    public static long getVenueDetailSyncTimestamp(Context context, long venueId) {
        return initPreferences(context).getLong(VENUE_DETAIL_SYNC_TIMESTAMP + "_" + venueId, 0);
    }

    /**
     * Matches on the prefix including the underscore, so the plain selected-venue entry, which has
     * the same text without it, is kept.
     */
    public static void clearVenueDetailsSyncTimestamp(Context context) {
        Map<String, ?> prefMap = initPreferences(context).getAll();
        SharedPreferences.Editor prefEditor = initPreferences(context).edit();
        for (String key : prefMap.keySet()) {
            if (key.startsWith(VENUE_DETAIL_SYNC_TIMESTAMP + "_")) {
                prefEditor.remove(key);
            }
        }
        prefEditor.commit();
    }

    /**
     * Returns null when no area has been saved.
     */
    public static String getLastSavedArea(Context context) {
        return initPreferences(context).getString(LAST_AREA_SYNC, null);
    }

    public static void saveLastArea(Context context, String area) {
        initPreferences(context).edit().putString(LAST_AREA_SYNC, area).commit();
    }

    /**
     * Each coordinate has its own setter and commit, so updating a full position takes separate
     * writes.
     */
    public static void setIndoorLocationX(Context context, long x) {
        initPreferences(context).edit().putLong(LAST_KNOWN_INDOOR_LOCATION_X, x).commit();
    }

    public static long getIndoorLocationX(Context context) {
        return initPreferences(context).getLong(LAST_KNOWN_INDOOR_LOCATION_X, UNDEFINED_LOCATION_VALUE);
    }

    public static void setIndoorLocationY(Context context, long y) {
        initPreferences(context).edit().putLong(LAST_KNOWN_INDOOR_LOCATION_Y, y).commit();
    }

    public static long getIndoorLocationY(Context context) {
        return initPreferences(context).getLong(LAST_KNOWN_INDOOR_LOCATION_Y, UNDEFINED_LOCATION_VALUE);
    }

    public static void setIndoorLocationZ(Context context, long z) {
        initPreferences(context).edit().putLong(LAST_KNOWN_INDOOR_LOCATION_Z, z).commit();
    }

    /**
     * Falls back to -9999 rather than -1, so a stored floor of -1 can be told apart from no value.
     */
    public static long getIndoorLocationZ(Context context) {
        return initPreferences(context).getLong(LAST_KNOWN_INDOOR_LOCATION_Z, UNDEFINED_LOCATION_FLOOR_VALUE);
    }

    public static void setIndoorLocationVenue(Context context, long venue) {
        initPreferences(context).edit().putLong(LAST_KNOWN_INDOOR_LOCATION_VENUE, venue).commit();
    }

    /**
     * Returns -1 when no venue has been saved.
     */
    public static long getIndoorLocationVenue(Context context) {
        return initPreferences(context).getLong(LAST_KNOWN_INDOOR_LOCATION_VENUE, UNDEFINED_LOCATION_VALUE);
    }

    /**
     * Removes X, Y and Z in one commit; the venue entry is left as it is, so
     * getIndoorLocationVenue still returns the last saved venue.
     */
    public static void clearLastKnownIndoorLocationData(Context context) {
        SharedPreferences.Editor edit = initPreferences(context).edit();
        edit.remove(LAST_KNOWN_INDOOR_LOCATION_X);
        edit.remove(LAST_KNOWN_INDOOR_LOCATION_Y);
        edit.remove(LAST_KNOWN_INDOOR_LOCATION_Z);
        edit.commit();
    }

    /**
     * The key is prefixed with the stored user id, so each user keeps a separate timestamp. With
     * no user id saved, string concatenation turns null into "null" and the key becomes
     * "nullprofile sync timestamp".
     */
    public static long getProfileSyncTimestamp(Context context) {
        return initPreferences(context).getLong(getUserId(context) + LAST_PROFILE_SYNC_DATE, 0);
    }

    public static void saveProfileSyncTimestamp(Context context, long syncTimeStamp) {
        initPreferences(context).edit().putLong(getUserId(context) + LAST_PROFILE_SYNC_DATE, syncTimeStamp).commit();
    }

    /**
     * Uses the same per-user keying as the profile timestamp and returns 0 when no sync has been
     * recorded.
     */
    public static long getThemeSyncTimestamp(Context context) {
        return initPreferences(context).getLong(getUserId(context) + THEME_LAST_SYNCHRONIZATION_TIME, 0);
    }

    public static void saveThemeSyncTimeStamp(Context context, long syncTimestamp) {
        initPreferences(context).edit().putLong(getUserId(context) + THEME_LAST_SYNCHRONIZATION_TIME, syncTimestamp).commit();
    }

    public static void saveRejectedVersionApi(Context context, String api) {
        initPreferences(context).edit().putString(REJECTED_API_VERSION, api).commit();
    }

    /**
     * Returns null when nothing has been saved under the rejected API key.
     */
    public static String getRegectedVersionApi(Context context) {
        return initPreferences(context).getString(REJECTED_API_VERSION, null);
    }

    public static void setSensorMissing(Context context, boolean isMissing) {
        initPreferences(context).edit().putBoolean(SENSORS_MISSING, isMissing).commit();
    }

    public static boolean isSensorMissing(Context context) {
        return initPreferences(context).getBoolean(SENSORS_MISSING, false);
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public static boolean isLocationDetectedTimeOutFinished(Context context) {
        return initPreferences(context).getBoolean(DETECTED_LOCATION_TIMEOUT, true);
    }

    public static void setLocationDetectedTimeOutFinished(Context context, boolean isDetected) {
        initPreferences(context).edit().putBoolean(DETECTED_LOCATION_TIMEOUT, isDetected).commit();
    }

    /**
     * Reads a persisted flag, so it reflects only the last value written by
     * setApplicationIsForeground and is false before any write.
     */
    public static boolean isApplicationInForeground(Context context) {
        return initPreferences(context).getBoolean(IS_FOREGROUND, false);
    }

    public static void setApplicationIsForeground(Context context, boolean isForeground) {
        initPreferences(context).edit().putBoolean(IS_FOREGROUND, isForeground).commit();
    }

    /**
     * Returns 0 when no sync state has been saved.
     */
    public static int getCurrentSyncState(Context context) {
        return initPreferences(context).getInt(CURRENT_SYNC_STATE, 0);
    }

    public static void setCurrentSyncState(Context context, int currentSyncState) {
        initPreferences(context).edit().putInt(CURRENT_SYNC_STATE, currentSyncState).commit();
    }

    /**
     * Stores the enum as its getValue number (0, 1 or -1) so it fits an int key.
     */
    public static void enableManualPositioning(Context context, ManualPositionState state) {
        initPreferences(context).edit().putInt(MANUAL_POSITIONING_ENABLED, state.getValue()).commit();
    }

    /**
     * Reads with -1 as the default, which parseInteger maps to Undefined, so an unset preference
     * and a stored Undefined read the same.
     */
    public static ManualPositionState isManualPositioningEnabled(Context context) {

        int stateValue = initPreferences(context).getInt(MANUAL_POSITIONING_ENABLED, -1);

        return ManualPositionState.parseInteger(stateValue);
    }

    public static void setVenueForManualPosition(Context context, String venueId) {
        initPreferences(context).edit().putString(VENUE_FOR_MANUAL_POSITION, venueId).commit();
    }

    public static String getVenueForManualPosition(Context context) {
        return initPreferences(context).getString(VENUE_FOR_MANUAL_POSITION, null);
    }

    public static String getFloorForManualPosition(Context context) {
        return initPreferences(context).getString(FLOOR_FOR_MANUAL_POSITION, null);
    }

    /**
     * Stores its argument under the floor key; getFloorForManualPosition returns null until this
     * has been called.
     */
    public static void setFloorForManualPosition(Context context, String venueId) {
        initPreferences(context).edit().putString(FLOOR_FOR_MANUAL_POSITION, venueId).commit();
    }

    /**
     * Scanning counts as enabled until enableBeaconScan stores false.
     */
    public static boolean isBeaconScanEnabled(Context context) {
        return initPreferences(context).getBoolean(BEACONS_SCAN, true);
    }

    public static void setLowBatteryState(Context context, boolean isLowState) {
        initPreferences(context).edit().putBoolean(LOW_BATTERY_STATE, isLowState).commit();
    }

    public static boolean isLowBatteryState(Context context) {
        return initPreferences(context).getBoolean(LOW_BATTERY_STATE, false);
    }

    public static void enableBeaconScan(Context context, boolean enable) {
        initPreferences(context).edit().putBoolean(BEACONS_SCAN, enable).commit();
    }

    public static void setNotificationSendTokenToServer(Context context, boolean isSend) {
        initPreferences(context).edit().putBoolean(SENT_TOKEN_TO_SERVER, isSend).commit();
    }

    /**
     * Returns false until setNotificationSendTokenToServer has stored true.
     */
    public static boolean isNotificationSendTokenToServer(Context context) {
        return initPreferences(context).getBoolean(SENT_TOKEN_TO_SERVER, false);
    }

    public static void setNotificationRegisterCompleat(Context context, boolean isCompleat) {
        initPreferences(context).edit().putBoolean(REGISTRATION_COMPLETE, isCompleat).commit();
    }

    public static boolean isAdsListVisible(Context context) {
        return initPreferences(context).getBoolean(ADS_LIST_VISIBLE, false);
    }

    public static void setAdsListVisible(Context context, boolean visible) {
        initPreferences(context).edit().putBoolean(ADS_LIST_VISIBLE, visible).commit();
    }

    /**
     * Uses a per-user key like the profile timestamp; a missing user id gives a key starting with
     * "null".
     */
    public static long getSubscriptionSyncTimestamp(Context context) {
        return initPreferences(context).getLong(getUserId(context) + LAST_SUBSCRIPTIONS_SYNC, 0);
    }

    public static void saveSubscriptionsSyncTimestamp(Context context, long timestamp) {
        initPreferences(context).edit().putLong(getUserId(context) + LAST_SUBSCRIPTIONS_SYNC, timestamp).commit();
    }

    /**
     * Defaults to 60 minutes when no interval has been saved.
     */
    public static int getAdsNotifyIntervalInMinutes(Context context) {
        return initPreferences(context).getInt(ADS_NOTIFY_INTERVAL_IN_MINUTES, 60);
    }

    public static void saveAdsNotifyIntervalInMinutes(Context context, int adsNotifyInterval) {
        initPreferences(context).edit().putInt(ADS_NOTIFY_INTERVAL_IN_MINUTES, adsNotifyInterval).commit();
    }


    /**
     * Persisted as an int through getValue and read back through parseInteger; the two switches
     * must stay mirror images, or a saved state would load as a different one.
     */
    public enum ManualPositionState {
        UserEnable,
        UserDisable,
        Undefined;

        /**
         * Maps 0 to UserDisable and 1 to UserEnable; every other number, including the -1 default,
         * gives Undefined, so 5 also yields Undefined.
         */
        public static ManualPositionState parseInteger(int value) {
            ManualPositionState state;
            switch (value) {
                case 0:
                    state = ManualPositionState.UserDisable;
                    break;
                case 1:
                    state = ManualPositionState.UserEnable;
                    break;
                default:
                    state = ManualPositionState.Undefined;
                    break;
            }
            return state;
        }

        /**
         * Inverse of parseInteger: UserDisable gives 0, UserEnable 1 and Undefined -1. The numbers
         * are fixed in the switch rather than taken from ordinal(), where UserEnable would be 0,
         * so reordering the constants does not change saved values.
         */
        public int getValue() {
            int value;
            switch (this) {
                case UserDisable:
                    value = 0;
                    break;
                case UserEnable:
                    value = 1;
                    break;
                case Undefined:
                default:
                    value = -1;
                    break;
            }
            return value;
        }
    }

}
