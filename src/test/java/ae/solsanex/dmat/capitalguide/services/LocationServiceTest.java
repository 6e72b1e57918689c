/*
 * Checks against stub servers that a GPS location reaches preferences and the socket server's
 * record of the user, and that the car check then clears only the far car. Both cars are created
 * on the server, copied into the local car table by a full sync, and compared afterwards on both
 * sides. setUp grants location permissions and sets the foreground flag, so the location service
 * starts directly.
 */
package ae.solsanex.dmat.capitalguide.services;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import stubs.server.StubServers;
import stubs.server.Store;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location service takes GPS fixes from SmartLocation, stores them and sends them over
 * the socket; the car check then clears the position of a car left more than 500 m away.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> locationService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesManager.setApplicationIsForeground(app, true);
    }

    @After
    public void tearDown() {
        if (locationService != null) locationService.destroy();
        AppHost.stopServers(servers);
    }

    @Test
    public void gpsFixIsStoredSentAndFarCarIsCleared() throws Exception {
        Store.User alice = AppHost.signIn(app, servers, "alice@example.com");
        Store.Car far = parkedCar(alice, 24.4700, 54.3773);   // about 1.8 km north of the fix
        Store.Car near = parkedCar(alice, 24.4560, 54.3773);  // about 230 m
        // A full sync copies the two server cars into the local table; the wait stops once both
        // rows exist, so the car check has local positions to compare.
        Robolectric.buildService(MainSyncService.class,
                new Intent(app, MainSyncService.class).putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL))
                .create().startCommand(0, 1);
        idleUntil(10_000, () -> CarDBSession.getCarById(app, String.valueOf(far.id)) != null
                && CarDBSession.getCarById(app, String.valueOf(near.id)) != null);

        // startLocationService only queues the start intent; the controller built from it runs
        // create and onStartCommand.
        MainLocationService.startLocationService(app);
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location is rebuilt with a fresh time and simulated on every poll, so one delivered
        // before the service listens is repeated until the stub store holds the user's latitude.
        idleUntil(15_000, () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(24.4539);
            fix.setLongitude(54.3773);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            return Math.abs(servers.store().user(alice.id).gpsLat - 24.4539) < 1e-6;
        });
        // Preferences are compared with a looser 1e-4 tolerance than the 1e-6 used for the server
        // record.
        assertEquals(24.4539, PreferencesManager.getLastLatitude(app), 1e-4);
        assertEquals(54.3773, PreferencesManager.getLastLongitude(app), 1e-4);
        assertEquals("gps_coordinates reached the socket server", 24.4539, servers.store().user(alice.id).gpsLat, 1e-6);
        assertEquals(54.3773, servers.store().user(alice.id).gpsLng, 1e-6);

        // the car check the app starts when it comes to the front
        Robolectric.buildService(ServiceCheckLocationChanged.class,
                new Intent(app, ServiceCheckLocationChanged.class).putExtra(ServiceCheckLocationChanged.KEY_COMMAND,
                        ServiceCheckLocationChanged.COMMAND_CHECK_CAR_DELAY))
                .create().startCommand(0, 1);
        // -200 lies outside the -90..90 latitude range, so it marks a cleared position; the far
        // car's 0.0161° latitude offset is about 1.79 km, past the 500 m limit.
        idleUntil(10_000, () -> servers.store().car(far.id).gpsLat == -200);
        assertEquals(-200, servers.store().car(far.id).gpsLat, 0);
        assertEquals(-200, CarDBSession.getCarById(app, String.valueOf(far.id)).getGps_latitude(), 0);
        // The near car is inside 500 m, so its latitude stays as created on both sides, checked to
        // 1e-9.
        assertEquals(24.4560, servers.store().car(near.id).gpsLat, 1e-9);
        assertEquals(24.4560, CarDBSession.getCarById(app, String.valueOf(near.id)).getGps_latitude(), 1e-9);
    }

    /**
     * Adds a car for the owner to the stub store and fills it in place; name and number come from
     * the id, so id 7 gives "Car 7" and "A7".
     */
    private Store.Car parkedCar(Store.User owner, double lat, double lng) {
        Store.Car car = servers.store().newCar(owner.id);
        car.name = "Car " + car.id;
        car.number = "A" + car.id;
        car.gpsLat = lat;
        car.gpsLng = lng;
        return car;
    }
}
