/*
 * Drives the child-profile screens end to end under Robolectric against stub servers, with a
 * signed-in user whose records the tests check in the stub store. Each test builds the list, add,
 * view and edit activities itself, using the Intent each screen launched, and polls the main
 * looper until a list or a stored value reaches the expected state. One test walks a child through
 * add, view, edit, search and delete. The others check that an empty name is refused before
 * anything reaches the server, and that a delete the server cannot apply ends in a dialog.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import static ae.solsanex.dmat.capitalguide.host.AppHost.runStartedSync;
import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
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
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    private Application app;
    private StubServers servers;
    /**
     * The signed-in user; the test looks up children in the store under this user's id.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        // Servers must be up before signIn, which takes them as an argument.
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        // Servers stop only after the idle, so queued main-looper work still runs while they
        // answer.
        AppHost.stopServers(servers);
    }

    @Test
    public void addEditSearchAndDeleteAChild() throws Exception {
        ChildListSearchActivity list = Robolectric.buildActivity(ChildListSearchActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.profile_object_list);
        // The click only records a start request and Robolectric does not launch the screen, so
        // the next line builds the add screen from the Intent that started(list) returns.
        list.findViewById(R.id.floating_action_add_button).performClick();

        AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class,
                started(list)).setup().get();
        name(add).setText("Sam");
        // The toolbar's done action saves asynchronously, so the test waits for the activity to
        // finish instead of asserting at once.
        shadowOf(add).clickMenuItem(R.id.action_done);
        waitFor(add::isFinishing);
        // get(0) is the one child this test has added so far; its id and code are used by every
        // later check.
        Store.Child child = servers.store().childrenOf(alice.id).get(0);
        // The list refreshes after the add, and polling continues until it shows exactly one row.
        waitFor(() -> rows.getCount() == 1);

        rows.performItemClick(null, 0, 0);
        ChildViewActivity view = Robolectric.buildActivity(ChildViewActivity.class,
                started(list)).setup().get();
        // The code field shows the stored child's code only once the view screen has loaded that
        // child, which ties the screen to the record just added.
        waitFor(() -> child.code.equals(((InputLayout) view.findViewById(R.id.child_view_code_input_layout)).getText()));
        view.findViewById(R.id.child_view_edit_button).performClick();
        EditChildActivity editing = Robolectric.buildActivity(EditChildActivity.class,
                started(view)).setup().get();
        // The edit screen must arrive prefilled with the current name.
        assertEquals("Sam", name(editing).getText());
        name(editing).setText("Tom");
        shadowOf(editing).clickMenuItem(R.id.action_done);
        waitFor(editing::isFinishing);
        // The name is checked in the store rather than on screen, so the edit must have reached
        // the server.
        assertEquals("Tom", servers.store().child(child.id).name);

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.base_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // With the name now Tom, "to" matches one row and "sa" matches none, so the search is
        // shown to use the edited name rather than the original Sam; the empty query brings the
        // row back.
        search.setQuery("to", false);
        waitFor(() -> rows.getCount() == 1);
        search.setQuery("sa", false);
        waitFor(() -> rows.getCount() == 0);
        search.setQuery("", false);
        waitFor(() -> rows.getCount() == 1);

        list.findViewById(R.id.second_fab).performClick();
        // second_fab is clicked first, then the delete button on a row view built fresh by the
        // adapter for position 0, not one taken from the screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getCount() == 0);
        // A null child means the delete reached the store.
        assertNull(servers.store().child(child.id));
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessageAndTheProgressEnds() throws Exception {
        AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class).setup().get();
        // saveChild is called directly while the name field is still empty.
        add.saveChild();
        assertEquals(app.getString(R.string.error_name_is_required), error(add));
        // The latest dialog must exist and be closed again, meaning the progress shown by the save
        // has ended; a null latest dialog would make this call fail with an exception.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The child is created straight in the store, and the app only learns of it through the
        // sync below.
        Store.Child sam = servers.store().newChild(alice.id);
        sam.name = "Sam";
        ChildListSearchActivity list = Robolectric.buildActivity(ChildListSearchActivity.class).setup().get();
        runStartedSync(app);
        waitFor(() -> ((ListView) list.findViewById(R.id.profile_object_list)).getCount() == 1);
        // No screen launches the editor here, so it gets an explicit Intent carrying the id as a
        // String under "ChildId".
        EditChildActivity edit = Robolectric.buildActivity(EditChildActivity.class,
                new Intent(app, EditChildActivity.class).putExtra("ChildId", String.valueOf(sam.id))).setup().get();
        name(edit).setText("");
        edit.saveChild();
        assertEquals(app.getString(R.string.error_name_is_required), error(edit));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused save left the stored name unchanged.
        assertEquals("Sam", servers.store().child(sam.id).name);
    }

    @Test
    public void aDeleteTheServerRefusesShowsItsError() throws Exception {
        Store.Child sam = servers.store().newChild(alice.id);
        sam.name = "Sam";
        ChildListSearchActivity list = Robolectric.buildActivity(ChildListSearchActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.profile_object_list);
        runStartedSync(app);
        waitFor(() -> rows.getCount() == 1);
        // The child is removed from the store after the list already shows it, so the row's delete
        // asks for a child the server no longer has.
        servers.store().removeChild(sam);

        list.findViewById(R.id.second_fab).performClick();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list_delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when some dialog other than the confirmation becomes the latest, and that
        // dialog must still be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }


    /**
     * EditChildActivity is passed here too, so it extends AddChildActivity and shares the name
     * field id.
     */
    private static EditableInputLayout name(AddChildActivity activity) {
        return activity.findViewById(R.id.add_child_name_layout);
    }

    private static CharSequence error(AddChildActivity activity) {
        // The error text is read from the TextInputLayout inside the name field, not from the
        // field itself.
        return ((TextInputLayout) name(activity).findViewById(R.id.editable_layout_text_input_field)).getError();
    }
}
