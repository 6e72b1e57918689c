/*
 * Gson reads each flag as a plain int from its snake-case key. The getters hand back the raw
 * number, so callers test it against 1 themselves.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * A venue subscription and the features it turns on (1 = on, 0 = off).
 */
public class SubscriptionObject
{
    private int id;

    private String name;

    private String description;

    /**
     * A key absent from the reply leaves its flag at 0, so that feature reads as off.
     */
    @SerializedName("indoor_mapping_on")
    private int indoorMappingOn;

    /**
     * The JSON key orders the words voice_nav while the field says NavVoice; the SerializedName
     * links them.
     */
    @SerializedName("indoor_voice_nav_on")
    private int indoorNavVoiceOn;

    @SerializedName("maps_on")
    private int mapsOn;

    @SerializedName("search_on")
    private int searchOn;

    @SerializedName("outdoor_to_indoor_routing_on")
    private int outdoorToIndoorRoutingOn;

    @SerializedName("push_notification_on")
    private int pushNotificationOn;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIndoorMappingOn() {
        return indoorMappingOn;
    }

    public int getIndoorNavVoiceOn() {
        return indoorNavVoiceOn;
    }

    public int getMapsOn() {
        return mapsOn;
    }

    public int getSearchOn() {
        return searchOn;
    }

    public int getOutdoorToIndoorRoutingOn() {
        return outdoorToIndoorRoutingOn;
    }

    public int getPushNotificationOn() {
        return pushNotificationOn;
    }
}
