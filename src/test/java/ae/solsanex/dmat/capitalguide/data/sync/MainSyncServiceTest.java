/*
 * Runs MainSyncService under Robolectric against local servers started through AppHost and checks
 * what the sync writes into the content provider tables and preferences. syncAll starts the
 * sync-all command, checks the START state, then idles the main looper until the stored state is
 * back to NONE. One test syncs a signed-in user twice, with server and local changes in between;
 * the other syncs a guest.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MainSyncServiceTest {

    private Application app;
    private StubServers servers;

    /**
     * New servers for each test, with the app pointed at them before any sync runs.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
    }

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so one test's servers never reach the next.
        AppHost.stopServers(servers);
    }

    @Test
    public void fullSyncFillsTheTablesAndTheSecondSyncAppliesOnlyChanges() throws Exception {
        Store.User alice = AppHost.signIn(app, servers, "alice@example.com");
        // Server-side data added for this user before the first sync: an approved invite and a
        // friend request involving another seed user.
        servers.store().approveInvite(alice, "INVITE-PRIVATE-2");
        servers.store().addRequest(servers.store().userByEmail("bob@example.com").id, alice.id);
        waitForNextServerSecond();

        syncAll();
        assertEquals(2, count(Contract.VenuesTable.contentUri, null));
        assertEquals("A small three-floor demo mall", VenueDBSession.getVenueById(app, "1").convertInstance().description);
        assertEquals(1, count(Contract.SubscriptionsTable.contentUri, null));
        assertEquals(1, count(Contract.ThemeTable.contentUri, null));
        assertEquals(3, count(Contract.BeaconsTable.contentUri, null));
        assertEquals(1, count(Contract.FriendsTable.contentUri, null));
        assertEquals(1, count(Contract.UsersTable.contentUri, "user_id = " + alice.id));
        assertTrue(PreferencesManager.getRecentAppVersionOnWeb(app) > 0);
        // idleUntil does not fail on timeout, so the assertion below is what checks the friend
        // request count.
        idleUntil(10000, () -> PreferencesManager.getFriendRequestCount(app) == 1);
        assertEquals(1, PreferencesManager.getFriendRequestCount(app));

        // the server drops mall 2; a venue row changed here is not sent again
        servers.store().removeMall(2);
        ContentValues renamed = new ContentValues();
        renamed.put("venue_name", "Kept here");
        app.getContentResolver().update(Contract.VenuesTable.contentUri, renamed, "venue_id = 1", null);

        syncAll();
        // Venue 2, dropped on the server, is deleted locally, while venue 1 keeps the name set on
        // the device.
        assertEquals(0, count(Contract.VenuesTable.contentUri, "venue_id = 2"));
        assertEquals(1, count(Contract.VenuesTable.contentUri, "venue_id = 1 AND venue_name = 'Kept here'"));
    }

    @Test
    public void guestSyncLeavesOutTheProfile() throws Exception {
        Store.User guest = servers.store().newUser(true);
        // Signs in as a new guest user by storing its token and ids directly, then turns guest
        // mode on.
        PreferencesManager.setUserToken(app, servers.store().issueToken(guest.id));
        PreferencesManager.setUserId(app, String.valueOf(guest.id));
        PreferencesManager.saveGuestId(app, guest.id);
        PreferencesManager.enableGuestMode(app, true);

        syncAll();
        // A guest sync stores one venue and leaves the profile sync timestamp at 0.
        assertEquals(1, count(Contract.VenuesTable.contentUri, null));
        assertEquals(0, PreferencesManager.getProfileSyncTimestamp(app));
    }

    /**
     * Polls every 50 ms until the server clock is strictly past the time its data was seeded.
     */
    private void waitForNextServerSecond() throws InterruptedException {
        while (Store.now() <= servers.store().seedTime) {
            Thread.sleep(50);
        }
    }

    private void syncAll() throws InterruptedException {
        Intent intent = new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL);
        Robolectric.buildService(MainSyncService.class, intent).create().startCommand(0, 1);
        // START is recorded by the time startCommand returns; the rest of the sync finishes later,
        // so the state is then waited for up to ten seconds.
        assertEquals(MainSyncService.SyncAllState.START.ordinal(), PreferencesManager.getCurrentSyncState(app));
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
    }

    private int count(Uri uri, String selection) {
        // Only the row count is used, and the cursor is closed on return.
        try (Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
