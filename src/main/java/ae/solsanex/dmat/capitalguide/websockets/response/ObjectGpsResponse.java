package ae.solsanex.dmat.capitalguide.websockets.response;

import com.google.gson.annotations.SerializedName;

/**
 * Socket event with the GPS position of a friend or child.
 */
public class ObjectGpsResponse extends BaseResponse {

    @SerializedName("gps_location")
    private ObjectGpsLocation gpsLocation;

    public ObjectGpsLocation getGpsLocation() {
        return gpsLocation;
    }
}
