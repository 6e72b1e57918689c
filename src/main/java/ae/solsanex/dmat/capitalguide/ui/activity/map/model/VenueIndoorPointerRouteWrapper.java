/*
 * Wraps a venue as a route endpoint: it loads the venue by the route object's id, uses the venue
 * name as its title and supplies no end-point marker.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

public class VenueIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<Venue> {

    public VenueIndoorPointerRouteWrapper(Context context, PointRouteObject<Venue> pointRouteObject) {
        super(context, pointRouteObject);
        this.pointRouteObject.instance = VenueDBSession.getVenueById(context, String.valueOf(pointRouteObject.id));
        // Sets fixed coordinates and level but uses the venue's own id as the indoor point's venue
        // id, so code that compares indoorPoint.venueId, such as RouteStepDetail, treats the point
        // as inside that venue.
        pointRouteObject.indoorPoint = new MapPoint(-1.0F, -1.0F, -9999L, pointRouteObject.id);
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.getName();
    }

    @Override
    public EndPointObject buildEndPoint() {
        return null;
    }
}
