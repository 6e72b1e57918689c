/*
 * Maps the JSON keys id, venue_id and indoor_coordinate to fields with getters;
 * ObjectIndoorResponse carries it under location.
 */
package ae.solsanex.dmat.capitalguide.websockets.response;

import com.google.gson.annotations.SerializedName;

/**
 * Indoor position of a friend or child (id) in a venue.
 */
public class ObjectIndoorLocation {

    @SerializedName("id")
    private long id;

    @SerializedName("venue_id")
    private long venueId;

    /**
     * Null when the key is missing from the JSON.
     */
    @SerializedName("indoor_coordinate")
    private IndoorCoordinate indoorCoordinate;

    public long getId() {
        return id;
    }

    public long getVenueId() {
        return venueId;
    }

    public IndoorCoordinate getIndoorCoordinate() {
        return indoorCoordinate;
    }
}
