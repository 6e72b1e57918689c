package ae.solsanex.dmat.capitalguide.api.model.venues.navigation;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;

import java.util.List;

/**
 * Reply of the indoor route requests: the route points in order, or status "errors" with the
 * route error codes.
 */
public class RoutesResponse extends BaseResponse
{
    private List<RouteStepObject> points;

    public List<RouteStepObject> getPoints() {
        return points;
    }

    public void setPoints(List<RouteStepObject> points) {
        this.points = points;
    }
}
