/*
 * Covers alice's friends list. The friendship with bob held by the stub servers reaches the app
 * through sync, is narrowed by search, opens bob's profile, and is then deleted until the store no
 * longer holds it. Screens are built by hand from the Intents they launch, and each step polls the
 * main looper until the list or the store settles.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import static ae.solsanex.dmat.capitalguide.host.AppHost.runStartedSync;
import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private Application app;
    private StubServers servers;
    private Store.User alice;
    /**
     * bob's stored record, used to look up the friendship after the delete.
     */
    private Store.User bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
        bob = servers.store().userByEmail("bob@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void syncedFriendsAreListedSearchedShownAndDeleted() throws Exception {
        FriendListSearchActivity list = Robolectric.buildActivity(FriendListSearchActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.profile_object_list);
        // The list starts empty, and the sync brings bob's friendship in.
        runStartedSync(app);
        waitFor(() -> rows.getCount() == 1);

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.base_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // "zed" hides bob's row, and "bob" brings it back.
        search.setQuery("zed", false);
        waitFor(() -> rows.getCount() == 0);
        search.setQuery("bob", false);
        waitFor(() -> rows.getCount() == 1);

        rows.performItemClick(null, 0, 0);
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class,
                started(list)).setup().get();
        // The email field shows bob's address once the profile has loaded him.
        waitFor(() -> "bob@example.com".equals(((InputLayout) profile.findViewById(R.id.friend_profile_email_input_layout)).getText()));
        // The profile is closed so the test carries on in the list.
        profile.finish();

        list.findViewById(R.id.second_fab).performClick();
        // second_fab is clicked first, then the delete button on a row view built fresh by the
        // adapter.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getCount() == 0);
        // The check is made in the store: no friendship may remain between alice and bob.
        assertNull(servers.store().friendship(alice.id, bob.id));
    }

}
