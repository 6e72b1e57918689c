/*
 * Opens the indoor map in route mode through intent extras, with a shop as the start and a point
 * outdoors as the end, marked as an indoor-exit step. The test waits until the presenter has steps
 * to offer, opens the steps dialog, checks that it lists two legs and picks the second. That
 * choice must start the GPS map activity. The test then builds that activity from the started
 * intent and waits until its Google map holds at least one polyline, which shows the outdoor leg
 * was built.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.dravenor.gl.model.MapPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.syncVenue;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A trip from a shop to a point outdoors lists its legs; the outdoor leg opens and builds itself. */
@RunWith(RobolectricTestRunner.class)
public class MultiLegTripTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void outdoorLegChosenFromStepsBuildsItsRoute() throws Exception {
        syncVenue(app, 1);
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        // The start carries facility 100 as loaded from the database, together with an indoor
        // point and a GPS point, so both the indoor leg and the outdoor leg have a position to
        // use.
        PointRouteObject<FacilityObject> shop = new PointRouteObject<>();
        shop.type = PointRouteObject.EndpointType.FACILITY;
        shop.id = 100;
        shop.instance = FacilityDBSession.getFacilityWithId(app, "100");
        shop.indoorPoint = new MapPoint(150, 250, 0, 1);
        shop.gps = new LatLng(24.4539, 54.3773);
        // The end has only a GPS point and the SELECTED_POINT type, with no indoor point.
        PointRouteObject<?> outside = new PointRouteObject<>();
        outside.type = PointRouteObject.EndpointType.SELECTED_POINT;
        outside.gps = new LatLng(24.4700, 54.3900);
        // The extras use literal key strings, so they must match exactly the keys the activity
        // reads; both endpoint objects travel inside the intent.
        Intent intent = new Intent(app, VenueIndoorMapActivity.class)
                .putExtra("startPointObject_extra_key", shop)
                .putExtra("endpointObject_extra_key", outside)
                .putExtra("KEY_IS_ROUTE_MODE", true)
                .putExtra("KEY_STEP_TYPE", RouteStepDetail.TypeRouteStep.INDOOR_EXIT);
        VenueIndoorMapActivity activity = Robolectric.buildActivity(VenueIndoorMapActivity.class, intent).setup().get();
        waitFor(() -> activity.presenter.isShowAvalibleSteps());

        activity.presenter.showRouteSteps();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView steps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, steps.getAdapter().getCount()); // out of the venue, then outdoors
        // Position and id 1 select the second entry, the outdoor leg; the view from getView is
        // passed so the click listener gets a real row.
        steps.performItemClick(steps.getAdapter().getView(1, null, steps), 1, 1);
        Intent outdoor = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseGpsLocationActivity.class.getName(), outdoor.getComponent().getClassName());

        BaseGpsLocationActivity leg = Robolectric.buildActivity(BaseGpsLocationActivity.class, outdoor).setup().get();
        // A one-element array serves as a holder that the map callback lambda can write to, since
        // a local variable used in a lambda cannot be reassigned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) leg.getSupportFragmentManager().findFragmentById(R.id.friend_gps_location_map_fragment_map))
                .getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously, so the poll checks for it first; the outdoor route
        // counts as built once at least one polyline is on it.
        waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
    }
}
