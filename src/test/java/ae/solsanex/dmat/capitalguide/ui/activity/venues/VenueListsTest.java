/*
 * Signs alice in against stub servers, approves an invite for her in the stub store, runs a full
 * sync and sets a GPS location, leaving two venues listed. Tests check that the nearest list puts
 * venue 2 before venue 1 and that a tap selects the venue and opens VenueActivity. They also check
 * that the presenter's text search narrows the results to one venue, and that the all-venues list
 * filters by name through its search view. Rows are told apart by the venue id tag stored under
 * venue_id_id.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.NearestVenuesActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.VenuesListActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.NearestVenuesPresenter;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class VenueListsTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        Store.User alice = AppHost.signIn(app, servers, "alice@example.com");
        // Done before the sync so its result includes what the invite grants; the tests then
        // expect two venues.
        servers.store().approveInvite(alice, "INVITE-PRIVATE-2");
        Intent intent = new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL);
        Robolectric.buildService(MainSyncService.class, intent).create().startCommand(0, 1);
        // The stored state is an int, compared with the ordinal of SyncAllState.NONE; the wait
        // allows up to 10000 ms.
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
        // next to the private mall (2), about 4 km from the demo mall (1)
        PreferencesManager.setLastGpsLocation(app, 24.4901f, 54.3601f);
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void nearestVenuesComeNearestFirstAndATapOpensTheVenue() throws Exception {
        NearestVenuesActivity activity = Robolectric.buildActivity(NearestVenuesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fragment_list_data_list);
        // The adapter count must reach two within 10 s.
        idleUntil(10000, () -> list.getAdapter().getCount() == 2);
        // Nearest first: venue 2 sits by the saved location, venue 1 is farther away.
        assertEquals("2", tagAt(list, 0));
        assertEquals("1", tagAt(list, 1));

        // Tapping row 1 must save "1" as the selected venue and start VenueActivity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("1", PreferencesManager.getCurrentSelectedVenueId(app));
        assertEquals(VenueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearestSearchShowsOnlyTheMatchingVenues() throws Exception {
        NearestVenuesActivity activity = Robolectric.buildActivity(NearestVenuesActivity.class).setup().get();
        // A second presenter on the same activity, driven directly: setView first, then loadData,
        // so its own adapter can be checked without the activity's list.
        NearestVenuesPresenter presenter = new NearestVenuesPresenter(activity);
        presenter.setView(activity);
        presenter.loadData();
        ListAdapter results = presenter.getResultListAdapter();
        idleUntil(10000, () -> results.getCount() == 2);

        // The count is asserted right after the call with no wait, so the filtering must apply
        // before searchWithText returns.
        presenter.searchWithText("demo");
        assertEquals(1, results.getCount());
        assertEquals("1", tagAt(results, 0));
    }

    @Test
    public void allVenuesListFiltersByName() throws Exception {
        VenuesListActivity activity = Robolectric.buildActivity(VenuesListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fragment_list_data_list);
        idleUntil(10000, () -> list.getAdapter().getCount() == 2);
        assertEquals("1", tagAt(list, 0));

        // The options menu is built into a fresh MenuBuilder to reach the search action view.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // "private" matches venue 2 only; before the filter venue 1 is first.
        search.setQuery("private", false);
        idleUntil(10000, () -> list.getAdapter().getCount() == 1);
        assertEquals("2", tagAt(list, 0));
    }

    private static String tagAt(ListView list, int position) {
        return tagAt(list.getAdapter(), position);
    }

    private static String tagAt(ListAdapter adapter, int position) {
        // Each row is built with a throwaway ListView as parent; String.valueOf turns a missing
        // tag into "null", which fails the compare instead of throwing.
        View row = adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
        return String.valueOf(row.getTag(R.id.venue_id_id));
    }
}
