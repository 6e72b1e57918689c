/*
 * Declares the presenter contract for one floor of the OpenGL indoor map: attaching and detaching
 * an OpenGLIndoorMapFragment, preparing a floor with a collection of facilities, handling a tapped
 * map item's Metadata, and building or rebuilding routes to products, spaces, facilities, end
 * points, exits or a car.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl;

import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.IndoorPointerRouteWrapper;

import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.view.drawmodel.Metadata;

import java.util.Collection;

public interface IFloorPresenter {
    void setView(OpenGLIndoorMapFragment view);

    void unbindView();

    void buildDataToShow(FloorObject floorObject, Collection<FacilityObject> restroomFacilities);

    void processMapItemClick(Metadata metadata);

    void buildRouteFromExit(MapPoint mapPoint);

    /**
     * The buildGpsRoute methods take only a destination, unlike the buildRouteTo overloads below,
     * which also take an explicit start MapPoint.
     */
    void buildGpsRouteToProduct(ProductObject product);

    void buildGpsRouteToSpace(SpacesObject space);

    void buildGpsRouteToFacility(FacilityObject facilityObject);

    void buildRouteToProduct(MapPoint startPoint, ProductObject product);

    void buildRouteToSpace(MapPoint startPoint, SpacesObject space);

    void buildRouteToFacility(MapPoint startPoint, FacilityObject facilityObject);

    void buildRouteToEndPoint(MapPoint startPoint, MapPoint endPointLocation);

    void buildRouteToExitOrCar(PointRouteObject pointToRoute);

    void buildRouteToExit(MapPoint startPoint);

    void rebuildRoute(IndoorPointerRouteWrapper wrapperObject);
}
