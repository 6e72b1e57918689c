/*
 * Checks the ads flow built on beacon sightings: the ads manager turns a visible beacon into a
 * stored ad, the list and detail screens show and mark it, viewed ads past their time are cleared,
 * a subscription with notifications off yields no ad, and a beacon ranged by the location service
 * ends in the ads dialog and list. setUp signs a user in and runs a full sync until the sync state
 * is back to NONE, so the synced data sits in the local tables before each test. Stored ads are
 * counted through the content resolver by adsCount.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static ae.solsanex.dmat.capitalguide.navigation.BeaconVenueTest.range;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;

import com.norlavik.service.LocalizationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.provider.FirebaseInitProvider;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsManager;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsWrapper;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.dialogs.DialogInstructionsActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.AboutActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsDetailActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        Intent intent = new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL);
        Robolectric.buildService(MainSyncService.class, intent).create().startCommand(0, 1);
        idleUntil(10000, () -> PreferencesManager.getCurrentSyncState(app) == MainSyncService.SyncAllState.NONE.ordinal());
    }

    @After
    public void tearDown() {
        AppHost.stopServers(servers);
    }

    @Test
    public void beaconAdIsListedOpenedMarkedViewedAndClearedWhenOld() throws Exception {
        List<List<AdsWrapper>> received = new ArrayList<>();
        // received::add collects every list of ads the manager hands back; handling one beacon is
        // expected to deliver exactly one list.
        AdsManager adsManager = new AdsManager(app, received::add);
        adsManager.subscribeOnBeaconsAds();
        adsManager.handleVisibleBeacons(Collections.singletonList(new Beacon.Builder()
                .setId1("F7826DA6-4FA2-4E98-8024-BC5B71E0893E").setId2("1").setId3("1").build()));
        // No looper idle follows, so the ad list must be delivered during handleVisibleBeacons
        // itself.
        adsManager.unSubscribeFromBeaconsAds();
        assertEquals(1, received.size());
        assertEquals(1, adsCount("ads_viewed = 0"));
        // the row counts every minute left, hours included
        ContentValues twoHours = new ContentValues();
        // Expiry is now plus 7 230 000 ms, two hours and 30 s; the extra 30 s keeps at least 120
        // whole minutes left while the test runs, so the label reads 120.
        twoHours.put("expire_time", System.currentTimeMillis() + 2 * 60 * 60 * 1000 + 30000);
        // A null selection updates every row of the ads table.
        app.getContentResolver().update(Contract.AdsTable.contentUri, twoHours, null, null);

        ActivityController<AdsListActivity> listController = Robolectric.buildActivity(AdsListActivity.class,
                new Intent(app, AdsListActivity.class).putExtra("only_new_ads", true)).setup();
        ListView list = listController.get().findViewById(R.id.ads_list_view);
        // The list fills asynchronously, so the test waits for its single row before reading it.
        idleUntil(10000, () -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("120 minutes left", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_ads_remaining_time)).getText().toString());
        // Builds the first row's view and clicks position 0 with id 0, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent detailIntent = shadowOf(listController.get()).getNextStartedActivity();
        assertEquals(AdsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        AdsDetailActivity detail = Robolectric.buildActivity(AdsDetailActivity.class, detailIntent).setup().get();
        assertEquals("Capital Demo Mall", ((TextView) detail.findViewById(R.id.ads_detail_venue_name)).getText().toString());
        assertEquals("Fresh coffee at Coffee Corner", ((TextView) detail.findViewById(R.id.ads_detail_text)).getText().toString());

        // Taking the list screen through pause, stop and destroy is what the wait below expects to
        // leave the ad marked as viewed.
        listController.pause().stop().destroy();
        idleUntil(10000, () -> adsCount("ads_viewed = 1") == 1);
        assertEquals(1, adsCount("ads_viewed = 1"));

        // once its time is over, a viewed ad is cleared when the ads manager starts again
        ContentValues expired = new ContentValues();
        // An expiry one second in the past makes the viewed ad old.
        expired.put("expire_time", System.currentTimeMillis() - 1000);
        app.getContentResolver().update(Contract.AdsTable.contentUri, expired, null, null);
        // The manager is only constructed, never subscribed, so clearing expired viewed ads has to
        // start on construction.
        new AdsManager(app, received::add);
        idleUntil(10000, () -> adsCount(null) == 0);
        assertEquals(0, adsCount(null));
    }

    @Test
    public void aVenueWhoseSubscriptionHasNotificationsOffGivesNoAd() {
        ContentValues off = new ContentValues();
        off.put("push_notification_on", 0);
        // Turns notifications off on every subscription row, so the ad for the same beacon must
        // not be stored.
        app.getContentResolver().update(Contract.SubscriptionsTable.contentUri, off, null, null);
        AdsManager adsManager = new AdsManager(app, ads -> { });
        adsManager.subscribeOnBeaconsAds();
        adsManager.handleVisibleBeacons(Collections.singletonList(new Beacon.Builder()
                .setId1("F7826DA6-4FA2-4E98-8024-BC5B71E0893E").setId2("1").setId3("1").build()));
        adsManager.unSubscribeFromBeaconsAds();
        assertEquals(0, adsCount(null));
    }

    @Test
    public void adOfABeaconTheLocationServiceRangesRaisesTheAdsNotice() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Reports Bluetooth LE as present so beacon ranging can start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the beacon's venue starts its positioning service too
        LocalizationService indoors = Robolectric.buildService(LocalizationService.class).create().get();
        // A bindService call for LocalizationService then connects to the binder of the service
        // created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalizationService.class),
                indoors.onBind(new Intent(app, LocalizationService.class)));
        Robolectric.buildActivity(AboutActivity.class).setup();
        MainLocationService.startLocationService(app);
        ServiceController<MainLocationService> location = Robolectric.buildService(MainLocationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        range(new Beacon.Builder().setId1("F7826DA6-4FA2-4E98-8024-BC5B71E0893E").setId2("1").setId3("1").build());
        Intent[] adsNotice = new Intent[1];
        waitFor(10000, () -> {
            // Drains every started service and keeps the last one whose key_command extra equals
            // 111; intents without the extra read as 0 and are skipped.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getIntExtra("key_command", 0) == 111) adsNotice[0] = started;
            }
            return adsNotice[0] != null;
        });

        ServiceController<ServiceNotification> notices = Robolectric.buildService(ServiceNotification.class, adsNotice[0]).create();
        // The notification service's binder is registered before its start command, so binds made
        // during that command connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceNotification.class),
                notices.get().onBind(null));
        notices.startCommand(0, 1);
        // The activity the notice started is built from its intent; the dialog it shows is then
        // the latest one.
        Robolectric.buildActivity(DialogInstructionsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fresh coffee at Coffee Corner", shadowOf(dialog).getMessage().toString());
        // The positive button must lead, after the looper idles, to the ads list limited to new
        // ads.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AdsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(true, list.getBooleanExtra("only_new_ads", false));
        location.destroy();
    }

    /**
     * Counts ads rows matching an SQL selection, all rows when it is null; try-with-resources
     * closes the cursor after the count is read.
     */
    private int adsCount(String selection) {
        try (Cursor cursor = app.getContentResolver().query(Contract.AdsTable.contentUri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
