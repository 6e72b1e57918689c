/*
 * Concrete GpsEndpointLocationEventItem subtype that adds no state; only the class sets it apart
 * from sibling variants.
 */
package ae.solsanex.dmat.capitalguide.events.location;

import com.google.android.gms.maps.model.LatLng;

public class GpsCarLocationEventItem extends GpsEndpointLocationEventItem{

    public GpsCarLocationEventItem(long pk, LatLng location){
        super(pk,location);
    }
}
