/*
 * Abstract base pairing a long id with a LatLng. The id is fixed at construction, while
 * setLocation can replace the location, so one instance can be updated in place.
 */
package ae.solsanex.dmat.capitalguide.events.location;

import com.google.android.gms.maps.model.LatLng;

public abstract class GpsEndpointLocationEventItem{


    private long pk;
    private LatLng location;

    public GpsEndpointLocationEventItem(long pk, LatLng location){
        this.pk = pk;
        this.location = location;
    }

    public long getPk() {
        return pk;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
