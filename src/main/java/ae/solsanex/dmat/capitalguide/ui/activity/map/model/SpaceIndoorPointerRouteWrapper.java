/*
 * Wraps a space as a route endpoint. It replaces the route object's indoor point with the space's
 * pin position, in the same venue and on the space's level, and uses the space name as its title.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

public class SpaceIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<SpacesObject>{

    public SpaceIndoorPointerRouteWrapper(Context context, PointRouteObject<SpacesObject> pointRouteObject) {
        super(context, pointRouteObject);
        final SpacesObject instance = pointRouteObject.instance;
        if (pointRouteObject.instance != null) {
            this.pointRouteObject.instance = instance;
        }
        // Writes to the caller's own route object, and sets indoorPoint to null when the space has
        // no usable pin position.
        pointRouteObject.indoorPoint = getPinLocation(this.pointRouteObject.instance, pointRouteObject.indoorPoint.venueId, instance.getLevel());
    }

    /**
     * Returns null when there is no space or either coordinate is exactly 0. Otherwise px and py
     * are truncated to ints, so 120.7 becomes 120.
     */
    static private MapPoint getPinLocation(SpacesObject starPoint, long venueId, long level) {
        if (starPoint == null
                || starPoint.getPx() == 0 || starPoint.getPy() == 0) return null;
        return new MapPoint((int) starPoint.getPx(), (int) starPoint.getPy(), level, venueId);
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.getName();
    }

    /**
     * Returns null, so this wrapper supplies no end-point marker.
     */
    @Override
    public EndPointObject buildEndPoint() {
        return null;
    }
}
