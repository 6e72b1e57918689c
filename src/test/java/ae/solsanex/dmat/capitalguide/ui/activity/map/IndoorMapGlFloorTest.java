/*
 * Checks that tapping a facility on a synced floor drawn by the OpenGL map view opens the facility
 * dialog, and provides the map helpers that other tests import. syncVenue fills the app's data for
 * one venue, and awaitGlMap performs the GL thread's surface setup. renderFloor lets the floor's
 * parts arrive and draws frames, findHit probes the renderer for a touch position, and tap sends
 * that position as touch events. waitFor polls a condition while advancing the main looper, and
 * every asynchronous step in these tests relies on it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.dravenor.gl.GLRendererMap;
import com.dravenor.gl.view.MapGLView;
import com.dravenor.gl.view.drawmodel.Metadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.SubscriptionsSync;
import ae.solsanex.dmat.capitalguide.data.sync.UserProfileSync;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesDetailsSync;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesSync;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.dialogs.FacilityDetailsDialog;
import rx.Subscriber;
import stubs.server.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A synced venue's floor on the OpenGL fragment builds its overlays from the data. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapGlFloorTest {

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
    public void tapOnFacilityOfSyncedFloorOpensItsDialog() throws Exception {
        syncVenue(app, 1);
        // Venue 1 is chosen before the activity is built.
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        VenueIndoorMapActivity activity = Robolectric.buildActivity(VenueIndoorMapActivity.class).setup().get();
        MapGLView map = awaitGlMap(activity);
        GLRendererMap renderer = renderFloor(map);

        // hit is the first screen point where the renderer reports a facility.
        float[] hit = findHit(renderer, map, Metadata.MetadataType.FACILITY);
        tap(map, hit[0], hit[1]);
        // The wait ends when the latest dialog is a FacilityDetailsDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FacilityDetailsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // --- helpers shared by the map tests (copied where needed) ---

    public static void syncVenue(Application app, long venueId) throws Exception {
        // Venues, subscriptions and the user profile sync one after another, each blocking until
        // its last item, and the venue's details sync runs only after all three; RxJava's last()
        // also fails if a sync emits nothing.
        new VenuesSync(app).getObserverSync(0).toBlocking().last();
        new SubscriptionsSync(app).getObserverSync(0).toBlocking().last();
        new UserProfileSync(app).getObserverSync(0).toBlocking().last();
        // The array holds the flag that the subscriber's callback sets.
        boolean[] done = new boolean[1];
        new VenuesDetailsSync(app, venueId, new Subscriber<Integer>() {
            public void onCompleted() { done[0] = true; }
            // Any sync error is turned into an AssertionError thrown from the callback.
            public void onError(Throwable e) { throw new AssertionError(e); }
            public void onNext(Integer progress) { }
        }).startSync();
        // startSync returns before it completes, so the wait ends on onCompleted.
        waitFor(() -> done[0]);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the main looper's clock 50 ms ahead, running whatever is due, then
            // sleeps 20 ms so background threads can progress; the condition is checked first, so
            // one that is already true returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static MapGLView findMap(View view) {
        // Depth-first: the first MapGLView found is returned, and null is returned if there is
        // none.
        if (view instanceof MapGLView) return (MapGLView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapGLView found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits for the floor's GL view and creates its surface the way the GL thread does on a device:
     * before the floor's later parts (doors, portals, facilities) reach the GL thread, which waits
     * meanwhile as it does until a surface exists.
     */
    public static MapGLView awaitGlMap(VenueIndoorMapActivity activity) throws InterruptedException {
        synchronized (ReflectionHelpers.getStaticField(GLSurfaceView.class, "sGLThreadManager")) {
            waitFor(() -> findMap(activity.getWindow().getDecorView()) != null);
            MapGLView map = findMap(activity.getWindow().getDecorView());
            // Layout at 1080 by 1920 matches the area that findHit probes.
            map.layout(0, 0, 1080, 1920);
            // The renderer is called directly on the test thread, with null GL arguments.
            map.getGLRenderer().onSurfaceCreated(null, null);
            map.getGLRenderer().onSurfaceChanged(null, 1080, 1920);
            return map;
        }
    }

    /** Lets the floor's parts reach the GL thread, then draws frames as the GL thread would. */
    public static GLRendererMap renderFloor(MapGLView map) throws InterruptedException {
        // Ten rounds of idling with 50 ms sleeps give the floor's parts about half a second of
        // real time to be posted.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        GLRendererMap renderer = map.getGLRenderer();
        // Two frames are drawn, the second after the triangulation threads have had time to work.
        renderer.onDrawFrame(null);
        Thread.sleep(300); // poly2tri triangulation threads
        renderer.onDrawFrame(null);
        return renderer;
    }

    public static float[] findHit(GLRendererMap renderer, MapGLView map, Metadata.MetadataType type) {
        // A 30-pixel grid over 1080 by 1920 gives 36 columns by 64 rows, 2304 probes, scanned row
        // by row from the top left; the first match is returned.
        for (int y = 0; y < 1920; y += 30) {
            for (int x = 0; x < 1080; x += 30) {
                Metadata m = renderer.onTouch(x, y);
                if (m != null && m.getType() == type) return new float[]{x, y};
            }
        }
        // The test fails if no metadata of the given type is found anywhere on the grid.
        throw new AssertionError("no " + type + " on the floor");
    }

    public static void tap(View view, float x, float y) {
        // Both events share the down time t, and the up event comes 50 ms later at the same point,
        // so the view receives a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
