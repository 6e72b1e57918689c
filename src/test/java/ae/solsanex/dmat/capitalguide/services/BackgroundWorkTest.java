/*
 * Drives the app's background paths in Robolectric against stub servers, with a signed-in user and
 * location permissions granted. Each test sets the foreground flag in preferences first, then
 * feeds the app a system input: a boot broadcast, a simulated GPS location, or connectivity and
 * battery broadcasts. Robolectric only queues the services the app starts, so the test reads their
 * intents from the shadow application and runs them through a ServiceController. Idling the main
 * looper lets receivers and posted work run. The location service controller is kept in a field so
 * tearDown can destroy it before the servers stop.
 */
package ae.solsanex.dmat.capitalguide.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.BeaconDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.LowBatteryEvent;
import ae.solsanex.dmat.capitalguide.events.NetworkStateChangedEvent;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import rx.Subscription;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background work. A boot starts the location service in the background for a short,
 * wake-locked burst that ends with an alarm which starts it again; a GPS fix in a new area looks
 * the area up and syncs that area's beacons; the system receivers post their events.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * Beacon proximity UUID; with major 1 and minor 1 it names the beacon row that the area sync
     * is expected to store.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Application app;
    private StubServers servers;
    private ServiceController<MainLocationService> locationService;
    /**
     * Filled by on() only while this object is registered on the bus; the synchronized wrapper
     * guards adds that may come from another thread.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (locationService != null) locationService.destroy();
        AppHost.stopServers(servers);
    }

    /**
     * Otto matches this method by its annotation and parameter type, so it receives events only
     * between register and unregister in systemReceiversPostTheirEvents.
     */
    @Subscribe
    public void on(NetworkStateChangedEvent event) {
        events.add(event);
    }

    @Test
    public void bootStartsBackgroundBurstThatEndsWithWakeUpAlarm() throws Exception {
        PreferencesManager.setApplicationIsForeground(app, false);
        // setPackage makes the broadcast explicit to this app's receivers; the idle that follows
        // runs onReceive and queues the service start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the receiver started is read back and later used to build the service, so its
        // action reaches onStartCommand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainLocationService.class.getName(), start.getComponent().getClassName());
        assertEquals(MainLocationService.ACTION_RUN_BACKGROUND_MODE, start.getAction());

        locationService = Robolectric.buildService(MainLocationService.class, start).create().startCommand(0, 1);
        // Taken right after the start command, the latest wake lock in the process is the one the
        // burst acquired.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue("the burst keeps the device awake", wakeLock.isHeld());

        // Advances the looper clock by 31 s, one second past the 30 s burst, so the work scheduled
        // for its end has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse("the burst ends after 30 s", wakeLock.isHeld());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("a wake-up alarm is set", alarm);

        // Fires the alarm's PendingIntent as AlarmManager would; the idle then delivers it and
        // queues the restart.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull("the alarm starts the location service again", again);
        assertEquals(MainLocationService.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void fixInNewAreaSyncsThatAreasBeacons() throws Exception {
        PreferencesManager.setApplicationIsForeground(app, true);
        MainLocationService.startLocationService(app);
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.4539);
        fix.setLongitude(54.3773);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        List<Intent> started = new ArrayList<>();
        // Each poll drains every queued start and keeps only MainSyncService intents, so other
        // starts cannot end the wait; it stops once one sync start is seen.
        idleUntil(10_000, () -> {
            for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
                if (MainSyncService.class.getName().equals(next.getComponent().getClassName())) started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals("the area comes from the geocoder or the geocode web API", "Abu Dhabi", PreferencesManager.getLastSavedArea(app));
        // Guards the empty list so a timeout fails on the assertion message instead of an index
        // error.
        Intent sync = started.isEmpty() ? null : started.get(0);
        assertNotNull("the area's beacon sync is started", sync);
        assertEquals(MainSyncService.COMMAND_SYNC_BEACONS, sync.getIntExtra(MainSyncService.KEY_COMMAND, 0));
        Robolectric.buildService(MainSyncService.class, sync).create().startCommand(0, 1);
        idleUntil(10_000, () -> BeaconDBSession.getBeaconData(app, BeaconDBSession.findHashValue(UUID, 1, 1)) != null);
        assertNotNull(BeaconDBSession.getBeaconData(app, BeaconDBSession.findHashValue(UUID, 1, 1)));
    }

    @Test
    public void systemReceiversPostTheirEvents() throws Exception {
        PreferencesManager.setApplicationIsForeground(app, true);
        MainLocationService.startLocationService(app);
        locationService = Robolectric.buildService(MainLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        BusProvider.getInstance().register(this);
        List<Object> rx = Collections.synchronizedList(new ArrayList<>());
        // The filter lets only LowBatteryEvent items into rx, so its size counts low-battery posts
        // alone, exactly 1 after one broadcast.
        Subscription subscription = RxBus.getInstance().toObservable().filter(o -> o instanceof LowBatteryEvent).subscribe(rx::add);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Wi-Fi change posts the network state", events.stream().anyMatch(e -> e instanceof NetworkStateChangedEvent));
        assertEquals("low battery posts its event", 1, rx.size());
        assertTrue(PreferencesManager.isLowBatteryState(app));

        // Drops the starts queued so far, so the next one read is the start caused by
        // BATTERY_OKAY.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesManager.isLowBatteryState(app));
        assertEquals("battery okay restarts location", MainLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Both buses are reached through getInstance(), so the subscriptions are dropped here to
        // keep later tests from feeding this list and object.
        subscription.unsubscribe();
        BusProvider.getInstance().unregister(this);
    }
}
