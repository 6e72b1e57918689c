/*
 * Syncs everything for alice, selects venue 1 and runs SyncDataActivity for it directly, waiting
 * until it finishes. Only then is VenueSearchActivity built; its search pages are fragments found
 * by class. Each test waits for a page's first rows to include a known item, searches, and checks
 * which visible texts show up. rows() polls until the texts stop changing and hold the expected
 * item, or ten seconds pass.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.VenueSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.FacilitySearchFragment;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.ProductSearchFragment;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class VenueSearchActivityTest {

    private Application app;
    private StubServers servers;
    private VenueSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        Intent intent = new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL);
        Robolectric.buildService(MainSyncService.class, intent).create().startCommand(0, 1);
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        // Built directly with the venue id; no result goes anywhere, since only the synced venue
        // data is needed.
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class,
                new Intent(app, SyncDataActivity.class).putExtra(SyncDataActivity.EXTRA_VENUE_ID, "1")).setup().get();
        idleUntil(10000, sync::isFinishing);
        // Built after the venue sync so the search pages open on synced data.
        activity = Robolectric.buildActivity(VenueSearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void shopsOfTheSyncedVenueAreFoundByName() throws Exception {
        FacilitySearchFragment facilities = page(FacilitySearchFragment.class);
        // Waits for the unfiltered list to show "Urban Shoes", so the search below starts from
        // loaded rows.
        rows(facilities, "Urban Shoes");
        facilities.searchWithText("coffee");
        List<String> rows = rows(facilities, "Coffee Corner");
        assertTrue(rows.toString(), rows.contains("Coffee Corner"));
        // A facility row also shows its category, so "Food & Drinks" appears next to "Coffee
        // Corner".
        assertTrue(rows.toString(), rows.contains("Food & Drinks"));
        assertTrue(rows.toString(), !rows.contains("Urban Shoes"));
    }

    @Test
    public void productsAndSpacesOfTheSyncedVenueAreFoundByName() throws Exception {
        ProductSearchFragment products = page(ProductSearchFragment.class);
        rows(products, "Cappuccino");
        products.searchWithText("espresso");
        List<String> rows = rows(products, "Espresso");
        // A product row shows its shop too: "Espresso" comes with "Coffee Corner".
        assertTrue(rows.toString(), rows.contains("Coffee Corner"));
        assertTrue(rows.toString(), !rows.contains("Cappuccino"));

        products.searchWithText("sneaker");
        // A second search on the same fragment replaces the earlier results: "Espresso" must be
        // gone.
        rows = rows(products, "Sneaker Wall");
        assertTrue(rows.toString(), rows.contains("Urban Shoes"));
        assertTrue(rows.toString(), !rows.contains("Espresso"));
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Thrown when no fragment in the activity's manager is of the given type.
        throw new AssertionError(type.getSimpleName() + " is not a page");
    }

    /** The visible texts of the fragment's result rows, once they settle (and hold the given text). */
    private static List<String> rows(Fragment fragment, String expected) throws InterruptedException {
        ListView list = fragment.getView().findViewById(R.id.lvSearchList);
        List<String> texts = new ArrayList<>();
        // The deadline is wall-clock, ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        int stable = 0;
        while (System.currentTimeMillis() < end && stable < 12) {
            List<String> now = texts(list);
            // The counter rises only when this round's texts equal the last round's and contain
            // the expected text; any change resets it to 0. Twelve such rounds, 50 ms apart, mean
            // about 0.6 s of unchanged rows.
            stable = now.equals(texts) && now.contains(expected) ? stable + 1 : 0;
            texts = now;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked even when the loop ended on the deadline; callers assert on the returned texts.
        assertEquals(View.VISIBLE, list.getVisibility());
        return texts;
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() == null) {
            return texts;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with the list as parent.
            collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // GONE or INVISIBLE views are skipped with all their children, so hidden labels do not
        // count as results.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
