/*
 * Holds the query keys, relative endpoint paths and server error codes used by the API layer, and
 * builds absolute URLs from a host read from a system property with a fixed fallback. The static
 * map links each server error code to an Android string resource. A second set of keys, ending in
 * MULTIPLE, gives shorter reason texts, and ApiErrorHandler reads both sets when it turns route
 * errors into a message. The path helpers add a token or page query parameter whose value is a
 * placeholder in braces, choosing "?" or "&" by whether the path already has a query string.
 */
package ae.solsanex.dmat.capitalguide.api;

import ae.solsanex.dmat.capitalguide.R;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class is used without an instance.
 */
public class APIConstants {

    public static final String APP_VERSION = "/version/android";
    /**
     * Every separator and the trailing Z are quoted, so in date pattern syntax they are literal
     * text: the Z is matched as a letter, not read as a zone offset, and the time zone comes from
     * whatever formatter applies this pattern.
     */
    public static final String DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";
    /**
     * These three private separators are used only by buildPathWithToken and buildPathWithPage.
     */
    private static final String ADD_PARAM = "&";
    private static final String EQUALS = "=";
    private static final String START_PARAMS = "?";
    /**
     * Serves both as the query key and as the placeholder name in buildPathWithToken, which
     * produces "token={token}".
     */
    public static final String TOKEN_PARAM = "token";
    public static final String ACCEPT_ADS = "accept_ads";
    public static final String FIRST_NAME_PARAM = "first_name";
    public static final String LAST_NAME_PARAM = "last_name";
    public static final String PROFILE_VISIBLE_PARAM = "profile_visible";
    public static final String EMAIL_PARAM = "email";
    public static final String PHONE_CODE_PARAM = "phone_code";
    public static final String PHONE_VALUE_PARAM = "phone_value";
    public static final String PASSWORD_PARAM = "password";
    public static final String CURRENT_PASSWORD_PARAM = "current_password";
    public static final String CODE_PARAM = "code";
    public static final String AREA_PARAM = "area";
    public static final String LATITUDE_PARAM = "latitude";
    public static final String LONGITUDE_PARAM = "longitude";
    public static final String TO_USER_ID_PARAM = "to_user_id";
    public static final String TYPE_PARAM = "type";
    public static final String TYPE_ID_PARAM = "type_id";
    public static final String CATEGORY_ID_PARAM = "category_id";
    /**
     * Unlike the snake_case keys around it, this value is camelCase, and it is sent exactly as
     * written.
     */
    public static final String INVITE_TOKEN = "inviteToken";
    public static final String MALL_ID_PARAM = "mall_id";
    public static final String SINCE_PARAM = "since";
    /**
     * Like TOKEN_PARAM, used both as the key and as the placeholder name, giving "page={page}".
     */
    public static final String PAGE_PARAM = "page";
    public static final String EXPAND_PARAM = "expand";
    public static final String SORT_PARAM = "sort";
    public static final String SEARCH_PARAM = "search";
    public static final String EXCLUDE_PARAM = "exclude";
    public static final String FRIENDS_PARAM = "friends";
    public static final String ADMINS_PARAM = "admins";
    public static final String FLOORS_PARAM = "floors";
    public static final String SUCCESS_STATUS = "success";
    public static final String PHOTO_PARAM = "photo";
    public static final String PHOTO_PARAM_LANDSCAPE = "photo_landscape";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Paired keys for the two ends of a request with three coordinates each, from_* for one end
     * and to_* for the other.
     */
    public static final String ROOT_FROM_X_PARAM = "from_x";
    public static final String ROOT_FROM_Y_PARAM = "from_y";
    public static final String ROOT_FROM_Z_PARAM = "from_z";
    public static final String ROOT_TO_X_PARAM = "to_x";
    public static final String ROOT_TO_Y_PARAM = "to_y";
    public static final String ROOT_TO_Z_PARAM = "to_z";
    public static final String ROOT_ENTRY_ID = "entry_id";

