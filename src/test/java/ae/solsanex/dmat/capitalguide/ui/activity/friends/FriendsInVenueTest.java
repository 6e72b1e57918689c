/*
 * Checks friend features that depend on where a friend is: bob's position reaches the stub server
 * over his own socket, and alice's app receives it through sync. When bob reports that he is
 * inside venue 1, he appears in that venue's friends list, and go-to opens the indoor map with a
 * route from alice's indoor position to his. When only his GPS position is known, go-to opens the
 * outdoor map instead, the drawn route ends at bob, and his marker follows his later position
 * events. The map helpers syncVenue, awaitGlMap, renderFloor and waitFor are imported from
 * IndoorMapGlFloorTest.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.host.AppHost.runStartedSync;
import static ae.solsanex.dmat.capitalguide.host.AppHost.fix;
import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.awaitGlMap;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.renderFloor;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.syncVenue;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.map.PresenterIndoorMap;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import io.socket.client.IO;
import io.socket.client.Socket;
import stubs.server.StubServers;

/** Friends in this venue, and the go-to a friend builds his route. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInVenueTest {

    private Application app;
    private StubServers servers;
    /**
     * bob's client socket, opened by bobSends and left connected so a test can emit more events;
     * tearDown disconnects it.
     */
    private Socket bob;
    /**
     * Set only by the outdoor test, so tearDown destroys the service only when one was started.
     */
    private ServiceController<MainLocationService> locationService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // The service and socket are closed before the looper is idled and the servers stop.
        if (locationService != null) locationService.destroy();
        if (bob != null) bob.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void bobInThisVenueIsListedAndGoToRoutesToHimIndoors() throws Exception {
        // bob's app sends his indoor position in venue 1 over his socket
        bobSends("indoor_coordinates", "{\"x\":150,\"y\":250,\"z\":0,\"in_mall\":1}");
        // bobSends returns before anything is sent, so this waits until the server has stored bob
        // as inside mall 1.
        waitFor(() -> servers.store().userByEmail("bob@example.com").inMall == 1);
        syncVenue(app, 1);
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        // alice's own indoor position becomes the route's start: x 700, against bob's x 150.
        setIndoorPosition(app, 700, 300, 0);

        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class).setup().get();
        // The click only records the next screen's start; the next line builds that screen from
        // started(venue).
        venue.findViewById(R.id.venue_module_myfriends_button).performClick();
        FriendsInVenueActivity inVenue = Robolectric.buildActivity(FriendsInVenueActivity.class, started(venue)).setup().get();
        // The sync is run here so bob's position reaches the app before the list is read.
        runStartedSync(app);
        ListView rows = inVenue.findViewById(R.id.venue_online_objects_list_view);
        waitFor(() -> rows.getCount() == 1);

        rows.performItemClick(null, 0, 0);
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, started(inVenue)).setup().get();
        waitFor(() -> profile.findViewById(R.id.friend_profile_go_to_button).isShown());
        profile.findViewById(R.id.friend_profile_go_to_button).performClick();
        Intent route = started(profile);
        // Because bob is indoors, go-to leads to the indoor map rather than to the GPS screen.
        assertEquals(VenueIndoorMapActivity.class.getName(), route.getComponent().getClassName());

        VenueIndoorMapActivity map = Robolectric.buildActivity(VenueIndoorMapActivity.class, route).setup().get();
        // The GL surface is set up and the floor drawn before the test waits for the route button.
        renderFloor(awaitGlMap(map));
        waitFor(() -> map.findViewById(R.id.venue_map_route_button).isShown());
        map.findViewById(R.id.venue_map_route_button).performClick();
        // presenter is a private field, read by reflection so the test can inspect the route.
        PresenterIndoorMap presenter = ReflectionHelpers.getField(map, "presenter");
        waitFor(presenter::isRouteSetup);
        // The first step starts at alice's x of 700 and the last ends at bob's 150, 250, each
        // within 0.5.
        List<RouteStepObject> steps = presenter.getCurrentRouteStepForSelectedLevel();
        assertEquals(700, steps.get(0).getPx(), 0.5);
        assertEquals(150, steps.get(steps.size() - 1).getPx(), 0.5);
        assertEquals(250, steps.get(steps.size() - 1).getPy(), 0.5);
    }

    @Test
    public void goToBobWithOnlyAGpsPositionRoutesOutdoors() throws Exception {
        // Fine and coarse location are granted before the location service and GPS screen start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bobSends("gps_coordinates", "{\"lat\":24.4540,\"lng\":54.3770}");
        // The wait compares exactly against the same latitude literal that bob sent.
        waitFor(() -> servers.store().userByEmail("bob@example.com").gpsLat == 24.4540);
        syncVenue(app, 1);

        FriendListSearchActivity list = Robolectric.buildActivity(FriendListSearchActivity.class).setup().get();
        runStartedSync(app);
        ListView rows = list.findViewById(R.id.profile_object_list);
        waitFor(() -> rows.getCount() == 1);
        rows.performItemClick(null, 0, 0);
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, started(list)).setup().get();
        waitFor(() -> profile.findViewById(R.id.friend_profile_go_to_button).isShown());
        profile.findViewById(R.id.friend_profile_go_to_button).performClick();
        Intent route = started(profile);
        // With no indoor position for bob, go-to opens the GPS screen.
        assertEquals(BaseGpsLocationActivity.class.getName(), route.getComponent().getClassName());

        // The Firebase provider is set up before the location service is created.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The location service is created and started, then kept in the field so tearDown destroys
        // it.
        locationService = Robolectric.buildService(MainLocationService.class).create().startCommand(0, 1);
        BaseGpsLocationActivity outdoor = Robolectric.buildActivity(BaseGpsLocationActivity.class, route).setup().get();
        // A one-slot array lets the getMapAsync lambda hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) outdoor.getSupportFragmentManager().findFragmentById(R.id.friend_gps_location_map_fragment_map))
                .getMapAsync(m -> map[0] = m);
        // alice's own GPS fix, from the device
        waitFor(() -> fix(app, 24.4700, 54.3773) && map[0] != null && PreferencesManager.getLastGpsLocationDate(app) > 0);
        // The route button is the main_fab nested inside the build_route_button view.
        outdoor.findViewById(R.id.build_route_button).findViewById(R.id.main_fab).performClick();
        waitFor(() -> !map[0].getPolylines().isEmpty());
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        // The polyline's last point must be bob's sent position within 1e-4 degrees.
        assertEquals(24.4540, line.get(line.size() - 1).latitude, 1e-4);
        assertEquals(54.3770, line.get(line.size() - 1).longitude, 1e-4);

        // bob walks into venue 1 and out again, then on by GPS: his pin keeps following him
        bob.emit("indoor_coordinates", new JSONObject("{\"x\":150,\"y\":250,\"z\":0,\"in_mall\":1}"));
        // An in_mall of -1 reports him outside the venue again, before the GPS event follows.
        bob.emit("indoor_coordinates", new JSONObject("{\"x\":0,\"y\":0,\"z\":0,\"in_mall\":-1}"));
        bob.emit("gps_coordinates", new JSONObject("{\"lat\":24.4600,\"lng\":54.3800}"));
        // Only a marker at the new latitude 24.46 ends the wait; his earlier pin at 24.4540 does
        // not.
        waitFor(() -> map[0].getMarkers().stream().anyMatch(marker -> marker.getPosition().latitude == 24.46));
    }


    /**
     * Connects bob's socket to the server's /v2 namespace, emits his token once connected, and
     * emits the event only after the server answers "token". Both handlers are registered before
     * connect so neither reply is missed. The method returns before any of this completes, so
     * callers wait on the store. Each call replaces the bob field.
     */
    private void bobSends(String event, String json) throws Exception {
        String token = servers.store().issueToken(servers.store().userByEmail("bob@example.com").id);
        bob = IO.socket(servers.socketUrl() + "/v2");
        JSONObject data = new JSONObject(json);
        bob.on("token", args -> bob.emit(event, data));
        bob.on(Socket.EVENT_CONNECT, args -> bob.emit("token", token));
        bob.connect();
    }


}
