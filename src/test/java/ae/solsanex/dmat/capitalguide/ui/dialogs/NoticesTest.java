/*
 * Drives the app's notice queue end to end against stub servers with alice signed in. It queues
 * four notices through the notification service and opens the dialog activity that the service
 * starts. It then answers each dialog in turn. Each click must bring up a new dialog, and
 * accepting the friend request must create a friendship on the stub server. The sync progress
 * dialog is expected to stay showing at the end.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.AboutActivity;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private Application app;
    private StubServers servers;
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void queuedNoticesShowOneByOneAndCloseByTheirButtons() throws Exception {
        // Carol's request to alice gives the friend-request notice a real request id to accept.
        Store.User carol = servers.store().newUser(false);
        Store.FriendRequest request = servers.store().addRequest(carol.id, alice.id);
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The service is created but not started; registering its binder below makes a bindService
        // for this component in the app receive this same instance.
        ServiceController<ServiceNotification> service = Robolectric.buildService(ServiceNotification.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceNotification.class),
                service.get().onBind(null));

        ServiceNotification.showSyncLoadingProgress(app);
        ServiceNotification.showNewVersionAvailability(app);
        ServiceNotification.showNotificationSensorsMissing(app);
        // Each of these calls only queues a start intent on the shadow application; the loop below
        // feeds the queued intents, in order, to the one service instance until the queue is
        // empty.
        ServiceNotification.hideNotificationFriendRequest(app, "Carol", String.valueOf(request.id));
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(command).startCommand(0, 1);
        }
        // Other activities may have been started before the dialog activity, so started intents
        // are skipped until DialogInstructionsActivity's is found.
        Intent dialogs = shadowOf(app).getNextStartedActivity();
        while (!DialogInstructionsActivity.class.getName().equals(dialogs.getComponent().getClassName())) {
            dialogs = shadowOf(app).getNextStartedActivity();
        }
        Robolectric.buildActivity(DialogInstructionsActivity.class, dialogs).setup();

        // the app also queues its Wi-Fi notice: the host has no Wi-Fi
        AlertDialog wifi = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wi_fi_connect), wifi.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // After the Wi-Fi notice, the test expects the notices in the reverse of the order they
        // were queued: friend request, missing sensors, new version, and sync progress last.
        // assertNotSame checks that each click made a new dialog the latest one.
        click(wifi, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog friendRequest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(wifi, friendRequest);
        click(friendRequest, DialogInterface.BUTTON_POSITIVE);
        // The accept is answered through the stub server, so the test waits for the friendship to
        // appear there before reading the next dialog.
        waitFor(() -> servers.store().friendship(alice.id, carol.id) != null);
        AlertDialog noSensors = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(friendRequest, noSensors);
        click(noSensors, DialogInterface.BUTTON_POSITIVE);
        AlertDialog updates = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(noSensors, updates);
        click(updates, DialogInterface.BUTTON_NEGATIVE);
        // The progress notice is a plain Dialog, not an AlertDialog, and is recognised by its sync
        // progress bar view.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(updates, progress);
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.sync_progress_bar));
    }

    /**
     * Clicks a dialog button and then runs the main looper's queue, so the dismissal and the
     * showing of the next dialog are done before the caller reads ShadowDialog.getLatestDialog.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