    public static final String NAME_PARAM = "name";
    public static final String DESCRIPTION = "description";

    public static final String DEVICE_TOKEN = "device_token";
    public static final String DEVICE_PUSH_SEVICE = "device_service";

    /**
     * Relative endpoint paths, each starting with a slash. A segment written as {id} is a
     * placeholder whose name matches PATH_ID.
     */
    public static final String INVITE_APPROVE = "/invite/approve";
    public static final String AUTH_LOGIN = "/auth/login";
    public static final String AUTH_LOGOUT = "/auth/logout";
    public static final String AUTH_REGISTER = "/auth/register";
    public static final String AUTH_REGISTER_GUEST = "/auth/guest";
    public static final String AUTH_PASSWORD_RECOVER = "/auth/password-recover";
    public static final String AUTH_RECOVER_CODE = "/auth/recover-code";
    public static final String USER_PROFILE_SYNC = "/users/profile";
    /**
     * USER_GET_DATA and USER_PUT_DATA hold the same string, so two constants name one path.
     */
    public static final String USER_GET_DATA = "/users/{id}";
    public static final String USER_PUT_DATA = "/users/{id}";
    public static final String USER_PHOTO = "/users/{id}/photo";
    public static final String USER_DEVICE = "/users/{id}/device";
    public static final String FRIEND_REQUEST = "/friend-requests";
    public static final String FRIENDS_DELETE_USER_DELETE = "/friends/user-delete";
    public static final String FRIEND_REQUEST_DELETE = "/friend-requests/{id}";
    public static final String FRIEND_REQUEST_APPROVE = "/friend-requests/approve";
    public static final String FRIEND_REQUEST_TO_ME = "/friend-requests/to-me";
    public static final String FRIEND_REQUEST_TO_ME_COUNT = "/friend-requests/count";
    public static final String FRIEND_REQUEST_FROM_ME = "/friend-requests/from-me";
    public static final String BEACONS_SYNC = "/beacons/sync";
    public static final String SUBSCRIPTIONS_SYNC = "/subscriptions/sync";
    public static final String VENUE_DATA = "/malls/{id}";
    public static final String VENUES_SYNC = "/malls/sync";
    public static final String VENUE_ID_SYNC = "/malls/{id}/sync";
    public static final String VENUES_NEAREST_LIST = "/malls/nearest";
    public static final String TYPES_SEARCH_LIST = "/types/search";
    public static final String USER_SEARCH = "/users/user-search";
    public static final String CAR_CREATE = "/cars";
    public static final String CAR_DELETE = "/cars/{id}";
    public static final String CAR_UPDATE = "/cars/{id}/update";
    public static final String CATEGORIES_SEARCH_LIST = "/categories/search";
    public static final String SHOPS_SEARCH_LIST = "/shops/search";
    public static final String ROUTES_SEARCH = "/path/search-pixels";
    public static final String ROUTES_TO_NEAREST_EXIT = "/path/nearest-exit";
    public static final String ROUTES_FROM_NEAREST_EXIT = "/path/from-nearest-exit";
    public static final String ROUTES_TO_ENTRY = "/path/to-entry";
    public static final String THEMES_SYNC = "/themes/sync";
    public static final String VENUE_TYPE_CATEGORIES_SYNC= "/malls/{id}/types-categories";
    public static final String SEARCH_SHOP_ACCESS = "/shops/search-access";
    public static final String SEARCH_PRODUCT_ACCESS = "/products/search-access";
    public static final String CHILD_CREATE = "/child/create-child";
    public static final String CHILD_UPDATE = "/child/update-child";
    public static final String CHILD_DELETE = "/children/{id}";

    /**
     * Matches the name inside the {id} segments of the paths above.
     */
    public static final String PATH_ID = "id";

