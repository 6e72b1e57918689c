/*
 * Checks what happens when the Indoors positioning service refuses. After a full sync, the test
 * binds a live LocalizationService, starts the location service, and hands it a beacon of floor 10
 * straight through its private beacon manager. The Indoors client is built, and the
 * building-loaded event carries an error. Localization stays off, and after the detect timeout
 * runs out, the saved timeout flag is set. No indoor position event names a venue. All of this is
 * observed through the Otto subscribers, which append to one list.
 */
package ae.solsanex.dmat.capitalguide.navigation;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.service.LocalizationService;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationDetectTimeOutFinished;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorsBuildingLoadedEvent;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.navigation.beacons.SNSBeaconManager;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the synced Indoors venue the app starts the Indoors client, the positioning service
 * asks the licence stand-in, is refused, and the app takes its no-position path.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorsLicenceTest {

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> locationService;
    /**
     * Events of the three subscribed types, in arrival order.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers with the process; Robolectric only on demand
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (locationService != null) locationService.destroy();
        AppHost.stopServers(servers);
    }

    @Subscribe
    public void on(IndoorsBuildingLoadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(IndoorLocationDetectTimeOutFinished event) {
        events.add(event);
    }

    @Subscribe
    public void on(IndoorLocationChangedEvent event) {
        events.add(event);
    }

    @Test
    public void indoorsVenueLicenceRefusedGivesNoPosition() throws Exception {
        Robolectric.buildService(MainSyncService.class,
                new Intent(app, MainSyncService.class).putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL))
                .create().startCommand(0, 1);
        // Sync counts as done when venue 1 is stored and the saved sync state is back at NONE.
        idleUntil(10_000, () -> VenueDBSession.getVenueById(app, "1") != null
                && PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());

        // the positioning service as Android would bind it
        LocalizationService indoorsService = Robolectric.buildService(LocalizationService.class).create().get();
        // Set up before the location service starts, so the app's bind reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalizationService.class),
                indoorsService.onBind(new Intent(app, LocalizationService.class)));

        MainLocationService.startLocationService(app);
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        MainLocationService location = locationService.get();
        // Registered after the service starts, so only the events caused by the beacon below are
        // collected.
        BusProvider.getInstance().register(this);

        // a beacon of floor 10 of the venue, as the range notifier hands it on
        Field field = MainLocationService.class.getDeclaredField("snsBeaconManager");
        // The field name must match the private field exactly, or getDeclaredField throws.
        field.setAccessible(true);
        Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("1").setId3("1")
                .setRssi(-60).setTxPower(-59).build();
        ((SNSBeaconManager) field.get(location)).onNextBeacons(Collections.singletonList(beacon));

        // The building load answers first, and its error flag carries the refusal.
        idleUntil(10_000, () -> events.stream().anyMatch(e -> e instanceof IndoorsBuildingLoadedEvent));
        assertNotNull("the Indoors client was built", IndoorsFactory.getInstance());
        IndoorsBuildingLoadedEvent refused = (IndoorsBuildingLoadedEvent) events.stream()
                .filter(e -> e instanceof IndoorsBuildingLoadedEvent).findFirst().get();
        assertTrue("the refusal reaches the app as an error", refused.isWithError());
        // Refused, so localization stays off and the no-position timeout has not yet run out.
        assertFalse(indoorsService.isLocalizationEnabled());
        assertFalse(PreferencesManager.isLocationDetectedTimeOutFinished(app));

        // Allows up to 50 s for the detect timeout to run out and post its event.
        idleUntil(50_000, () -> events.stream().anyMatch(e -> e instanceof IndoorLocationDetectTimeOutFinished));
        assertTrue(PreferencesManager.isLocationDetectedTimeOutFinished(app));
        assertFalse(indoorsService.isLocalizationEnabled());
        // Also holds when no position event came at all; any event that did come must carry venue
        // -1.
        assertTrue("no position was reported", events.stream()
                .filter(e -> e instanceof IndoorLocationChangedEvent)
                .allMatch(e -> ((IndoorLocationChangedEvent) e).getVenueID() == -1));
        BusProvider.getInstance().unregister(this);
    }
}
