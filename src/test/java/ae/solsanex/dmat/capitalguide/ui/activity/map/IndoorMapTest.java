/*
 * Drives the indoor map screen of a synced venue under Robolectric with native graphics, one step
 * after another, because each dialog or fragment it reaches is the input to the next. It first
 * checks that the first floor shown uses the OpenGL fragment and that tapping a space there opens
 * its details dialog. It then switches to the third floor, which must show in the canvas fragment,
 * and taps a facility pin to open its dialog. Pressing "go to" from a set indoor position must
 * build a route. Rendering, hit finding, tapping and polling come from the static helpers of
 * IndoorMapGlFloorTest, and the data comes from stub servers that are started fresh for each test.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.dravenor.gl.GLRendererMap;
import com.dravenor.gl.view.MapGLView;
import com.dravenor.gl.view.drawmodel.Metadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.canvas.BaseVenueMapFragment;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl.OpenGLIndoorMapFragment;
import ae.solsanex.dmat.capitalguide.ui.activity.map.widget.VenueMapTouchImageView;
import ae.solsanex.dmat.capitalguide.ui.dialogs.FacilityDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.SpacesDetailsDialog;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The venue's floors from the database, GL and canvas floors, the floor switcher, pin dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorMapTest {

    private Application app;
    private StubServers servers;

    /**
     * Each test starts its own stub servers and signs in before any screen is built, so venue sync
     * and route calls reach the stubs; tearDown stops them so the next test can start again.
     */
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
    public void floorsSwitchBetweenGlAndCanvasAndPinsOpenDialogsAndRoute() throws Exception {
        // The sync and the venue choice happen before the activity is built, so its setup already
        // finds venue 1 stored and selected.
        syncVenue(app, 1);
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        VenueIndoorMapActivity activity = Robolectric.buildActivity(VenueIndoorMapActivity.class).setup().get();

        // awaitGlMap returns once the GL view exists, so the fragment check that follows sees the
        // first floor as it is actually shown.
        MapGLView map = awaitGlMap(activity);
        assertTrue(container(activity) instanceof OpenGLIndoorMapFragment);
        GLRendererMap renderer = renderFloor(map);
        // findHit gives a point on the rendered floor whose metadata is a SPACE, with x at index 0
        // and y at index 1, which tap uses as view coordinates.
        float[] hit = findHit(renderer, map, Metadata.MetadataType.SPACE);
        tap(map, hit[0], hit[1]);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpacesDetailsDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The top floor has no perimeter: the canvas draws it from the floor image the server sends.
        LinearLayout buttons = activity.findViewById(R.id.floors_view_floors_buttons_layout);
        // The venue must have three floor buttons; child 2 is the third one.
        assertEquals(3, buttons.getChildCount());
        buttons.getChildAt(2).performClick();
        // The floor switch completes later, so the test polls until the container holds the canvas
        // fragment rather than checking at once.
        waitFor(() -> container(activity) instanceof BaseVenueMapFragment);
        VenueMapTouchImageView image = activity.findViewById(R.id.venue_map_map_image);
        // A nonzero bitmap width together with no pending bitmap change means the floor image has
        // arrived and been applied; pins placed before that would sit on a blank view.
        waitFor(() -> image.getBitmapRect().width() > 0 && !image.isBitmapChanged());

        // Drawing once places the pins, as the first frame does on a device. The shop's pin sits at
        // the middle of its walls (320, 120 in floor pixels).
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        // Floor pixels become view pixels in two stages: first scaled by the image's transform
        // factor, then mapped in place by the image matrix, which adds the view's zoom and offset.
        // With a factor of 0.5, for example, (320, 120) becomes (160, 60) before the matrix
        // applies.
        float[] pin = {320 * image.getImageTransformFactor(), 120 * image.getImageTransformFactor()};
        image.getImageMatrix().mapPoints(pin);
        tap(image, pin[0], pin[1]);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FacilityDetailsDialog);

        // "Go to" from the user's position on this floor: the route comes from GET /path/to-entry.
        setIndoorPosition(app, 320, 400, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.facility_go_to_button).performClick();
        waitFor(() -> activity.presenter.isRouteSetup());
        List<RouteStepObject> steps = activity.presenter.getCurrentRouteStepForSelectedLevel();
        // The last step of the route on the shown floor must have y equal to 200, within half a
        // pixel.
        assertEquals(200, steps.get(steps.size() - 1).getPy(), 0.5);
    }

    /**
     * The fragment in the floor container shows which renderer, GL or canvas, is drawing the
     * current floor.
     */
    private static Fragment container(VenueIndoorMapActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_floor_container);
    }
}