    /**
     * Codes sent back by the server. Every private code here is used only as a key of
     * errorMessagesMap, and ALREADY_FRIENDS is the one public code with no entry there.
     */
    public static final String AUTH_FAILED = "AUTH_FAILED"; // login pass
    public static final String AUTH_FAILED_PHONE = "AUTH_FAILED_PHONE"; // phone pass
    private static final String MAIL_UNIQUE = "MAIL_UNIQUE"; // email уже зарегистрирован
    public static final String PHONE_UNIQUE = "PHONE_UNIQUE"; // телефон уже зарегистрирован
    private static final String NOT_FOUND = "NOT_FOUND"; // пользователь не найден логин/телефон
    private static final String EMAIL_NOT_FOUND = "EMAIL_NOT_FOUND"; // email не найден неверный email
    private static final String PHONE_NOT_FOUND = "PHONE_NOT_FOUND"; // пользователь не найден

    private static final String WRONG_CODE = "WRONG_CODE"; // неверный код Recovery кода
    private static final String PHONE_INVALID = "PHONE_INVALID"; // телефон невалидный
    /**
     * The value contains a space, not an underscore, and map lookups match the whole string
     * exactly, so the code has to arrive with that space to find its entry.
     */
    private static final String FIRST_NAME_REQUIRED = "FIRST_NAME REQUIRED"; // имя обязательно
    private static final String LAST_NAME_REQUIRED = "LAST_NAME REQUIRED"; // фамилия обязательна
    public static final String EMAIL_UNIQUE = "EMAIL_UNIQUE"; // email уже зарегистрирован
    private static final String EMAIL_REQUIRED = "EMAIL_REQUIRED"; // email обязательно
    public static final String EMAIL_FORMAT = "EMAIL_FORMAT"; // email неверного формата
    private static final String WRONG_TYPE = "WRONG_TYPE"; // не верный тип файла
    private static final String STATUS_FAILED = "STATUS_FAILED"; // неудача
    private static final String NO_DATA = "NO_DATA"; // Не пришли данные
    private static final String WRONG_CURRENT_PASSWORD = "WRONG_CURRENT_PASSWORD"; // Неверный текущий пароль
    public static final String ALREADY_FRIENDS = "ALREADY_FRIENDS"; // уже в друзьях
    public static final String INVITATION_NOT_FOUND = "INVITATION_NOT_FOUND"; // приглашения не существует
    /**
     * Not a key of its own in the map. It is a suffix added to a code with no separator, so
     * WALL_ON_THE_WAY becomes the key "WALL_ON_THE_WAYMULTIPLE".
     */
    public static final String MULTIPLE_REASONS = "MULTIPLE";
    /**
     * Route-building failure codes. Each of these has both a plain entry and a MULTIPLE-suffixed
     * entry in the map.
     */
    private static final String WALL_ON_THE_WAY_OR_NO_PORTALS_BETWEEN_FLOORS = "WALL_ON_THE_WAY_OR_NO_PORTALS_BETWEEN_FLOORS";
    private static final String WALL_ON_THE_WAY = "WALL_ON_THE_WAY";
    private static final String FLOOR_NOT_FOUND = "FLOOR_NOT_FOUND";
    private static final String START_FLOOR_NOT_FOUND = "START_FLOOR_NOT_FOUND";
    private static final String END_FLOOR_NOT_FOUND = "END_FLOOR_NOT_FOUND";
    private static final String SHOP_ENTRY_NOT_FOUND = "SHOP_ENTRY_NOT_FOUND";
    private static final String NO_EXITS_IN_MALL = "NO_EXITS_IN_MALL";
    private static final String SERVER_ERROR = "SERVER_ERROR";
    /**
     * Wrap the placeholder name that the two path helpers append.
     */
    private static final String LEFT_BRACKET = "{";
    private static final String RIGHT_BRACKET = "}";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String Z = "z";
    /**
     * These send GPS coordinates under gps_latitude and gps_longitude, which are different wire
     * keys from LATITUDE_PARAM and LONGITUDE_PARAM.
     */
    public static final String LAT = "gps_latitude";
    public static final String LONG = "gps_longitude";
    public static final String IN_MALL = "in_mall";
    public static final String VOICE_NAVIGATION = "voice_nav";
    public static final String LEAVE_HERE = "leave_here";
    public static final String SEND_PUSH = "send_push";
    public static final String NUMBER = "number";
    public static final String LOCATION_ACCESS_PARAM = "location_access";
    public static final String DRIVING_MODE = "driving";
    public static final String WALKING_MODE = "walking";

