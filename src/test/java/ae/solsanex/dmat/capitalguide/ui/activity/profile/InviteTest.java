/*
 * Follows an invite deep link for venue 2 through the chain of screens it starts: the invite
 * screen opens the venues map, and the map starts the accepting screen along with a full sync
 * service. The test runs that sync to completion before building the accepting screen, and that
 * screen must then open the venue screen with venue 2 selected and stored. The next helper
 * consumes the started activities in order until it reaches the one of the expected class.
 * Location permissions are granted in setUp, and tearDown idles the looper before stopping the
 * servers.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.profile;

import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.InviteActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.InviteActivityContinue;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void anInviteLinkOpensThePrivateVenue() throws Exception {
        // The link's query carries the venue id 2 and an invite token for the stub server to
        // handle.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("capitalguide://invite?mallId=2&inviteToken=INVITE-PRIVATE-2"));
        Activity invite = Robolectric.buildActivity(InviteActivity.class, link).setup().get();
        Activity map = Robolectric.buildActivity(VenuesMapActivity.class, next(invite, VenuesMapActivity.class)).setup().get();
        Intent acceptingIntent = next(map, InviteActivityContinue.class);
        // the full sync the map starts (it brings the subscriptions the venues are read with)
        Intent sync = shadowOf(app).getNextStartedService();
        // Started services are taken off the queue one by one, and any that are not the sync
        // service are skipped.
        while (!MainSyncService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(MainSyncService.class, sync).create().startCommand(0, 1);
        // The sync is done once the stored sync state returns to the ordinal of NONE.
        waitFor(() -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
        // The accepting screen is built only after the sync, so the data the sync brings is
        // already stored when it runs.
        Activity accepting = Robolectric.buildActivity(InviteActivityContinue.class, acceptingIntent).setup().get();

        waitFor(() -> shadowOf(accepting).peekNextStartedActivity() != null);
        assertEquals(VenueActivity.class.getName(), shadowOf(accepting).getNextStartedActivity().getComponent().getClassName());
        // Accepting the invite must leave venue 2 selected and its row in the database.
        assertEquals("2", PreferencesManager.getCurrentSelectedVenueId(app));
        assertNotNull(VenueDBSession.getVenueById(app, "2"));
    }

    /**
     * Each call removes the intents it reads, discarding those with no component or of another
     * class, so a later call sees only starts that came after the match. If the queue runs out, it
     * throws an AssertionError naming the expected class.
     */
    private static Intent next(Activity from, Class<?> expected) {
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && expected.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError(expected.getSimpleName() + " was not started");
    }
}
