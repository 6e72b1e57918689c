/*
 * Runs the app on the host against the servers AppHost starts: a full sync fills the beacon table,
 * the location service starts, and range() hands made-up beacons straight to every ranging
 * notifier registered with AltBeacon's BeaconManager. A beacon whose UUID belongs to no synced
 * venue is ranged first, and the test checks that the Indoors provider stays unstarted and that no
 * floor is named. Then three beacons of the venue are ranged, and the test checks that the
 * provider started for venue 1 and that the last IndoorChangedMallFloor event, collected by the
 * Otto subscriber on(), names floor 10.
 */
package ae.solsanex.dmat.capitalguide.navigation;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.norlavik.service.LocalizationService;
import com.squareup.otto.Subscribe;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ae.solsanex.dmat.capitalguide.database.sessions.BeaconDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.IndoorChangedMallFloor;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beacons ranged by AltBeacon reach the app's range notifier; beacons of the synced venue
 * choose its nearest floor and start the venue's provider, a beacon of no known venue changes
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconVenueTest {

    /**
     * Beacon UUID of the synced venue; in the test, major 1 with minors 1 and 2 lie on floor 10
     * and minor 3 on floor 11.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> location;
    /**
     * Every floor event the bus delivers while this test is registered, in arrival order; the test
     * reads its last entry as the floor in force.
     */
    private final List<IndoorChangedMallFloor> floors = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Reports Bluetooth LE as present, so code that checks for it before ranging goes on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocalizationService indoors = Robolectric.buildService(LocalizationService.class).create().get();
        // Later binds to the LocalizationService component get this service's own binder, so the
        // app's bind reaches a live service object on the host.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalizationService.class),
                indoors.onBind(new Intent(app, LocalizationService.class)));
        // what the scanner side sets for every ranged beacon
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        // Null when the test failed before the location service was built.
        if (location != null) location.destroy();
        AppHost.stopServers(servers);
    }

    @Subscribe
    public void on(IndoorChangedMallFloor event) {
        floors.add(event);
    }

    @Test
    public void venueBeaconsChooseNearestFloorAndStartProvider() throws Exception {
        // Starts a full sync against the started servers; it completes in the background, hence
        // the wait that follows.
        Robolectric.buildService(MainSyncService.class,
                new Intent(app, MainSyncService.class).putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL))
                .create().startCommand(0, 1);
        // Waits until the beacon with major 1, minor 3 is stored, looked up by its hash, as a sign
        // that sync filled the beacon table.
        idleUntil(10_000, () -> BeaconDBSession.getBeaconData(app, BeaconDBSession.findHashValue(UUID, 1, 3)) != null);

        MainLocationService.startLocationService(app);
        // startLocationService only records a start on the host; getNextStartedService hands back
        // that intent, so the service is built and started with it.
        location = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Registered only now, so on() collects the floor events caused by the ranging below.
        BusProvider.getInstance().register(this);
        IndoorsMapLocationProvider indoors = provider();

        range(beacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 7, 7, -60));
        // The condition never holds, so the wait spans its full 3 s and gives any reaction to the
        // foreign beacon time to show.
        idleUntil(3_000, () -> false);
        assertFalse("a beacon of no known venue starts nothing", indoors.isStartCalled());
        // Floor events may arrive, but none may name a floor; this also holds when no event
        // arrived.
        assertTrue(floors.stream().allMatch(e -> e.getFloorObject() == null));

        // two beacons near on floor 10, one farther on floor 11
        range(beacon(UUID, 1, 1, -55), beacon(UUID, 1, 2, -58), beacon(UUID, 1, 3, -85));
        // All three are ranged together, so the floor choice weighs -55 and -58 against -85 at the
        // same -59 transmit power.
        idleUntil(10_000, indoors::isStartCalled);
        assertTrue("the venue's Indoors provider started", indoors.isStartCalled());
        assertEquals(1, indoors.getVenueId());
        // The last event is the floor in force after this ranging.
        IndoorChangedMallFloor chosen = floors.get(floors.size() - 1);
        assertEquals(10, chosen.getFloorObject().getFloorId());
        assertEquals(1L, (long) chosen.getVenueObject().getId());
    }

    /** As AltBeacon hands a ranging result to the registered notifiers. */
    public static void range(Beacon... beacons) {
        // A fresh mutable list for each call; the Region with null ids matches any beacon.
        Collection<Beacon> ranged = new ArrayList<>(Arrays.asList(beacons));
        Region region = new Region("rangingId", null, null, null);
        // Only notifiers the app has already registered are called, so this must run after the
        // location service is created.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(ranged, region);
        }
    }

    private static Beacon beacon(String uuid, int major, int minor, int rssi) {
        // Transmit power is fixed at -59, so only rssi changes the distance that the calculator
        // set in setUp gives each beacon.
        return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(rssi).setTxPower(-59).build();
    }

    private IndoorsMapLocationProvider provider() throws Exception {
        // Reads the private field by its exact name, and renaming it makes getDeclaredField throw
        // NoSuchFieldException; location must already be built.
        Field field = MainLocationService.class.getDeclaredField("indooRsMapLocationProvider");
        field.setAccessible(true);
        return (IndoorsMapLocationProvider) field.get(location.get());
    }
}
