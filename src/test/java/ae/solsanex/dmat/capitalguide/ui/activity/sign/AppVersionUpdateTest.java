/*
 * Tests how the app reacts to the server's version data in three ways: a newer app version, the
 * same version, and a retired API version. Each test first changes the stub store's seed or flags,
 * then calls syncFromTheMap. That helper builds VenuesMapActivity, finds the MainSyncService start
 * it queued, runs it until the stored sync state is NONE, and collects the ServiceNotification
 * starts with command 113. The newer-version test then runs that notification service and the
 * dialog activity it starts. The retired-API test follows the queued starts to WelcomeActivity.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.dialogs.DialogInstructionsActivity;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version sync that the venues map starts, and the update dialog it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionUpdateTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // Raises the server's app version above the seeded one, which theSameVersionShowsNothing
        // shows is stored as 4.
        servers.store().seed.getAsJsonObject("app_version").addProperty("version", "5");
        List<Intent> notices = syncFromTheMap();
        assertEquals(1, notices.size());
        // The service is built by hand, and bindService is mapped to this instance's binder so a
        // bind for ServiceNotification reaches it. onStartCommand is then called with the notice
        // intent.
        ServiceNotification service = Robolectric.buildService(ServiceNotification.class, notices.get(0)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceNotification.class), service.onBind(null));
        service.onStartCommand(notices.get(0), 0, 1);
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogInstructionsActivity.class.getName(), dialogIntent.getComponent().getClassName());
        Robolectric.buildActivity(DialogInstructionsActivity.class, dialogIntent).setup();
        // Runs the posted work so the update dialog is actually shown before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.updates_available_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        assertTrue(syncFromTheMap().isEmpty());
        // With the unchanged seed, the stored web version is 4 and no notice is requested.
        assertEquals(4, PreferencesManager.getRecentAppVersionOnWeb(app));
    }

    @Test
    public void aRetiredApiVersionLeadsToWelcomesUpdateDialog() throws Exception {
        servers.store().apiVersionRetired = true;
        syncFromTheMap();
        Intent welcome;
        // Consumes started activities until WelcomeActivity turns up, or until the queue runs dry
        // and welcome is null.
        while ((welcome = shadowOf(app).getNextStartedActivity()) != null
                && !new ComponentName(app, WelcomeActivity.class).equals(welcome.getComponent())) {
        }
        // The retired API version is remembered in preferences as "v3".
        assertEquals("v3", PreferencesManager.getRegectedVersionApi(app));
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the map, runs the sync service it starts, and returns the notices asked of ServiceNotification. */
    private List<Intent> syncFromTheMap() throws InterruptedException {
        Robolectric.buildActivity(VenuesMapActivity.class).setup();
        Intent sync;
        // Skips queued service starts until the map's MainSyncService start.
        while ((sync = shadowOf(app).getNextStartedService()) != null
                && !sync.getComponent().getClassName().equals(MainSyncService.class.getName())) {
        }
        Robolectric.buildService(MainSyncService.class, sync).create().startCommand(0, 1);
        List<Intent> notices = new ArrayList<>();
        // Up to 200 rounds of idling and 50 ms sleeps, about 10 s, until the sync state returns to
        // NONE.
        for (int i = 0; i < 200 && PreferencesManager.getCurrentSyncState(app) != MainSyncService.SyncAllState.NONE.ordinal(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Drains every queued service start, keeping only ServiceNotification starts whose
        // key_command extra is 113. Missing extras read as 0 and are dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(ServiceNotification.class.getName())
                    && started.getIntExtra("key_command", 0) == 113) notices.add(started);
        }
        return notices;
    }
}
