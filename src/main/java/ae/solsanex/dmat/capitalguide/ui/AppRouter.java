/*
 * Builds explicit intents that launch the indoor venue map or the outdoor GPS map, packs route
 * endpoints and mode flags as extras under fixed string keys, and starts the screen from the given
 * context. The receiving activities must read the same literal keys, and both map screens share
 * the end-point key and the route-mode key.
 */
package ae.solsanex.dmat.capitalguide.ui;

import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;

import android.content.Context;
import android.content.Intent;

public class AppRouter {

    /**
     * Start and end points are attached only when non-null, so the indoor screen finds an absent
     * extra rather than a null value. Both boolean flags are always written.
     */
    public static void openIndoorMapScreen(Context context, PointRouteObject<?> startPointObject, PointRouteObject<?> endPointObject,
                                           boolean isRouteMode, boolean isAutoBuildRoute) {
        Intent mapRouteIntent = new Intent(context, VenueIndoorMapActivity.class);
        if (startPointObject != null) {
            mapRouteIntent.putExtra("startPointObject_extra_key", startPointObject);
        }
        if (endPointObject != null) {
            mapRouteIntent.putExtra("endpointObject_extra_key", endPointObject);
        }
        mapRouteIntent.putExtra("KEY_AUTO_BUILD_ROUTE", isAutoBuildRoute);
        mapRouteIntent.putExtra("KEY_IS_ROUTE_MODE", isRouteMode);
        context.startActivity(mapRouteIntent);
    }

    /**
     * Matches the five-argument overload and adds an integer step type under KEY_STEP_TYPE. The
     * two overloads must be kept in step if the shared extras change.
     */
    public static void openIndoorMapScreen(Context context, PointRouteObject<?> startPointObject, PointRouteObject<?> endPointObject,
                                           boolean isRouteMode, boolean isAutoBuildRoute, int stepType) {
        Intent mapRouteIntent = new Intent(context, VenueIndoorMapActivity.class);
        if (startPointObject != null) {
            mapRouteIntent.putExtra("startPointObject_extra_key", startPointObject);
        }
        if (endPointObject != null) {
            mapRouteIntent.putExtra("endpointObject_extra_key", endPointObject);
        }
        mapRouteIntent.putExtra("KEY_AUTO_BUILD_ROUTE", isAutoBuildRoute);
        mapRouteIntent.putExtra("KEY_IS_ROUTE_MODE", isRouteMode);
        mapRouteIntent.putExtra("KEY_STEP_TYPE", stepType);
        context.startActivity(mapRouteIntent);
    }

    public static void openOutdoorMapScreen(Context context, PointRouteObject<?> pointRouteObject,
                                            boolean isNavigateMode, boolean isAutoNavigate, boolean isMainMode) {
        // Unlike the indoor overloads, this writes the point under the end-point key even when it
        // is null. The navigate flag reuses the indoor route-mode key, and two extra flags use
        // keys with spaces.
        Intent mapRouteIntent = new Intent(context, BaseGpsLocationActivity.class);
        mapRouteIntent.putExtra("endpointObject_extra_key", pointRouteObject);
        mapRouteIntent.putExtra("KEY_IS_ROUTE_MODE", isNavigateMode);
        mapRouteIntent.putExtra("auto navigate", isAutoNavigate);
        mapRouteIntent.putExtra("main menu mode", isMainMode);
        context.startActivity(mapRouteIntent);
    }


}
