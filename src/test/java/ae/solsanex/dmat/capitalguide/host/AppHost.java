package ae.solsanex.dmat.capitalguide.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import stubs.server.StubServers;
import stubs.server.Store;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does around the app: starts the stand-in servers on loopback and points the app
 * at them through its settings, and stores a sign-in the way a signed-in device has it.
 */
public final class AppHost {

    private AppHost() {
    }

    public static StubServers startServers(Context context) throws IOException {
        StubServers servers = StubServers.start();
        for (Map.Entry<String, String> property : servers.systemProperties().entrySet()) {
            System.setProperty(property.getKey(), property.getValue());
        }
        context.getSharedPreferences("com.norlavik.debug_settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", servers.norlavikUrl()).commit();
        return servers;
    }

    /**
     * Stops the servers and lets go of the app's database helper: ORMLite keeps it as a
     * process-wide singleton, and the next test's app must open its own database.
     */
    public static void stopServers(StubServers servers) {
        servers.stop();
        OpenHelperManager.releaseHelper();
    }

    /** Stores a token of the seed user with this e-mail, as the app does after signing in. */
    public static Store.User signIn(Context context, StubServers servers, String email) {
        Store.User user = servers.store().userByEmail(email);
        PreferencesManager.setUserToken(context, servers.store().issueToken(user.id));
        PreferencesManager.setUserId(context, String.valueOf(user.id));
        PreferencesManager.setUserEmail(context, email);
        return user;
    }

    /** Stores the user's indoor position in the seed venue 1, as the app does with a fix there. */
    public static void setIndoorPosition(Context context, long x, long y, long z) {
        PreferencesManager.setIndoorLocationVenue(context, 1);
        PreferencesManager.setIndoorLocationX(context, x);
        PreferencesManager.setIndoorLocationY(context, y);
        PreferencesManager.setIndoorLocationZ(context, z);
    }

    /** A GPS fix from the device's location manager; true, so that it can be repeated in a wait. */
    public static boolean fix(Context context, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return true;
    }

    /** Runs the sync service the screen started, as Android would. */
    public static void runStartedSync(Context context) {
        Intent started = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        Robolectric.buildService(MainSyncService.class, started).create().startCommand(0, 1);
    }

    /** Runs the main looper's work until the condition holds or the time is up; the caller checks the outcome. */
    public static void idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As idleUntil, then asserts that the condition holds. */
    public static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        idleUntil(millis, condition);
        assertTrue(condition.getAsBoolean());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(10000, condition);
    }

    /** A test step that may wait or throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step and returns what reached the main thread's uncaught-exception handler meanwhile,
     * which on a device ends the app.
     */
    public static List<Throwable> crashesDuring(Step step) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            step.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        return crashes;
    }

    /** The next screen the activity started (the app's own permission requests are skipped). */
    public static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
