package ae.solsanex.dmat.capitalguide.websockets.response;

import com.google.gson.annotations.SerializedName;

/**
 * GPS position of a friend or child (object id).
 */
public class ObjectGpsLocation {

    @SerializedName("object_id")
    private long objectId;

    @SerializedName("gps_coordinate")
    private GpsCoordinate gpsCoordinate;

    public long getObjectId() {
        return objectId;
    }

    public GpsCoordinate getGpsCoordinate() {
        return gpsCoordinate;
    }
}
