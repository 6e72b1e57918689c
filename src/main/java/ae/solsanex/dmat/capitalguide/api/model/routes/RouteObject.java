package ae.solsanex.dmat.capitalguide.api.model.routes;

import java.util.List;
import java.util.Map;

/**
 * Reply of the Google Directions web service: routes, their legs and the steps of each leg. Each
 * step's polyline holds the encoded points under "points".
 */
public class RouteObject
{
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route
    {
        private List<Leg> legs;

        public List<Leg> getLegs() {
            return legs;
        }
    }

    public static class Leg
    {
        private List<Step> steps;

        public List<Step> getSteps() {
            return steps;
        }
    }

    public static class Step
    {
        private Map<String, String> polyline;

        public Map<String, String> getPolyline() {
            return polyline;
        }
    }
}
