/*
 * Checks the positioning demo screen against the app's live state. After a full sync, the location
 * service is started and the demo activity is shown. The type and beacon-venue fields must read
 * UNDEFINED until a beacon arrives. A beacon of floor 11 is then handed to the service's private
 * beacon manager. Once the type field reads Indoors, every field is checked: the venue by id and
 * name, the beacon floor, no IndoorAtlas plan, and the located venue.
 */
package ae.solsanex.dmat.capitalguide.navigation;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.norlavik.service.LocalizationService;

import org.altbeacon.beacon.Beacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.navigation.beacons.SNSBeaconManager;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.PositioningDemoActivity;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The positioning demo screen shows the venue, beacon floor and provider IndoorManager
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningDemoTest {

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> locationService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A live LocalizationService whose binder later binds receive, so the Indoors path can run
        // on the host.
        LocalizationService indoors = Robolectric.buildService(LocalizationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalizationService.class),
                indoors.onBind(new Intent(app, LocalizationService.class)));
    }

    @After
    public void tearDown() {
        if (locationService != null) locationService.destroy();
        AppHost.stopServers(servers);
    }

    @Test
    public void demoScreenShowsWhatIndoorManagerReports() throws Exception {
        Robolectric.buildService(MainSyncService.class,
                new Intent(app, MainSyncService.class).putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL))
                .create().startCommand(0, 1);
        // Only the venue row is awaited here, unlike the sync-state check the licence test also
        // makes.
        idleUntil(10_000, () -> VenueDBSession.getVenueById(app, "1") != null);
        MainLocationService.startLocationService(app);
        // startLocationService only records the start; the recorded intent builds and starts the
        // service.
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // setup() takes the activity through create, start and resume; idling the main looper lets
        // posted updates land before the first reads.
        PositioningDemoActivity demo = Robolectric.buildActivity(PositioningDemoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any beacon arrives, the type and the beacon venue read UNDEFINED.
        assertEquals("UNDEFINED", text(demo, R.id.debug_positioning_type));
        assertEquals("UNDEFINED", text(demo, R.id.debug_positioning_beacon_venue));

        Field field = MainLocationService.class.getDeclaredField("snsBeaconManager");
        field.setAccessible(true);
        // Major 1, minor 3 is a beacon on floor 11 of venue 1.
        Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("1").setId3("3")
                .setRssi(-60).setTxPower(-59).build();
        ((SNSBeaconManager) field.get(locationService.get())).onNextBeacons(Collections.singletonList(beacon));
        // The type text changing to Indoors is the sign that the screen has taken in the beacon.
        idleUntil(10_000, () -> "Indoors".equals(text(demo, R.id.debug_positioning_type)));

        assertEquals("Indoors", text(demo, R.id.debug_positioning_type));
        assertEquals("id=1 Capital Demo Mall", text(demo, R.id.debug_positioning_beacon_venue));
        assertEquals("id=11 level=1", text(demo, R.id.debug_positioning_beacon_floor));
        // The plan field stays UNDEFINED while the provider is Indoors rather than IndoorAtlas.
        assertEquals("UNDEFINED", text(demo, R.id.debug_positioning_atlas_floor_plan));
        assertEquals("1", text(demo, R.id.debug_positioning_location_venue));
    }

    private static String text(PositioningDemoActivity activity, int id) {
        // Casts to TextView, so each id read must be a TextView in the demo layout; a missing id
        // fails on null.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