    // Google Api Url
    public static final String GET_ROUTE = "/maps/api/directions/json";
    /**
     * Unlike the app's own endpoints, these paths begin with /maps/api rather than sitting under
     * the /api/v3/ base from buildUrl(), and they pair with the host from buildGoogleApiUrl().
     */
    public static final String GET_GEOCODE = "/maps/api/geocode/json";

    public static final String HEADER_PAGES_COUNT = "X-Pagination-Page-Count";

    /**
     * Maps a server error code to a string resource id and is filled once in the static block when
     * the class is initialised. Two codes can share one resource, as MAIL_UNIQUE and EMAIL_UNIQUE
     * do. get returns null for a code that is not listed, so callers check containsKey first, as
     * ApiErrorHandler does.
     */
    public static final Map<String, Integer> errorMessagesMap = new HashMap<>();
    static {
        errorMessagesMap.put(AUTH_FAILED, R.string.error_login_pass_data);
        errorMessagesMap.put(AUTH_FAILED_PHONE, R.string.error_login_phone_pass_data);
        errorMessagesMap.put(MAIL_UNIQUE, R.string.error_email_is_used);
        errorMessagesMap.put(PHONE_UNIQUE, R.string.error_phone_is_used);
        errorMessagesMap.put(NOT_FOUND, R.string.error_user_not_found);
        errorMessagesMap.put(EMAIL_NOT_FOUND, R.string.error_email_not_found);
        errorMessagesMap.put(PHONE_NOT_FOUND, R.string.error_phone_not_found);
        errorMessagesMap.put(WRONG_CODE, R.string.error_wrong_recover_code);
        errorMessagesMap.put(FIRST_NAME_REQUIRED, R.string.error_first_name_required);
        errorMessagesMap.put(LAST_NAME_REQUIRED, R.string.error_last_name_required);
        errorMessagesMap.put(PHONE_INVALID, R.string.error_phone_is_required);
        errorMessagesMap.put(EMAIL_UNIQUE, R.string.error_email_is_used);
        errorMessagesMap.put(EMAIL_REQUIRED, R.string.error_email_is_required);
        errorMessagesMap.put(EMAIL_FORMAT, R.string.error_email_is_not_valid);
        errorMessagesMap.put(WRONG_TYPE, R.string.error_wrong_photo_type);
        errorMessagesMap.put(STATUS_FAILED, R.string.error_status_failed);
        errorMessagesMap.put(NO_DATA, R.string.error_wrong_recover_code);
        errorMessagesMap.put(WRONG_CURRENT_PASSWORD, R.string.error_wrong_recover_code);
        errorMessagesMap.put(INVITATION_NOT_FOUND, R.string.error_invitation_not_found);
        // HashMap accepts a null key, so containsKey(null) is true and a null code resolves to the
        // out-of-service text instead of being absent.
        errorMessagesMap.put(null, R.string.error_out_of_service);
        errorMessagesMap.put(WALL_ON_THE_WAY_OR_NO_PORTALS_BETWEEN_FLOORS, R.string.error_wall_on_the_way_or_no_portals);
        errorMessagesMap.put(WALL_ON_THE_WAY, R.string.error_wall_on_the_way);
        errorMessagesMap.put(FLOOR_NOT_FOUND, R.string.error_floor_not_found);
        errorMessagesMap.put(START_FLOOR_NOT_FOUND, R.string.error_start_floor_not_found);
        errorMessagesMap.put(END_FLOOR_NOT_FOUND, R.string.error_end_floor_not_found);
        errorMessagesMap.put(SHOP_ENTRY_NOT_FOUND, R.string.error_shop_entry_not_found);
        errorMessagesMap.put(NO_EXITS_IN_MALL, R.string.error_no_exits_in_venue);
        errorMessagesMap.put(SERVER_ERROR, R.string.error_server_error);

        // The suffixed keys give the short reason fragments that are joined when a route fails for
        // several reasons. Only the eight codes below have them, so any other code is skipped in
        // that case.
        errorMessagesMap.put(WALL_ON_THE_WAY_OR_NO_PORTALS_BETWEEN_FLOORS + MULTIPLE_REASONS, R.string.reason_wall_on_the_way_or_no_portals_error);
        errorMessagesMap.put(WALL_ON_THE_WAY + MULTIPLE_REASONS, R.string.reason_wall_on_the_way);
        errorMessagesMap.put(FLOOR_NOT_FOUND + MULTIPLE_REASONS, R.string.reason_floor_not_found);
        errorMessagesMap.put(START_FLOOR_NOT_FOUND + MULTIPLE_REASONS, R.string.reason_start_floor_not_found);
        errorMessagesMap.put(END_FLOOR_NOT_FOUND + MULTIPLE_REASONS, R.string.reason_end_floor_not_found);
        errorMessagesMap.put(SHOP_ENTRY_NOT_FOUND + MULTIPLE_REASONS, R.string.reason_shop_entry_not_found);
        errorMessagesMap.put(NO_EXITS_IN_MALL + MULTIPLE_REASONS, R.string.reason_no_exits_in_venue);
        errorMessagesMap.put(SERVER_ERROR + MULTIPLE_REASONS, R.string.reason_server_error);

    }

