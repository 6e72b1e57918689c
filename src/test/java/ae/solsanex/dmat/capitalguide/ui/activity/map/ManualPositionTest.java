/*
 * Walks through positioning by hand at a venue whose ground floor is marked as the "indooratlas"
 * type. The test first grants location permissions, stores a last GPS point and adds a gyroscope,
 * then patches the synced venue and floor rows and starts the location service before building the
 * map screen. It accepts the offer, picks the first floor in the list, and checks the floor and
 * venue saved for manual positioning. It then waits for the calibration fragment and polls for up
 * to 70 seconds for the error dialog, after which that fragment must be gone. dialogSaying and
 * shows find a showing AlertDialog by searching its whole view tree for an exact text.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.syncVenue;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Near a venue with IndoorAtlas floors and no position, the map offers positioning by hand
 * and the floor choice; the chosen floor starts IndoorAtlas, whose calibration notice closes with
 * an error when no position comes within a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualPositionTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        // Permissions, the last GPS point and a gyroscope in the shadow sensor manager are all in
        // place before any service or activity is created, so those find them from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesManager.setLastGpsLocation(app, 24.4539f, 54.3773f);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void userNearVenueChoosesFloorByHand() throws Exception {
        syncVenue(app, 1);
        // The venue as an IndoorAtlas venue: its key and secret, its ground floor an IndoorAtlas floor.
        ContentValues atlas = new ContentValues();
        atlas.put("indoor_atlas_api_key", "atlas-key");
        atlas.put("indoor_atlas_secret", "atlas-secret");
        // These updates run after syncVenue, so the synced rows stay as they are and only the
        // listed columns of venue 1 and floor 10 change.
        app.getContentResolver().update(Contract.VenuesTable.contentUri, atlas, "venue_id = ?", new String[]{"1"});
        ContentValues floor = new ContentValues();
        floor.put("type", "indooratlas");
        app.getContentResolver().update(Contract.FloorsTable.contentUri, floor, "floor_id = ?", new String[]{"10"});
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // create() followed by startCommand with flags 0 and start id 1 runs the service's start
        // path the way a real start would; the service is destroyed at the end of the test.
        ServiceController<MainLocationService> locationService = Robolectric.buildService(MainLocationService.class).create().startCommand(0, 1);
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        VenueIndoorMapActivity activity = Robolectric.buildActivity(VenueIndoorMapActivity.class).setup().get();

        String offer = app.getString(R.string.start_position_in_venue, "Capital Demo Mall");
        // The offer is matched on its full formatted text, with the venue name filled into the
        // string resource, because shows accepts only an exact match.
        waitFor(() -> dialogSaying(offer) != null);
        dialogSaying(offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogSaying(app.getString(R.string.choose_on_what_floor)) != null);
        ListView floors = dialogSaying(app.getString(R.string.choose_on_what_floor)).getListView();
        // The first list entry must read "0"; clicking it must end with floor id "10" and venue
        // "1" stored as the manual position.
        assertEquals("0", floors.getAdapter().getItem(0));
        floors.performItemClick(floors.getAdapter().getView(0, null, floors), 0, 0);
        waitFor(() -> "10".equals(PreferencesManager.getFloorForManualPosition(app)));
        assertEquals("1", PreferencesManager.getVenueForManualPosition(app));
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("calibrationTag") != null);

        // The 70-second limit is longer than the one-minute wait the notice has; the main looper
        // is idled every 500 ms of real time so queued work runs, and the loop ends early once the
        // error dialog shows.
        long timeout = System.currentTimeMillis() + 70_000;
        while (dialogSaying(app.getString(R.string.could_not_detect_location)) == null && System.currentTimeMillis() < timeout) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
        }
        assertNotNull(dialogSaying(app.getString(R.string.could_not_detect_location)));
        // Once the error dialog is up, the calibration fragment must have been removed.
        assertNull(activity.getFragmentManager().findFragmentByTag("calibrationTag"));
        locationService.destroy();
    }

    /**
     * Returns the first shown dialog that is an AlertDialog, is still showing and contains the
     * text anywhere in its window, or null when there is none, which the polling loops use to keep
     * waiting.
     */
    private static AlertDialog dialogSaying(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree that matches a TextView only when its whole text equals
     * the given string; a string that merely contains it does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
