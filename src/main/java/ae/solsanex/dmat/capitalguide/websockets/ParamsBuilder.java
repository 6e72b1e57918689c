/*
 * Maps EmitEvent values to socket event names and builds the JSON payloads sent for indoor and GPS
 * positions. VERSION_2 holds "v2", so every VERSION_2.equals("v2") test is true and the v2 event
 * names and lat/lng keys are produced. The v1 names and the gps_latitude/gps_longitude keys would
 * be picked only if that constant changed. Payload keys are read from the public static strings,
 * so reassigning one changes what later calls put into the JSON. Both builders return null instead
 * of throwing when JSONObject rejects a value.
 */
package ae.solsanex.dmat.capitalguide.websockets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the parameter helper for web sockets
 */
public class ParamsBuilder {
    /**
     * This one constant decides between v1 and v2 for both the event names and the GPS keys.
     */
    private static final String VERSION_2 = "v2";
    private static final String EVENT_TOKEN = "token";
    private static final String SOCKET_EVENT_COORDINATES = "coordinates";
    private static final String SOCKET_EVENT_GPS_COORDINATES = "gps_coordinates";
    private static final String SOCKET_EVENT_INDOOR_COORDINATES = "indoor_coordinates";
    private static final String SOCKET_EVENT_CHILD_DELETE = "child_delete";
    private static final String SOCKET_EVENT_CHILD_GPS_V1 = "child_gps_locations";
    private static final String SOCKET_EVENT_CHILD_GPS_V2 = "child_gps_location";
    private static final String SOCKET_EVENT_CHILD_INDOOR_V1 = "child_locations";
    private static final String SOCKET_EVENT_CHILD_INDOOR_V2 = "child_indoor_location";
    private static final String SOCKET_EVENT_FRIEND_GPS_V1 = "friend_gps_locations";
    private static final String SOCKET_EVENT_FRIEND_GPS_V2 = "friend_gps_location";
    private static final String SOCKET_EVENT_FRIEND_INDOOR_V1 = "friend_locations";
    private static final String SOCKET_EVENT_FRIEND_INDOOR_V2 = "friend_indoor_location";


    /**
     * GPS params
     */
    public static String GPS_LAT_V1 = "gps_latitude";
    public static String GPS_LNG_V1 = "gps_longitude";
    public static String GPS_LAT_V2 = "lat";
    public static String GPS_LNG_V2 = "lng";

    /**
     * Indoor params
     */
    public static String INDOOR_X = "x";
    public static String INDOOR_Y = "y";
    public static String INDOOR_Z = "z";
    public static String INDOOR_IN_MALL = "in_mall";


    enum EmitEvent {
        EmitEventToken,
        EmitEventSendIndoor,
        EmitEventSendGps,
        EmitEventDeleteChild,
        EmitEventListenChildIndoor,
        EmitEventListenChildGps,
        EmitEventListenFriendIndoor,
        EmitEventListenFriendGps
    }

    /**
     * Every one of the eight EmitEvent constants has a case, so the empty initial value is never
     * returned for a real constant. A null argument throws in the switch.
     */
    public static String eventName(EmitEvent eventEnum) {
        String eventName = "";
        switch (eventEnum) {
            case EmitEventToken:
                eventName = EVENT_TOKEN;
                break;
            case EmitEventSendIndoor:
                // In v1 both send events share the single coordinates name; in v2 they split into
                // separate indoor and gps names.
                eventName = VERSION_2.equals("v2") ? SOCKET_EVENT_INDOOR_COORDINATES : SOCKET_EVENT_COORDINATES;
                break;
            case EmitEventSendGps:
                eventName = VERSION_2.equals("v2") ? SOCKET_EVENT_GPS_COORDINATES : SOCKET_EVENT_COORDINATES;
                break;
            case EmitEventDeleteChild:
                eventName = SOCKET_EVENT_CHILD_DELETE;
                break;
            case EmitEventListenChildIndoor:
                eventName = VERSION_2.equals("v2") ? SOCKET_EVENT_CHILD_INDOOR_V2 : SOCKET_EVENT_CHILD_INDOOR_V1;
                break;
            case EmitEventListenChildGps:
                eventName = VERSION_2.equals("v2") ? SOCKET_EVENT_CHILD_GPS_V2 : SOCKET_EVENT_CHILD_GPS_V1;
                break;
            case EmitEventListenFriendIndoor:
                eventName = VERSION_2.equals("v2") ? SOCKET_EVENT_FRIEND_INDOOR_V2 : SOCKET_EVENT_FRIEND_INDOOR_V1;
                break;
            case EmitEventListenFriendGps:
                eventName = VERSION_2.equals("v2") ? SOCKET_EVENT_FRIEND_GPS_V2 : SOCKET_EVENT_FRIEND_GPS_V1;
                break;
        }
        return eventName;
    }

    //build Indoor data
    public static JSONObject prepareSendIndoorObject(long x, long y, long z, long inMall) {
        // The four values are stored as JSON numbers under x, y, z and in_mall. Callers must
        // handle a null result if put fails.
        JSONObject json = new JSONObject();
        try {
            json.put(INDOOR_X, x);
            json.put(INDOOR_Y, y);
            json.put(INDOOR_Z, z);
            json.put(INDOOR_IN_MALL, inMall);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject prepareSendGpsObject(double lat, double lng) {
        JSONObject json = new JSONObject();
        try {
            // The keys follow the same version switch as the event names, so a v2 payload looks
            // like {"lat":1.5,"lng":2.5}.
            json.put(VERSION_2.equals("v2") ? GPS_LAT_V2 : GPS_LAT_V1, lat);
            json.put(VERSION_2.equals("v2") ? GPS_LNG_V2 : GPS_LNG_V1, lng);
            return json;
        } catch (JSONException e) {
            // JSONObject.put rejects NaN and infinite doubles with JSONException, so such a
            // coordinate returns null rather than a partly filled object.
            e.printStackTrace();
            return null;
        }
    }
}
