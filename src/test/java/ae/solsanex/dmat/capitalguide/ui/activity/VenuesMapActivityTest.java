/*
 * Signs a user in, opens the venues map, runs the sync service the screen started, and checks that
 * the synced venue becomes a map marker whose info-window tap selects the venue and opens its
 * screen. Setting up the screen is also expected to hand the user's id and e-mail to Crashlytics.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class VenuesMapActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void syncedVenuesAreMarkersAndAnInfoWindowTapOpensTheVenue() throws Exception {
        Store.User alice = AppHost.signIn(app, servers, "alice@example.com");
        VenuesMapActivity activity = Robolectric.buildActivity(VenuesMapActivity.class).setup().get();
        assertEquals(String.valueOf(alice.id), Crashlytics.getUserIdentifier());
        assertEquals("alice@example.com", Crashlytics.getUserEmail());
        runStartedSyncService();

        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.malls_map_fragment_map);
        // A one-element array lets the map callback store the map from inside the lambda.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // Both conditions are needed: the map arrives through a callback, and its markers may be
        // added after that.
        idleUntil(10000, () -> map[0] != null && !map[0].getMarkers().isEmpty());

        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Capital Demo Mall", marker.getTitle());

        assertTrue(map[0].performInfoWindowClick(marker));
        // The tap stores the venue's id in preferences as a string.
        assertEquals("1", PreferencesManager.getCurrentSelectedVenueId(app));
        Intent started;
        // Other activities the screen started are skipped until the VenueActivity intent comes up.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !VenueActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(VenueActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Runs the sync service the screen started, as Android would. */
    private void runStartedSyncService() throws InterruptedException {
        Intent service;
        do {
            // Drains started services until the sync intent; other starts the screen queued are
            // discarded.
            service = shadowOf(app).getNextStartedService();
        } while (!MainSyncService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(MainSyncService.class, service).create().startCommand(0, 1);
        // Waits until the stored sync state equals NONE's ordinal, taken here as the sync having
        // finished.
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
    }
}
