/*
 * Feeds Firebase messages to the app's messaging service and checks the notifications it posts,
 * and checks that creating the location service registers the device token with the stub server.
 * Messages are built as data maps, wrapped into start intents by
 * FirebaseMessagingService.newMessageIntent, and run through a Robolectric service controller.
 */
package ae.solsanex.dmat.capitalguide.services;

import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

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
    public void aFriendRequestPushBecomesANotificationWithAcceptAndReject() throws Exception {
        // Fetches the signed-in user's profile through the REST client, blocking for the first
        // emitted value, and saves it locally before any push is handled.
        UserDBSession.saveUser(app, new RestClient().getApiService()
                .getUserProfile(PreferencesManager.getUserToken(app), String.valueOf(alice.id)).toBlocking().first());
        Store.User carol = servers.store().newUser(false);
        // A pending request from a new user to the signed-in one; its id is the notification id
        // looked up below.
        Store.FriendRequest request = servers.store().addRequest(carol.id, alice.id);

        // a message of another kind, without a category, is passed over
        Map<String, String> other = new HashMap<>();
        other.put("title", "Weekend sale");
        // This map has a title but no category key; the zero count that follows shows such a
        // message posts nothing.
        Robolectric.buildService(MyGcmListenerService.class, FirebaseMessagingService.newMessageIntent(app,
                MyGcmListenerService.class, new RemoteMessage(other))).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        Map<String, String> data = new HashMap<>();
        data.put("category", "FRIEND_REQUEST");
        data.put("requestId", String.valueOf(request.id));
        data.put("toUserName", "Carol");
        Intent push = FirebaseMessagingService.newMessageIntent(app, MyGcmListenerService.class, new RemoteMessage(data));
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        // The notification is looked up under the request id narrowed to int.
        Notification notification = shadowOf(manager).getNotification((int) request.id);
        assertNotNull(notification);
        assertEquals("Carol", shadowOf(notification).getContentTitle().toString());
        // Two actions are expected, one to accept and one to reject the request.
        assertEquals(2, notification.actions.length);
    }

    @Test
    public void theDeviceTokenIsRegistered() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Only create runs, with no start command, so the token registration checked here has to
        // happen in onCreate.
        ServiceController<MainLocationService> location = Robolectric.buildService(MainLocationService.class).create();
        // Polls the deviceToken field of the Store.User object signIn returned, which the stub
        // server fills when the app registers.
        waitFor(() -> alice.deviceToken != null);
        location.destroy();
        // The registered token must equal the one FirebaseInstanceId reports in this process.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), alice.deviceToken);
    }
}
