/*
 * Gives a facility a fixed indoor pin location on its venue. The constructor replaces the passed
 * facility with the stored copy when one exists. It then computes the indoor point as the centre
 * of the facility's walls, on the facility's floor level. No end-point pin is built.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import com.dravenor.net.model.NodeModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

public class FacilityIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<FacilityObject> {

    public FacilityIndoorPointerRouteWrapper(Context context, PointRouteObject<FacilityObject> pointRouteObject) {
        super(context, pointRouteObject);

        // The id comes from the passed instance, so the route object must already hold a facility.
        FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(context, String.valueOf(pointRouteObject.instance.getId()));
        if (facilityObject != null) {
            this.pointRouteObject.instance = facilityObject;
        }

        // The venue id is taken from the incoming indoor point before that point is replaced; the
        // result is null when the facility has no walls.
        pointRouteObject.indoorPoint = getPinLocation(this.pointRouteObject.instance, pointRouteObject.indoorPoint.venueId);
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.getName();
    }

    @Override
    public EndPointObject buildEndPoint() {
        // No pin object is built for facilities.
        return null;
    }

    // Pin is placed at the average position of all wall nodes of the facility
    private static MapPoint getPinLocation(FacilityObject facilityObject, long venueId) {
        MapPoint mapPoint = null;
        // A null facility, null walls or an empty wall list yield a null location.
        if (null != facilityObject && null != facilityObject.getWalls() && !facilityObject.getWalls().isEmpty()) {
            long sumX = 0L;
            long sumY = 0L;
            long count = 0L;

            for (WallModel wallModel : facilityObject.getWalls()) {
                for (NodeModel node : wallModel.getNodeModels()) {
                    sumX += node.getX();
                    sumY += node.getY();
                    count++;
                }
            }

            // Example: nodes (0,0), (10,0) and (10,20) sum to 20 and 20 over a count of 3, giving
            // averages of 6.67 and 6.67.
            float avgX = (float) sumX / count;
            float avgY = (float) sumY / count;

            // The cast truncates, so averages of 6.67 place the pin at (6,6) on the facility's
            // floor level.
            mapPoint = new MapPoint((int) avgX, (int) avgY, facilityObject.getFloorLevel(), venueId);
        }
        return mapPoint;
    }
}
