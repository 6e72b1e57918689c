/*
 * Drives the outdoor GPS route screen from alice's position to facility 100 of venue 1, with no
 * screen before it, since the Intent itself carries both endpoints and the route-mode flags. Once
 * the Google map has drawn the route, device fixes fed through fix() first move alice off the
 * route, which must raise the off-route alert, and then into the venue, which must raise the
 * arrival alert. Accepting that alert starts the indoor map and selects venue 1. alertSaying and
 * shows find a showing alert by its exact text anywhere in its view tree.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenor.gl.model.MapPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.fix;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.syncVenue;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The outdoor route from Google directions, GPS fixes along it, and the hand-off indoors. */
@RunWith(RobolectricTestRunner.class)
public class OutdoorRouteTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        // Permissions and a last known GPS position are set before any screen or service starts;
        // the stored position equals the route's start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesManager.setLastGpsLocation(app, 24.4700f, 54.3773f);
    }

    @After
    public void tearDown() {
        // tearDown stops the servers and does nothing else.
        servers.stop();
    }

    @Test
    public void routeToShopFollowsGpsFixesAndHandsOffIndoors() throws Exception {
        syncVenue(app, 1);

        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The service runs for the whole test and is destroyed at its end.
        ServiceController<MainLocationService> locationService = Robolectric.buildService(MainLocationService.class).create().startCommand(0, 1);
        PointRouteObject<Location> from = new PointRouteObject<>();
        // The start is a CURRENT_POINT at alice's stored position.
        from.type = PointRouteObject.EndpointType.CURRENT_POINT;
        from.gps = new LatLng(24.4700, 54.3773);
        PointRouteObject<FacilityObject> to = new PointRouteObject<>();
        to.type = PointRouteObject.EndpointType.FACILITY;
        // The facility is read from the synced database, so syncVenue must run first; its id,
        // indoor point and GPS position are then set by hand.
        to.instance = FacilityDBSession.getFacilityWithId(app, "100");
        to.id = 100;
        to.indoorPoint = new MapPoint(150, 250, 0, 1);
        to.gps = new LatLng(24.4539, 54.3773);
        // Extra keys are matched exactly, so "auto navigate" keeps its space.
        Intent intent = new Intent(app, BaseGpsLocationActivity.class)
                .putExtra("auto navigate", true)
                .putExtra("startPointObject_extra_key", from)
                .putExtra("endpointObject_extra_key", to)
                .putExtra("KEY_IS_ROUTE_MODE", true);
        BaseGpsLocationActivity activity = Robolectric.buildActivity(BaseGpsLocationActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.friend_gps_location_map_fragment_map))
                .getMapAsync(m -> map[0] = m);
        // A drawn polyline means the directions route has arrived and is on the map.
        waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());

        // A fix far east of the route: the off-route prompt.
        waitFor(() -> fix(app, 24.4620, 54.3950) && alertSaying(app.getString(R.string.left_route_text)) != null);
        // The prompt came from a fix at longitude 54.3950, about 0.018 degrees east of the route's
        // 54.3773; dismissing it means it no longer counts as showing.
        alertSaying(app.getString(R.string.left_route_text)).dismiss();

        // A fix inside the venue's outline: arrived, and "yes" opens the venue's indoor map.
        waitFor(() -> fix(app, 24.4539, 54.3773) && alertSaying(app.getString(R.string.route_end_start_indoor)) != null);
        // The arrival fix equals the GPS position set on to, and the positive button accepts going
        // indoors.
        alertSaying(app.getString(R.string.route_end_start_indoor)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity is used in the wait because it leaves the Intent in place;
        // getNextStartedActivity then removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent indoor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenueIndoorMapActivity.class.getName(), indoor.getComponent().getClassName());
        // Accepting the arrival must also store venue 1 as the selected venue.
        assertEquals("1", PreferencesManager.getCurrentSelectedVenueId(app));
        locationService.destroy();
    }


    /**
     * Returns the first shown AlertDialog that is still showing and holds a TextView whose text
     * equals the given text, or null, so the result can also serve as a wait condition.
     */
    private static AlertDialog alertSaying(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first over the view tree; the match is on the whole text, not on a substring.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
