package ae.solsanex.dmat.capitalguide.websockets.response;

import com.google.gson.annotations.SerializedName;

/**
 * Socket event with the indoor position of a friend or child.
 */
public class ObjectIndoorResponse extends BaseResponse {

    @SerializedName("location")
    private ObjectIndoorLocation location;

    public ObjectIndoorLocation getLocation() {
        return location;
    }
}
