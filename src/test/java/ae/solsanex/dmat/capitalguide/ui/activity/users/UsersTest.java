/*
 * Signs alice in against stub servers, adds a second user to the stub store and walks the friend
 * search. The search screen's first FAB opens the users list, and a "demo" query narrows it to two
 * rows. The add buttons on those rows must bring the request-sent alert and the already-a-friend
 * alert. A row click then opens user details. waitFor polls until a condition holds; alertText
 * gives it the message of the alert on screen.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.users;

import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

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
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendListSearchActivity;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private Application app;
    private StubServers servers;
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        // alice is kept for her id, used when the request is looked up in the store.
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void searchUsersAndAskThemToBeFriends() throws Exception {
        Store.User carol = servers.store().newUser(false);
        carol.firstName = "Carol";
        // The last name "Demo" is what makes the "demo" query below match this user.
        carol.lastName = "Demo";
        carol.email = "carol@example.com";
        FriendListSearchActivity friends = Robolectric.buildActivity(FriendListSearchActivity.class).setup().get();
        friends.findViewById(R.id.first_fab).performClick();
        // started(friends) supplies the intent the FAB click started, so UsersActivity gets
        // whatever extras the friends screen passes.
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class,
                started(friends)).setup().get();

        // The search box is the action view of action_search in the toolbar menu; false sets the
        // query without submitting it.
        SearchView search = (SearchView) ((Toolbar) users.findViewById(R.id.base_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("demo", false);
        ListView rows = users.listViewData;
        // Two matches: row 1 is Carol, as the request check and the details screen below show; row
        // 0 is someone alice already has as a friend.
        waitFor(() -> rows.getCount() == 2);

        // The row is built on demand by the adapter, so its add button can be clicked without the
        // list being laid out.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_user_add_to_friends).performClick();
        // Waits for the success alert, then checks the stub store holds a request between alice
        // and Carol.
        waitFor(() -> app.getString(R.string.request_has_been_sent_success).equals(alertText()));
        assertNotNull(servers.store().requestBetween(alice.id, carol.id));
        // Dismissed so that alertText, which ignores dialogs no longer showing, reads the next
        // alert and not this one.
        ShadowDialog.getLatestDialog().dismiss();

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_user_add_to_friends).performClick();
        waitFor(() -> app.getString(R.string.user_already_added_to_friends).equals(alertText()));
        ShadowDialog.getLatestDialog().dismiss();

        // a row opens that user's details
        rows.performItemClick(null, 1, 0);
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, started(users)).setup().get();
        assertEquals("carol@example.com", ((InputLayout) detail.findViewById(R.id.profile_view_email_input_layout)).getText());
    }

    /** The message of the alert on screen, or null while none (or a progress dialog) shows. */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing() || !(shadowOf((AlertDialog) dialog).getView() instanceof TextView)) {
            return null;
        }
        return ((TextView) shadowOf((AlertDialog) dialog).getView()).getText().toString();
    }
}
