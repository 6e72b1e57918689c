/*
 * Checks that positions sent over the socket server by another user and by a child's tracker
 * update alice's local friends and children tables and reach her through the event bus. The test
 * first syncs alice's friends and children, starts the location service and registers itself on
 * the bus. It then opens two extra socket clients that keep sending positions until all four event
 * types have arrived. Finally it posts a child delete event and waits for the child to vanish from
 * the stub store.
 */
package ae.solsanex.dmat.capitalguide.websockets;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.ChildDeleteEvent;
import ae.solsanex.dmat.capitalguide.events.location.GpsChildLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.GpsFriendLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChildChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationFriendChangedEvent;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import io.socket.client.IO;
import io.socket.client.Socket;
import stubs.server.StubServers;
import stubs.server.Store;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A position sent over the socket by a friend (bob, from his own socket) or by a
 * child's tracker reaches alice's app: the friends and children tables and the pins' events.
 * Deleting a child sends child_delete.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketPositionsTest {

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> locationService;
    /**
     * The bus subscribers below add to this list while the polling check streams over it, so it is
     * wrapped in a synchronized list.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Extra sockets opened by connect; tearDown disconnects each of them.
     */
    private final List<Socket> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Firebase's init provider is set up before the servers start, so Firebase is initialised
        // for the app as it would be by the provider at start-up.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
    }

    @After
    public void tearDown() {
        // Null when the test failed before the location service was built.
        if (locationService != null) locationService.destroy();
        for (Socket socket : others) socket.disconnect();
        AppHost.stopServers(servers);
    }

    /**
     * Each subscriber records its event; Otto calls them only while this instance is registered on
     * the bus.
     */
    @Subscribe
    public void on(GpsFriendLocationEventItem event) {
        events.add(event);
    }

    @Subscribe
    public void on(IndoorLocationFriendChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(GpsChildLocationEventItem event) {
        events.add(event);
    }

    @Subscribe
    public void on(IndoorLocationChildChangedEvent event) {
        events.add(event);
    }

    @Test
    public void friendAndChildPositionsReachTheApp() throws Exception {
        Store.User alice = AppHost.signIn(app, servers, "alice@example.com");
        Store.Child child = servers.store().newChild(alice.id);
        // A full sync fills the local tables. The wait then requires friend 2, whose row later
        // carries bob's coordinates, and the new child to be stored.
        Robolectric.buildService(MainSyncService.class,
                new Intent(app, MainSyncService.class).putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL))
                .create().startCommand(0, 1);
        idleUntil(10_000, () -> FriendDBSession.getFriendById(app, "2") != null
                && ChildDBSession.getChildById(app, String.valueOf(child.id)) != null);

        MainLocationService.startLocationService(app);
        // startLocationService only queues a start intent; the service is built from that intent,
        // started, and kept so tearDown can destroy it.
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        BusProvider.getInstance().register(this);

        // bob's app and the child's tracker send their positions over their own sockets
        String bobToken = servers.store().issueToken(servers.store().userByEmail("bob@example.com").id);
        Socket bob = connect(bobToken);
        Socket tracker = connect(child.code);
        // All four positions are sent again on every poll, so the check does not depend on when
        // the sockets have connected and sent their tokens. Each round then runs the main looper
        // ten times with 50 ms pauses, about half a second, so work posted from socket threads is
        // handled. Four distinct classes means every subscribed event type has been seen at least
        // once.
        idleUntil(15_000, () -> {
            send(bob, "gps_coordinates", "{\"lat\":24.4540,\"lng\":54.3770}");
            send(bob, "indoor_coordinates", "{\"x\":120,\"y\":340,\"z\":1,\"in_mall\":1}");
            send(tracker, "gps_coordinates", "{\"lat\":24.4541,\"lng\":54.3771}");
            send(tracker, "indoor_coordinates", "{\"x\":220,\"y\":140,\"z\":0,\"in_mall\":1}");
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(50);
            }
            return events.stream().map(Object::getClass).distinct().count() >= 4;
        });

        Friend friend = FriendDBSession.getFriendById(app, "2");
        // Coordinates are compared as parsed numbers with a tolerance, since the stored string may
        // be formatted differently, for example 24.454 for 24.4540.
        assertEquals(24.4540, Double.parseDouble(friend.getGps_latitude()), 1e-9);
        assertEquals(54.3770, Double.parseDouble(friend.getGps_longitude()), 1e-9);
        assertEquals("120", friend.getX());
        assertEquals("340", friend.getY());
        assertEquals("1", friend.getZ());
        assertEquals("1", friend.getIn_mall());
        ChildEntity kid = ChildDBSession.getChildById(app, String.valueOf(child.id));
        assertEquals(24.4541, Double.parseDouble(kid.getGps_latitude()), 1e-9);
        assertEquals("220", kid.getX());
        assertEquals("1", kid.getIn_mall());
        for (Class<?> type : new Class<?>[]{GpsFriendLocationEventItem.class, IndoorLocationFriendChangedEvent.class,
                GpsChildLocationEventItem.class, IndoorLocationChildChangedEvent.class}) {
            assertTrue("pins get " + type.getSimpleName(), events.stream().anyMatch(type::isInstance));
        }

        // the child list deletes the child (REST) and then tells the socket
        BusProvider.getInstance().post(new ChildDeleteEvent((int) child.id));
        idleUntil(10_000, () -> servers.store().child(child.id) == null);
        assertNull("child_delete reached the socket server", servers.store().child(child.id));
        BusProvider.getInstance().unregister(this);
    }

    private Socket connect(String token) throws Exception {
        // Connects to the socket server's /v2 namespace and, once connected, sends the token as
        // the token event: bob's issued token for him, or the child's code for the tracker.
        Socket socket = IO.socket(servers.socketUrl() + "/v2");
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("token", token));
        socket.connect();
        others.add(socket);
        return socket;
    }

    /**
     * Parses the JSON text and emits it as a JSONObject; a parse failure becomes an
     * AssertionError, so callers need no checked exception.
     */
    private static void send(Socket socket, String event, String json) {
        try {
            socket.emit(event, new JSONObject(json));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sleeps without a checked exception so it can run inside the idleUntil lambda; on an
     * interrupt the thread's flag is set again.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
