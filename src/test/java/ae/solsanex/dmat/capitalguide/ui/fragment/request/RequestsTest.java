/*
 * Tests the friend requests screen and the friend request notification against stub servers with
 * alice signed in. The first test works through the inbox and outbox lists by clicking row buttons
 * and checks the stub server's requests and friendships. It then runs a profile sync and checks
 * the local friends table. The second test destroys the screen while an accept is in flight and
 * requires that the late answer cause no crash. The third sends the accept and reject actions of
 * two notifications and checks the server and the stored badge count.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.services.broadcast.BroadcastReceiverFriendRequestAction;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.RequestsActivity;
import ae.solsanex.dmat.capitalguide.ui.views.notification.FriendRequestNotificationBuilder;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private Application app;
    private StubServers servers;
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void inboxAndOutboxPagesAcceptRejectAndCancel() throws Exception {
        Store.User carol = user("Carol");
        Store.User dave = user("Dave");
        Store.FriendRequest fromCarol = servers.store().addRequest(carol.id, alice.id);
        Store.FriendRequest fromDave = servers.store().addRequest(dave.id, alice.id);
        // Twenty more incoming requests bring the inbox to 22 rows; only Carol's and Dave's are
        // answered.
        for (int i = 0; i < 20; i++) {
            servers.store().addRequest(user("Zoe" + i).id, alice.id);
        }
        Store.FriendRequest toErin = servers.store().addRequest(alice.id, user("Erin").id);

        RequestsActivity screen = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        ListView inbox = list(screen, 0);
        ListView outbox = list(screen, 1);
        waitFor(() -> inbox.getCount() == 22 && outbox.getCount() == 1);

        // Row 0 is taken to be Carol's request at first and Dave's once hers is gone, since the
        // asserts below expect Carol's request accepted and Dave's deleted with no friendship.
        inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.item_friend_requests_list_confirm).performClick();
        waitFor(() -> inbox.getCount() == 21);
        inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.item_friend_requests_list_delete).performClick();
        // The outbox holds only alice's request to Erin, so deleting its row 0 cancels that
        // request.
        outbox.getAdapter().getView(0, null, outbox).findViewById(R.id.item_friend_requests_list_delete).performClick();
        waitFor(() -> inbox.getCount() == 20 && outbox.getCount() == 0);
        assertNull(servers.store().request(fromCarol.id));
        assertNull(servers.store().request(fromDave.id));
        assertNull(servers.store().request(toErin.id));
        assertNull(servers.store().friendship(alice.id, dave.id));

        // A friendship made on the server reaches the local friends table only through a sync, so
        // a profile sync is started and run here.
        MainSyncService.startSyncProfile(app);
        runStartedSyncs();
        waitFor(() -> friendRows("friend_id = " + carol.id) == 1);
    }

    @Test
    public void leavingTheScreenWhileAnAcceptIsSentDropsItsAnswer() throws Exception {
        Store.FriendRequest fromCarol = servers.store().addRequest(user("Carol").id, alice.id);
        Robolectric.buildActivity(FriendListSearchActivity.class).setup(); // the screen the menu was opened on
        ActivityController<RequestsActivity> controller = Robolectric.buildActivity(RequestsActivity.class).setup();
        ListView inbox = list(controller.get(), 0);
        waitFor(() -> inbox.getCount() == 1);

        // the answer arrives after the screen has gone and must not reach its released views
        assertEquals(Collections.emptyList(), AppHost.crashesDuring(() -> {
            inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.item_friend_requests_list_confirm).performClick();
            // The screen is paused, stopped and destroyed right after the click, before the stub
            // server has answered.
            controller.pause().stop().destroy();
            // Once the server has removed the request, the half-second sleep and the final idle
            // give a late answer time to be posted to the main looper and run, so a crash it
            // causes is caught by crashesDuring.
            AppHost.idleUntil(3000, () -> servers.store().request(fromCarol.id) == null);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void theNotificationActionsAcceptAndReject() throws Exception {
        Store.User carol = user("Carol");
        Store.User dave = user("Dave");
        Store.FriendRequest fromCarol = servers.store().addRequest(carol.id, alice.id);
        Store.FriendRequest fromDave = servers.store().addRequest(dave.id, alice.id);
        // The stored count starts at 2, one per pending request, so the final wait for 0 checks
        // that each answered action lowers it by one.
        PreferencesManager.setFriendRequestCount(app, 2);

        // both notifications are shown before either is answered
        Notification accept = new FriendRequestNotificationBuilder(app, "Carol", String.valueOf(fromCarol.id)).build();
        Notification reject = new FriendRequestNotificationBuilder(app, "Dave", String.valueOf(fromDave.id)).build();
        // a device delivers no implicit broadcast to a manifest receiver (API 26+); Robolectric does
        assertEquals(BroadcastReceiverFriendRequestAction.class.getName(),
                shadowOf(accept.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        // actions[1] is used as accept and actions[0] as reject; after Carol's accept, Dave's
        // request must still be pending.
        accept.actions[1].actionIntent.send();
        waitFor(() -> servers.store().request(fromCarol.id) == null);
        assertNotNull(servers.store().friendship(alice.id, carol.id));
        assertNotNull(servers.store().request(fromDave.id));

        reject.actions[0].actionIntent.send();
        waitFor(() -> servers.store().request(fromDave.id) == null);
        assertNull(servers.store().friendship(alice.id, dave.id));
        // the badge's count drops with each answered request
        waitFor(() -> PreferencesManager.getFriendRequestCount(app) == 0);
    }

    private Store.User user(String firstName) {
        Store.User user = servers.store().newUser(false);
        user.firstName = firstName;
        user.lastName = "Test";
        user.email = firstName.toLowerCase() + "@example.com";
        return user;
    }

    /**
     * Returns the list of the fragment at the given index in the activity's fragment manager; the
     * tests use index 0 as the inbox and 1 as the outbox.
     */
    private static ListView list(RequestsActivity screen, int page) {
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(page);
        return ((RequestsFragment) fragment).listView;
    }

    /**
     * Counts the rows of the local friends table that match a raw selection such as friend_id = 5;
     * try-with-resources closes the cursor.
     */
    private int friendRows(String selection) {
        try (Cursor cursor = app.getContentResolver().query(Contract.FriendsTable.contentUri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /** Runs the sync service as Android would. */
    private void runStartedSyncs() {
        // Each polled intent is removed from the shadow's queue, so starts of other services are
        // dropped here; each MainSyncService intent gets a freshly created service started with
        // it.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MainSyncService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MainSyncService.class, started).create().startCommand(0, 1);
            }
        }
    }
}
