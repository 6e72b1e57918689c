/*
 * Drives the route planner through the screens it starts for a result, because Robolectric does
 * not deliver results by itself. launchNext builds each screen from the intent that was started,
 * and returnResult hands its result back to the screen that started it, in the same order the
 * screens were launched. The first test sets the start to the current location and the end to a
 * point picked on the indoor map of the first listed venue. The go button must appear only once
 * both are set, and pressing it must open the indoor map with route auto-build on. The second test
 * picks an end on the street map with location permissions denied.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.NavigatePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.GpsSelectActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.VenueSelectActivity;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route planner picks a start and an end; both indoors in one venue open the indoor route. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesManager.setLastGpsLocation(app, 24.4539f, 54.3773f);
        // The indoor position (700, 300) on floor 0 is stored for every test, so a "current
        // location" start has an indoor point.
        setIndoorPosition(app, 700, 300, 0);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void myPositionToPointPickedOnIndoorMapOpensIndoorRoute() throws Exception {
        syncVenue(app, 1);
        NavigateActivity planner = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        View go = planner.findViewById(R.id.navigate_on_selected_route_button);
        // The go button stays hidden until both ends exist.
        assertEquals(View.GONE, go.getVisibility()); // no end yet

        // Start: "current location" in the endpoint picker.
        planner.findViewById(R.id.navigate_from_button).performClick();
        NavigateSearchActivity search = launchNext(planner, NavigateSearchActivity.class);
        search.findViewById(R.id.navigate_search_current_location).performClick();
        returnResult(planner, search);

        // End: a point picked on the indoor map of a venue chosen in the venue list.
        planner.findViewById(R.id.navigate_to_button).performClick();
        search = launchNext(planner, NavigateSearchActivity.class);
        search.findViewById(R.id.navigate_search_indoor_map).performClick();
        VenueSelectActivity venues = launchNext(search, VenueSelectActivity.class);
        ListView list = venues.findViewById(R.id.search_object_result_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The adapter's own item id is passed, so the click listener receives the same id a real
        // tap would give.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // Results go back innermost first: the venue list to the search screen, then the search
        // screen to the planner.
        returnResult(search, venues);
        returnResult(planner, search);
        // The planner starts the indoor picker only after it has handled the search result, so the
        // test polls for that start.
        waitFor(() -> shadowOf(planner).peekNextStartedActivityForResult() != null);
        VenueIndoorMapActivity picker = launchNext(planner, VenueIndoorMapActivity.class);
        renderFloor(awaitGlMap(picker));
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        // Choosing select on the picker must finish it with result code 1006, which the planner
        // then receives.
        assertEquals(1006, shadowOf(picker).getResultCode());
        returnResult(planner, picker);
        assertEquals(View.VISIBLE, go.getVisibility());

        // getNextStartedActivity removes one intent per call, so this empty loop clears every
        // start recorded so far; the next intent read is then the one the go button starts.
        while (shadowOf(planner).getNextStartedActivity() != null) { } // the pickers started so far
        go.performClick();
        waitFor(() -> shadowOf(planner).peekNextStartedActivity() != null);
        Intent route = shadowOf(planner).getNextStartedActivity();
        assertEquals(VenueIndoorMapActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(route.getBooleanExtra("KEY_AUTO_BUILD_ROUTE", false));
        VenueIndoorMapActivity map = Robolectric.buildActivity(VenueIndoorMapActivity.class, route).setup().get();
        renderFloor(awaitGlMap(map));
        waitFor(() -> map.findViewById(R.id.venue_map_menu_route_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEndPickedOnTheStreetMapWithoutLocationPermission() throws Exception {
        NavigateActivity planner = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        planner.findViewById(R.id.navigate_to_button).performClick();
        NavigateSearchActivity search = launchNext(planner, NavigateSearchActivity.class);
        search.findViewById(R.id.navigate_search_gps_map).performClick();
        returnResult(planner, search);
        // Permissions are denied only after the planner and search screens have run, so only the
        // picker is built without them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GpsSelectActivity picker = launchNext(planner, GpsSelectActivity.class);

        // the user pans the map to the point, then selects it
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.gps_select_map_fragment))
                .getMapAsync(map -> map.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(new LatLng(24.46, 54.38)).build())));
        // Idling the main looper runs the map callback and the camera move before the selection
        // reads the map's target.
        shadowOf(Looper.getMainLooper()).idle();
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        assertEquals(NavigatePresenter.RESULT_CODE_SELECTED_GPS_LOCATION, shadowOf(picker).getResultCode());
        // The returned latitude must equal the camera target's 24.46 within 1e-9.
        assertEquals(24.46, shadowOf(picker).getResultIntent().getDoubleExtra(NavigatePresenter.SELECTED_LATITUDE_EXTRA, 0), 1e-9);
    }

    /**
     * Polls for a pending start-for-result, checks that it targets the expected class and builds
     * that screen from the same intent. Peeking leaves the entry in place for returnResult to take
     * later.
     */
    private static <T extends Activity> T launchNext(Activity from, Class<T> cls) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        // It waits until the finished screen is finishing and then takes the caller's oldest
        // pending start, so launches and returns have to pair up in order. The idle afterwards
        // runs whatever the caller posted while handling the result.
        waitFor(finished::isFinishing);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
