/*
 * Exercises the search screen's facility and product pages against stub servers, after a full data
 * sync run in setUp. setUp signs in, runs MainSyncService's sync-all command directly, idles until
 * the stored sync state is back to NONE, then saves the last area. Each test builds
 * SearchActivity, finds the page fragment, searches, and waits for its list. Rows are inspected by
 * calling the adapter's getView directly, and item clicks are judged by the intent the activity
 * queued.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.IndoorChangedMallFloor;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.FacilitySearchFragment;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.ProductSearchFragment;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;
    private StubServers servers;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        Intent intent = new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL);
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, so the sync runs
        // without the service being launched by the system.
        Robolectric.buildService(MainSyncService.class, intent).create().startCommand(0, 1);
        // The sync state is stored as an ordinal in preferences, and NONE means no sync is in
        // progress. This waits up to 10000 ms for that.
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
        PreferencesManager.saveLastArea(app, "Abu Dhabi");
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void facilityFoundWithDistanceOpensTheIndoorMapInTheVenueTheUserIsIn() throws Exception {
        // about 1.5 km north of the demo mall
        PreferencesManager.setLastGpsLocation(app, 24.4674f, 54.3773f);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FacilitySearchFragment facilities = page(FacilitySearchFragment.class);
        facilities.searchWithText("coffee");
        // Exactly two rows: index 0 is the venue header and index 1 the matching facility.
        ListView list = listOf(facilities, 2);
        View venueRow = list.getAdapter().getView(0, null, list);
        assertEquals("Capital Demo Mall", text(venueRow, R.id.item_venue_text));
        // The distance is measured from the stored GPS fix.
        assertEquals("1.5 km", text(venueRow, R.id.item_venue_distance));
        assertEquals("Coffee Corner", text(list.getAdapter().getView(1, null, list), R.id.item_facility_text));

        // Tells bus listeners the device is in venue 1, so the click below takes the path that
        // opens the indoor map.
        BusProvider.getInstance().post(new IndoorChangedMallFloor(null, VenueDBSession.getVenueById(app, "1")));
        // Position 1 and id 1 select the facility row, not the venue header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(VenueIndoorMapActivity.class.getName(), waitForStartedActivity());
        // A nonzero detail-sync timestamp for venue 1 shows the venue's details were synced on the
        // way to the map.
        assertTrue(PreferencesManager.getVenueDetailSyncTimestamp(app, 1) > 0);
        assertEquals("1", PreferencesManager.getCurrentSelectedVenueId(app));
    }

    @Test
    public void productFoundWithoutGpsFixHasNoDistanceAndOpensTheRouteFromOutside() throws Exception {
        // No GPS fix is stored in this test, which is why the venue row hides its distance.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ProductSearchFragment products = page(ProductSearchFragment.class);
        products.searchWithText("espresso");
        // -1 accepts any nonzero row count, since only the last row is used.
        ListView list = listOf(products, -1);
        View venueRow = list.getAdapter().getView(0, null, list);
        assertEquals("Capital Demo Mall", text(venueRow, R.id.item_venue_text));
        assertEquals(View.GONE, venueRow.findViewById(R.id.item_venue_distance).getVisibility());

        // The product is taken as the last row, counted from the adapter, rather than at a fixed
        // index.
        int productRow = list.getAdapter().getCount() - 1;
        assertEquals("Espresso", text(list.getAdapter().getView(productRow, null, list), R.id.item_product_text));
        list.performItemClick(list.getAdapter().getView(productRow, null, list), productRow, productRow);
        // Without a fix or an indoor venue, the click opens the outdoor GPS screen.
        assertEquals(BaseGpsLocationActivity.class.getName(), waitForStartedActivity());
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyView() throws Exception {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FacilitySearchFragment facilities = page(FacilitySearchFragment.class);
        facilities.searchWithText("coffee");
        // The first search fills the list so that hiding it afterwards is a real change and not
        // the initial state.
        ListView list = listOf(facilities, 2);
        facilities.searchWithText("nothing like this");
        idleUntil(10000, () -> list.getVisibility() == View.GONE);
        // Asserted again after idleUntil because the wait's own result is not checked.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, facilities.getView().findViewById(R.id.search_empty_view).getVisibility());
    }

    /**
     * Polls up to 10000 ms, consuming queued starts and skipping intents without a component. The
     * one-element array lets the lambda keep what it found. Returns the started class name, or
     * null if nothing started.
     */
    private String waitForStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(10000, () -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0] == null ? null : started[0].getComponent().getClassName();
    }

    /**
     * Returns the first fragment of the given type held by the activity's support fragment
     * manager. It fails the test if there is none.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not a page");
    }

    /** The fragment's result list once it has rows (exactly this many when rows is not -1). */
    private static ListView listOf(Fragment fragment, int rows) throws InterruptedException {
        // idleUntil polls up to 10000 ms; the assertions after it fail the test if the list never
        // filled.
        ListView list = fragment.getView().findViewById(R.id.lvSearchList);
        idleUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && (rows == -1 || list.getAdapter().getCount() == rows));
        assertNotNull(list.getAdapter());
        if (rows != -1) {
            assertEquals(rows, list.getAdapter().getCount());
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    private static String text(View row, int id) {
        // Assumes the id names a TextView inside the row; any other view type throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
