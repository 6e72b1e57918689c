/*
 * Checks the children screens against stub servers, with each child's position sent as a tracker
 * sends it. A socket.io client connects to the stub socket server, sends the child's code as its
 * token and emits coordinates. It repeats this until the app's child table shows them. Every test
 * first runs syncAndListen: a full MainSyncService sync, venue 1 selected and MainLocationService
 * started. The tests cover which children a venue lists, the child's pin on the indoor map and its
 * move, and the indoor and outdoor routes to her. The sockets and the location service sit in
 * fields so that tearDown can close them.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.host.AppHost.fix;
import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.awaitGlMap;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.findHit;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.renderFloor;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.syncVenue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.view.MapGLView;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.map.PresenterIndoorMap;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import stubs.server.Store;
import stubs.server.StubServers;

/** Where the user's children are (in a venue, on the indoor map) and the way to them. */
@RunWith(RobolectricTestRunner.class)
public class ChildPlacesTest {

    private Application app;
    private StubServers servers;
    private Store.User alice;
    /**
     * set by syncAndListen and destroyed in tearDown when a test started it
     */
    private ServiceController<MainLocationService> locationService;
    /**
     * every tracker socket a test opened; tearDown disconnects them all
     */
    private final List<Socket> trackers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // every test starts MainLocationService through syncAndListen, so the Firebase init
        // provider is set up for all of them here
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // queued main-thread work runs before the sockets and the service are closed
        shadowOf(Looper.getMainLooper()).idle();
        for (Socket socket : trackers) socket.disconnect();
        if (locationService != null) locationService.destroy();
        AppHost.stopServers(servers);
    }

    @Test
    public void childrenInVenueListsOnlyThoseWithARecentPositionThereAndOpenTheChild() throws Exception {
        // only Sam gets a position below; Tom has none, so the venue must list Sam alone
        Store.Child sam = child("Sam");
        child("Tom");
        syncAndListen();
        sendIndoor(sam, 220, 140, 0);

        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class,
                new Intent(app, VenueActivity.class).putExtra(VenueActivity.NOT_RELOAD_FLOORS, "1")).setup().get();
        venue.findViewById(R.id.venue_module_mychild_button).performClick();
        ChildrenInVenueActivity inVenue = Robolectric.buildActivity(ChildrenInVenueActivity.class,
                started(venue)).setup().get();
        ListView rows = inVenue.findViewById(R.id.venue_online_objects_list_view);
        // sync, socket and list refresh all have to finish, hence the longer 15000 wait
        waitFor(15000, () -> rows.getCount() == 1);
        assertEquals("Sam", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.item_list_title_text)).getText().toString());

        rows.performItemClick(null, 0, 0);
        Intent open = started(inVenue);
        assertEquals(ChildViewActivity.class.getName(), open.getComponent().getClassName());
        // the child id travels as a string, unlike the car screens' int id
        assertEquals(String.valueOf(sam.id), open.getStringExtra(ChildViewActivity.CHILD_ID_EXTRA_KEY));
        assertFalse(open.getBooleanExtra(ChildViewActivity.MAIN_MENU_MODE_EXTRA_KEY, true));
    }

    @Test
    public void aChildsIndoorPositionIsHerPinOnTheVenueMapAndMovesWithTheNextOne() throws Exception {
        Store.Child sam = child("Sam");
        // the venue's floors are synced so the indoor map can draw them
        syncVenue(app, 1);
        syncAndListen();
        sendIndoor(sam, 220, 140, 0);

        ChildViewActivity childView = Robolectric.buildActivity(ChildViewActivity.class, new Intent(app, ChildViewActivity.class)
                .putExtra(ChildViewActivity.CHILD_ID_EXTRA_KEY, String.valueOf(sam.id))
                .putExtra(ChildViewActivity.MAIN_MENU_MODE_EXTRA_KEY, false)).setup().get();
        View goTo = childView.findViewById(R.id.child_view_location_button);
        // the go-to button is hidden until the child's position is loaded
        waitFor(15000, () -> goTo.getVisibility() == View.VISIBLE);
        goTo.performClick();
        VenueIndoorMapActivity map = Robolectric.buildActivity(VenueIndoorMapActivity.class, started(childView)).setup().get();
        MapGLView gl = awaitGlMap(map);
        // findHit looks on the rendered floor for a screen point whose object is an endpoint, and
        // that point is checked as the child's pin
        float[] before = findHit(renderFloor(gl), gl, Metadata.MetadataType.ENDPOINT);
        assertPinAt(gl, before, 220, 140);

        // a new position; the floor is rendered again so the pin is redrawn there
        sendIndoor(sam, 400, 150, 0);
        float[] after = findHit(renderFloor(gl), gl, Metadata.MetadataType.ENDPOINT);
        assertPinAt(gl, after, 400, 150);
        // the pin's screen point must move as well, not only its stored offsets
        assertTrue(after[0] != before[0] || after[1] != before[1]);
    }

    @Test
    public void goToAChildIndoorsSyncsHerVenueAndRoutesFromMyPositionToHer() throws Exception {
        Store.Child sam = child("Sam");
        syncAndListen();
        sendIndoor(sam, 220, 140, 0);
        // the user's own fix at (700, 300) on floor 0, the start of the route
        setIndoorPosition(app, 700, 300, 0);

        ChildViewActivity childView = openChild(sam);
        // the child's venue has not been synced here, so opening her first starts SyncDataActivity
        // for a result
        ShadowActivity.IntentForResult sync = shadowOf(childView).getNextStartedActivityForResult();
        assertEquals(SyncDataActivity.class.getName(), sync.intent.getComponent().getClassName());
        SyncDataActivity syncScreen = Robolectric.buildActivity(SyncDataActivity.class, sync.intent).setup().get();
        waitFor(15000, syncScreen::isFinishing);
        // the sync screen's result is handed back by hand, after which the child screen goes on to
        // the indoor map
        shadowOf(childView).receiveResult(sync.intent, shadowOf(syncScreen).getResultCode(), shadowOf(syncScreen).getResultIntent());
        Intent indoor = started(childView);
        assertEquals(VenueIndoorMapActivity.class.getName(), indoor.getComponent().getClassName());
        VenueIndoorMapActivity map = Robolectric.buildActivity(VenueIndoorMapActivity.class, indoor).setup().get();
        renderFloor(awaitGlMap(map));
        PresenterIndoorMap presenter = ReflectionHelpers.getField(map, "presenter");
        waitFor(15000, presenter::isRouteSetup);
        List<RouteStepObject> steps = presenter.getCurrentRouteStepForSelectedLevel();
        // the route runs from the user's x 700 to the child's (220, 140)
        assertEquals(700, steps.get(0).getPx(), 0.5);
        assertEquals(220, steps.get(steps.size() - 1).getPx(), 0.5);
        assertEquals(140, steps.get(steps.size() - 1).getPy(), 0.5);
    }

    @Test
    public void goToAChildWithOnlyGpsBuildsTheOutdoorRouteToHer() throws Exception {
        // granted only in this test, since only the outdoor route needs a device fix
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.Child sam = child("Sam");
        syncAndListen();
        // GPS only, with no indoor position sent
        sendGps(sam, 24.4620, 54.3950);

        ChildViewActivity childView = openChild(sam);
        Intent outdoor = started(childView);
        assertEquals(BaseGpsLocationActivity.class.getName(), outdoor.getComponent().getClassName());
        BaseGpsLocationActivity gps = Robolectric.buildActivity(BaseGpsLocationActivity.class, outdoor).setup().get();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) gps.getSupportFragmentManager().findFragmentById(R.id.friend_gps_location_map_fragment_map))
                .getMapAsync(m -> googleMap[0] = m);
        // The device's fix reaches the screen through the location service; then the route button.
        waitFor(15000, () -> fix(app, 24.4700, 54.3773) && PreferencesManager.getLastLatitude(app) == 24.47f);
        gps.findViewById(R.id.main_fab).performClick();
        // the route shows as the first polyline on the map
        waitFor(15000, () -> googleMap[0] != null && !googleMap[0].getPolylines().isEmpty());
        List<LatLng> line = googleMap[0].getPolylines().get(0).getPoints();
        assertEquals(24.4620, line.get(line.size() - 1).latitude, 1e-4);
        // the route ends at the child's GPS fix
        assertEquals(54.3950, line.get(line.size() - 1).longitude, 1e-4);
    }

    // --- helpers ---

    /** The child's screen as "My children" opens it, once her go-to button shows; then the go-to. */
    private ChildViewActivity openChild(Store.Child child) throws Exception {
        // opened with main menu mode on, as in "My children"
        ChildViewActivity childView = Robolectric.buildActivity(ChildViewActivity.class, new Intent(app, ChildViewActivity.class)
                .putExtra(ChildViewActivity.CHILD_ID_EXTRA_KEY, String.valueOf(child.id))
                .putExtra(ChildViewActivity.MAIN_MENU_MODE_EXTRA_KEY, true)).setup().get();
        View goTo = childView.findViewById(R.id.child_view_location_button);
        waitFor(15000, () -> goTo.getVisibility() == View.VISIBLE);
        goTo.performClick();
        return childView;
    }

    /** The pin under the screen point is the child's, at the given floor position. */
    private static void assertPinAt(MapGLView gl, float[] hit, int x, int y) {
        // touching the hit point returns the drawn object, whose tag is the pin's EndPointObject
        EndPointObject pin = (EndPointObject) gl.getGLRenderer().onTouch(hit[0], hit[1]).getTag();
        // the child pin drawable tells her pin from other endpoints
        assertEquals(R.drawable.pin_child, pin.getMapPointPinRes());
        // the pin's offsets are the floor coordinates sent, each within 0.5
        assertEquals(x, pin.getMapPoint().xOffset, 0.5);
        assertEquals(y, pin.getMapPoint().yOffset, 0.5);
    }

    private Store.Child child(String name) {
        // a new child owned by alice; its code is what her tracker later sends as its token
        Store.Child child = servers.store().newChild(alice.id);
        child.name = name;
        return child;
    }

    /** Syncs everything (venues, profile with the children), selects venue 1 and starts the socket. */
    private void syncAndListen() throws Exception {
        // COMMAND_SYNC_ALL syncs the venues and the profile with the children in one run
        Robolectric.buildService(MainSyncService.class, new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL)).create().startCommand(0, 1);
        // the sync is over once the stored sync state is back to NONE
        waitFor(15000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
        // venue 1 is selected after the sync; the tracker messages give in_mall 1
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        MainLocationService.startLocationService(app);
        // startLocationService only queues the start in Robolectric, so the queued intent is taken
        // and the service run by hand
        locationService = Robolectric.buildService(MainLocationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The child's tracker sends its indoor position in venue 1 (again while waiting) until the app has it. */
    private void sendIndoor(Store.Child child, int x, int y, int z) throws Exception {
        // a new socket on every call, kept in trackers
        Socket tracker = tracker(child);
        waitFor(15000, () -> {
            // the JSON is built by concatenation: x 220, y 140, z 0 gives
            // {"x":220,"y":140,"z":0,"in_mall":1}
            emit(tracker, "indoor_coordinates", "{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z + ",\"in_mall\":1}");
            ChildEntity row = ChildDBSession.getChildById(app, String.valueOf(child.id));
            // the row holds x and y as strings, so they are compared through String.valueOf
            return row != null && String.valueOf(x).equals(row.getX()) && String.valueOf(y).equals(row.getY());
        });
    }

    /** The child's tracker sends its GPS fix until the app has it. */
    private void sendGps(Store.Child child, double lat, double lng) throws Exception {
        Socket tracker = tracker(child);
        waitFor(15000, () -> {
            emit(tracker, "gps_coordinates", "{\"lat\":" + lat + ",\"lng\":" + lng + "}");
            ChildEntity row = ChildDBSession.getChildById(app, String.valueOf(child.id));
            // the latitude is stored as a string, so it is parsed and compared exactly with the
            // value sent
            return row != null && row.getGps_latitude() != null && Double.parseDouble(row.getGps_latitude()) == lat;
        });
    }


    private Socket tracker(Store.Child child) throws Exception {
        // the /v2 path on the stub socket server
        Socket socket = IO.socket(servers.socketUrl() + "/v2");
        // the child's code is sent as the token on each connect, before her coordinates count
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("token", child.code));
        socket.connect();
        // kept so tearDown can disconnect it
        trackers.add(socket);
        return socket;
    }

    private static void emit(Socket socket, String event, String json) {
        try {
            socket.emit(event, new JSONObject(json));
        } catch (Exception e) {
            // turns a failure to build or send the JSON into an AssertionError, so the lambdas
            // that call emit need no throws clause
            throw new AssertionError(e);
        }
    }
}
