/*
 * Drives IndoorAtlas positioning end to end on the host. The test edits the servers' first mall so
 * its floors use IndoorAtlas plans, registers the plan fp-10 with known corners, syncs, and hands
 * a venue beacon to the app's beacon manager until the IndoorAtlas provider starts. Region and
 * location fixes are then fed into IALocationManager. A region left before its plan was fetched
 * must yield an IndoorAtlasLocationEvent with no position. Three fixes inside the entered region
 * must produce an averaged IndoorLocationChangedEvent on Otto, an
 * IndoorAverageLocationChangedEvent on RxBus, and coordinates that the socket server stores on the
 * signed-in user.
 */
package ae.solsanex.dmat.capitalguide.navigation;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IARegion;
import com.indooratlas.android.sdk.resources.IAFloorPlan;
import com.indooratlas.android.sdk.resources.IALatLng;
import com.indooratlas.android.sdk.resources.IAResourceManager;
import com.squareup.otto.Subscribe;

import org.altbeacon.beacon.Beacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.IndoorAverageLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.indooratlas.IndoorAtlasLocationEvent;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.navigation.beacons.SNSBeaconManager;
import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import rx.Subscription;
import stubs.server.StubServers;
import stubs.server.Store;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a venue whose floors are positioned by IndoorAtlas, a beacon of the venue starts the
 * IndoorAtlas provider; the SDK's region and locations become averaged map positions (Otto and
 * RxBus events) that are sent over the socket as indoor_coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorAtlasPositioningTest {

    /**
     * Corner latitude and longitude and extent in degrees of plan fp-10; with its 1000 × 600 pixel
     * size, a fix at latitude TOP - y/600·HEIGHT and longitude LEFT + x/1000·WIDTH lies at pixel
     * (x, y).
     */
    private static final double TOP = 24.4545, LEFT = 54.3765, HEIGHT = 0.0012, WIDTH = 0.0016;

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> locationService;
    /**
     * Otto events of both subscribed types, in arrival order.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Adds a gyroscope to the host SensorManager, so a lookup of that sensor type finds one.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    }

    @After
    public void tearDown() {
        if (locationService != null) locationService.destroy();
        AppHost.stopServers(servers);
    }

    @Subscribe
    public void on(IndoorLocationChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(IndoorAtlasLocationEvent event) {
        events.add(event);
    }

    @Test
    public void atlasPositionsAreAveragedAndSent() throws Exception {
        // the venue's floors are positioned by IndoorAtlas
        JsonObject mall = servers.store().malls().get(0).getAsJsonObject();
        // The store's first mall is edited before sync, so the synced venue carries IndoorAtlas
        // credentials.
        mall.addProperty("indooratlas_api_key", "a1b2c3d4-1111-4222-8333-123456789abc");
        mall.addProperty("indooratlas_secret", "secret");
        for (JsonElement floor : mall.getAsJsonArray("floors")) {
            // Each floor is typed indooratlas and given the plan id fp-<floor id>; for example,
            // floor 10 gets fp-10, the plan registered below.
            floor.getAsJsonObject().addProperty("type", "indooratlas");
            floor.getAsJsonObject().addProperty("indooratlas_floorplan_id", "fp-" + floor.getAsJsonObject().get("id").getAsString());
        }
        // Top-left, top-right and bottom-left corners plus a pixel width of 1000 and a height of
        // 600; the pixel math of the fixes below depends on these values.
        IAResourceManager.registerFloorPlan(new IAFloorPlan("fp-10", new IALatLng(TOP, LEFT), new IALatLng(TOP, LEFT + WIDTH),
                new IALatLng(TOP - HEIGHT, LEFT), 1000, 600));

        // Sign-in comes after the store edits; the returned user's id is used at the end to read
        // back the coordinates that were sent.
        Store.User alice = AppHost.signIn(app, servers, "alice@example.com");
        Robolectric.buildService(MainSyncService.class,
                new Intent(app, MainSyncService.class).putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL))
                .create().startCommand(0, 1);
        // Waits until floor plan fp-10 is found in venue 1, a sign that sync stored the edited
        // floors.
        idleUntil(10_000, () -> FloorDBSession.getFloorInVenueWithFloorPlan(app, "1", "fp-10") != null);

        MainLocationService.startLocationService(app);
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        MainLocationService location = locationService.get();
        BusProvider.getInstance().register(this);
        List<Object> averages = Collections.synchronizedList(new ArrayList<>());
        // Collects the averaged positions that go out on RxBus, alongside the Otto events.
        Subscription rx = RxBus.getInstance().toObservable().filter(o -> o instanceof IndoorAverageLocationChangedEvent).subscribe(averages::add);

        // Hands a venue beacon (major 1, minor 1) straight to the app's private beacon manager,
        // bypassing ranging.
        Field field = MainLocationService.class.getDeclaredField("snsBeaconManager");
        field.setAccessible(true);
        Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("1").setId3("1")
                .setRssi(-60).setTxPower(-59).build();
        ((SNSBeaconManager) field.get(location)).onNextBeacons(Collections.singletonList(beacon));
        // Goes on only once the IndoorAtlas provider reports that it was started.
        idleUntil(10_000, this::startedAtlas);

        // the plan of a region left before it was fetched is reported as no position
        IARegion region = IARegion.floorPlan("fp-10");
        IALocationManager.feedEnterRegion(region);
        IALocationManager.feedExitRegion(region);
        idleUntil(2_000, () -> events.stream().anyMatch(e -> e instanceof IndoorAtlasLocationEvent));
        IndoorAtlasLocationEvent left = (IndoorAtlasLocationEvent) events.stream()
                .filter(e -> e instanceof IndoorAtlasLocationEvent).findFirst().get();
        assertEquals(-1, left.getXCoordinate());
        assertEquals("fp-10", left.getFloorPlanId());

        IALocationManager.feedEnterRegion(region);
        idleUntil(6_000, () -> false); // the plan is trusted 5 s after entering its region
        // three fixes within one averaging window; retried if they straddle two windows
        for (int i = 0; i < 3 && events.stream().noneMatch(IndoorAtlasPositioningTest::isAverage); i++) {
            for (double x : new double[]{100.5, 110.5, 300.5}) {
                // All fixes lie at pixel y 100.5, with x at 100.5, 110.5 and 300.5. Mean x is
                // 170.5, and 110.5 lies nearest to it (60 away, against 70 and 130), so the
                // expected average is the whole-pixel (110, 100).
                IALocationManager.feedLocation(new IALocation(TOP - 100.5 / 600 * HEIGHT, LEFT + x / 1000 * WIDTH, 0, 2f, region));
            }
            idleUntil(5_500, () -> events.stream().anyMatch(IndoorAtlasPositioningTest::isAverage));
        }
        assertTrue("the map gets the average (the sample nearest the mean)", events.stream().anyMatch(IndoorAtlasPositioningTest::isAverage));
        assertTrue(averages.size() > 0);
        // Waits for the socket server's record of the user to show x 110, then checks the full
        // position that was sent and that the user counts as in a mall.
        idleUntil(5_000, () -> servers.store().user(alice.id).x == 110);
        Store.User sent = servers.store().user(alice.id);
        assertEquals("indoor_coordinates reached the socket server", 110, sent.x);
        assertEquals(100, sent.y);
        assertEquals(0, sent.z);
        assertEquals(1, sent.inMall);
        rx.unsubscribe();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Only an indoor event at the averaged pixel (110, 100) in venue 1 counts; events at other
     * positions are ignored.
     */
    private static boolean isAverage(Object e) {
        return e instanceof IndoorLocationChangedEvent && ((IndoorLocationChangedEvent) e).getXPxOffset() == 110
                && ((IndoorLocationChangedEvent) e).getYPxOffset() == 100 && ((IndoorLocationChangedEvent) e).getVenueID() == 1;
    }

    private boolean startedAtlas() {
        try {
            // Reads the running service through the static field, not through the controller;
            // reflective failures become an AssertionError, so this method can serve as an
            // idleUntil condition without checked exceptions.
            Field field = MainLocationService.class.getDeclaredField("indoorAtlasMapLocationProvider");
            field.setAccessible(true);
            return ((IndoorAtlasMapLocationProvider) field.get(MainLocationService.mainLocationService)).isStartCalled();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
