/*
 * Exercises venue screens after signing alice in against stub servers, running a full sync through
 * MainSyncService and selecting venue "1". The first test answers the venue's for-result request
 * by building SyncDataActivity from it, waits for that to finish and hands its result back. It
 * then checks table row counts, the header text and theme colour, and walks types, categories and
 * facilities to the indoor map. Each next activity is built from the intent the previous one
 * started. The second test turns maps off in the subscriptions table and expects the map buttons
 * to start no map and show the limit message.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.categories.CategoriesActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.categories.TypesActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.facility.FacilitiesActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        Intent intent = new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL);
        // create() then startCommand with flags 0 and start id 1, the arguments Android passes to
        // onStartCommand.
        Robolectric.buildService(MainSyncService.class, intent).create().startCommand(0, 1);
        // The sync state is stored as an int, so it is compared with the ordinal of
        // SyncAllState.NONE; the wait allows up to 10000 ms.
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
        // Selected before any VenueActivity is built.
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void venueSyncsThemesAndLeadsThroughTypesCategoriesFacilitiesToTheMap() throws Exception {
        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class).setup().get();
        // Must run first: it answers the sync request the venue screen made at setup, and the
        // counts below come from that sync.
        runVenueSync(venue);
        // Exact counts for venue 1's stub data; the two link tables only need to be non-empty.
        assertEquals(3, count(Contract.FloorsTable.contentUri));
        assertEquals(6, count(Contract.ShopsTable.contentUri));
        assertEquals(2, count(Contract.SpacesTable.contentUri));
        assertEquals(5, count(Contract.ProductsTable.contentUri));
        assertEquals(3, count(Contract.TypesTable.contentUri));
        assertEquals(4, count(Contract.CategoriesTable.contentUri));
        assertTrue(count(Contract.SpacesProductsTable.contentUri) > 0);
        assertTrue(count(Contract.ShopProductsTable.contentUri) > 0);

        TextView header = venue.findViewById(R.id.venue_header_full_name);
        // The header fills in after the sync result arrives; the wait allows up to 10 s, and the
        // assert after it reports the actual text on a mismatch.
        idleUntil(10000, () -> "Welcome to the Capital Demo Mall".contentEquals(header.getText()));
        assertEquals("Welcome to the Capital Demo Mall", header.getText().toString());
        assertEquals(Color.parseColor("#FFCA28"),
                ((TextView) venue.findViewById(R.id.categories_text_view)).getCurrentTextColor());

        venue.findViewById(R.id.venue_module_categories_button).performClick();
        // next() fails with a message naming TypesActivity if the click started no such screen.
        TypesActivity types = Robolectric.buildActivity(TypesActivity.class, next(venue, TypesActivity.class)).setup().get();
        ListView typeList = listOf(types, 3);
        assertEquals("Food & Drinks", rowText(typeList, 2));
        // "Food & Drinks" at position 2 leads to a category list of two rows.
        click(typeList, 2);

        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class,
                next(types, CategoriesActivity.class)).setup().get();
        ListView categoryList = listOf(categories, 2);
        assertEquals("Coffee", rowText(categoryList, 1));
        // "Coffee" at position 1 leads to a list of one shop.
        click(categoryList, 1);

        FacilitiesActivity facilities = Robolectric.buildActivity(FacilitiesActivity.class,
                next(categories, FacilitiesActivity.class)).setup().get();
        ListView shopList = listOf(facilities, 1);
        assertEquals("Coffee Corner", rowText(shopList, 0));
        click(shopList, 0);
        // Tapping the shop must start the indoor map.
        assertNotNull(next(facilities, VenueIndoorMapActivity.class));
    }

    @Test
    public void mapTurnedOffByTheSubscriptionStaysClosed() throws Exception {
        ContentValues off = new ContentValues();
        off.put("maps_on", 0);
        // Passes no selection or arguments, so no row filter reaches the provider.
        app.getContentResolver().update(Contract.SubscriptionsTable.contentUri, off, null, null);

        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class,
                new Intent(app, VenueActivity.class).putExtra(VenueActivity.NOT_RELOAD_FLOORS, "1")).setup().get();
        venue.findViewById(R.id.venue_go_to_map_button).performClick();
        venue.findViewById(R.id.venue_map_button).performClick();
        // started() returns null once it has popped every started intent without finding the map.
        assertNull(started(venue, VenueIndoorMapActivity.class));
        // findText returns the first non-empty text in the alert's view, so the limit message must
        // come before any other text there.
        assertEquals(app.getString(R.string.map_limited_message),
                findText(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));
    }

    private void runVenueSync(VenueActivity venue) throws InterruptedException {
        // The request must carry the venue id selected in setUp.
        Intent request = shadowOf(venue).getNextStartedActivityForResult().intent;
        assertEquals("1", request.getStringExtra(SyncDataActivity.EXTRA_VENUE_ID));
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, request).setup().get();
        // The progress bar is taken from the latest dialog right after setup, before the wait;
        // after the sync its progress must read 100.
        ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.sync_progress_bar);
        idleUntil(10000, sync::isFinishing);
        assertEquals(100, progress.getProgress());
        Intent result = shadowOf(sync).getResultIntent();
        assertEquals(ISyncView.SyncResult.SyncResultSuccess, result.getSerializableExtra(SyncDataActivity.RESULT_EXTRA));
        // Hands back the sync's own result code and intent against the venue's original request.
        shadowOf(venue).receiveResult(request, shadowOf(sync).getResultCode(), result);
    }

    private static Intent next(Activity from, Class<?> target) {
        Intent intent = started(from, target);
        assertNotNull(target.getSimpleName() + " not started", intent);
        return intent;
    }

    /**
     * Pops started intents one at a time, discarding those without a component or for another
     * class. It returns the first match, or null when the queue empties; the discarded intents are
     * gone for later calls.
     */
    private static Intent started(Activity from, Class<?> target) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !target.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    private static ListView listOf(Activity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(R.id.base_list_data_list);
        // Waits until the adapter is set and holds exactly rows items; the assert then reports the
        // real count if the wait ended without it.
        idleUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static String rowText(ListView list, int position) {
        return findText(list.getAdapter().getView(position, null, list));
    }

    /**
     * Depth-first search that returns the first non-empty text among the children; a TextView
     * passed in directly returns its text even when empty. For a row holding an empty TextView and
     * then one reading "Coffee", the result is "Coffee".
     */
    private static String findText(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (!(view instanceof android.view.ViewGroup)) {
            return null;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            String text = findText(group.getChildAt(i));
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        // Passes a freshly built row view, the position and the adapter's item id, as a tap on
        // that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private int count(Uri uri) {
        // A null projection and selection query all rows; try-with-resources closes the cursor
        // after counting.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