    /**
     * The host comes from the system property capitalguide.api.host, or from the fixed default
     * when it is unset. The part is appended with no separator added, so APP_VERSION gives the
     * host directly followed by "/version/android".
     */
    public static String buildUrl(String part) {
        return String.format("%s%s", System.getProperty("capitalguide.api.host", "https://guide-server.example"), part);
    }

    /**
     * Builds the versioned base, the host followed by "/api/v3/" with a trailing slash, and the
     * version is fixed as "v3".
     */
    public static String buildUrl() {
        return String.format("%s/api/%s/", System.getProperty("capitalguide.api.host", "https://guide-server.example"), "v3");
    }

    /**
     * Returns the bare host string, the same value that both buildUrl methods begin with, with no
     * path added.
     */
    public static String buildSocketAddress() {
        return System.getProperty("capitalguide.api.host", "https://guide-server.example");
    }

    /**
     * The separator is "&" if the path already contains "?" anywhere, and "?" otherwise. So
     * "/users/{id}" becomes "/users/{id}?token={token}", and "/malls/nearest?page={page}" becomes
     * "/malls/nearest?page={page}&token={token}". A null path throws NullPointerException from the
     * StringBuilder constructor.
     */
    public static String buildPathWithToken(String path) {
        return new StringBuilder(path)
                .append(path.contains(START_PARAMS) ? ADD_PARAM : START_PARAMS )
                .append(TOKEN_PARAM)
                .append(EQUALS)
                .append(LEFT_BRACKET)
                .append(TOKEN_PARAM)
                .append(RIGHT_BRACKET)
                .toString();
    }

    /**
     * Follows the same scheme with the page key. Chaining works in either order, so
     * buildPathWithToken(buildPathWithPage("/shops/search")) gives
     * "/shops/search?page={page}&token={token}".
     */
    public static String buildPathWithPage(String path) {
        return new StringBuilder(path)
                .append(path.contains(START_PARAMS) ? ADD_PARAM : START_PARAMS )
                .append(PAGE_PARAM)
                .append(EQUALS)
                .append(LEFT_BRACKET)
                .append(PAGE_PARAM)
                .append(RIGHT_BRACKET)
                .toString();
    }

    /**
     * Host for the Maps API paths, read from the system property capitalguide.google.host with a
     * fixed default. No path is appended.
     */
    public static String buildGoogleApiUrl() {
        return System.getProperty("capitalguide.google.host", "https://maps.googleapis.com");
    }
}
