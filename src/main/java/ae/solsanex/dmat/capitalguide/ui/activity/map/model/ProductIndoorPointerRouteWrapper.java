/*
 * Wrapper for a product whose indoor pin is placed at the average position of all wall nodes of
 * the facility that holds it. The constructor loads that facility by the product's shop id. It
 * then replaces pointRouteObject.indoorPoint with the computed point on the facility's floor,
 * keeping the venue id it had before.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import com.dravenor.net.model.NodeModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

public class ProductIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<ProductObject> {

    public ProductIndoorPointerRouteWrapper(Context context, PointRouteObject<ProductObject> pointRouteObject) {
        super(context, pointRouteObject);

        // super runs first, so pointRouteObject and its instance must already be set. indoorPoint
        // must also be non-null on entry because its venueId is read. It becomes null when the
        // facility is not found or has no walls.
        FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(context, String.valueOf(pointRouteObject.instance.getShopId()));
        pointRouteObject.indoorPoint = getPinLocation(facilityObject, pointRouteObject.indoorPoint.venueId);
    }


    private static MapPoint getPinLocation(FacilityObject facilityObject, long venueId) {
        MapPoint mapPoint;
        if (facilityObject != null && facilityObject.getWalls() != null && !facilityObject.getWalls().isEmpty()) {
            float x;
            float y;
            long numberNodes = 0;
            long totalX = 0;
            long totalY = 0;

            // Averages every node across all walls using long sums. For nodes (0,0), (10,0) and
            // (10,20), both totals are 20 over 3 nodes, so x and y are about 6.67 and the int
            // casts give 6. If every wall has no nodes, 0f/0f is NaN and the cast gives 0.
            for (WallModel wallModel : facilityObject.getWalls()) {
                for (NodeModel nodeModel : wallModel.getNodeModels()) {
                    totalX += nodeModel.getX();
                    totalY += nodeModel.getY();
                    numberNodes++;
                }
            }

            x = (float) totalX / (float) numberNodes;
            y = (float) totalY / (float) numberNodes;

            mapPoint = new MapPoint((int) x, (int) y, facilityObject.getFloorLevel(), venueId);
        } else mapPoint = null;
        return mapPoint;
    }

    @Override
    public String getTitle() {
        // Reads the product name from pointRouteObject.instance, which the constructor has already
        // required to be non-null.
        return pointRouteObject.instance.getName();
    }

    @Override
    public EndPointObject buildEndPoint() {
        return null;
    }
}
