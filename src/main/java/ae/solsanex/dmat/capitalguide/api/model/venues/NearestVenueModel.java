/*
 * Maps one nearest-venue entry: the JSON "id" key lands in mall_id, and distance is kept as the
 * string sent rather than a number, with plain getters and setters for both.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues;

import com.google.gson.annotations.SerializedName;

public class NearestVenueModel
{
    @SerializedName("id")
    private int mall_id;
    @SerializedName("distance")
    private String distance;

    public int getMall_id() {
        return mall_id;
    }

    public void setMall_id(int mall_id) {
        this.mall_id = mall_id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
