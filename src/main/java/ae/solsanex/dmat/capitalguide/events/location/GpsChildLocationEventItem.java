/*
 * Concrete GpsEndpointLocationEventItem subtype with no added state; receivers tell it apart by
 * its class.
 */
package ae.solsanex.dmat.capitalguide.events.location;

import com.google.android.gms.maps.model.LatLng;

public class GpsChildLocationEventItem extends GpsEndpointLocationEventItem{

    public GpsChildLocationEventItem(long pk, LatLng location){
        super(pk,location);
    }

}
