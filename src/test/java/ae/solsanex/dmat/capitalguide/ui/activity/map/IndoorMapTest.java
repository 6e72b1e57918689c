package ae.solsanex.dmat.capitalguide.ui.activity.map;

import android.app.Application;
import android.content.ContentValues;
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
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.canvas.BaseVenueMapFragment;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl.OpenGLIndoorMapFragment;
import ae.solsanex.dmat.capitalguide.ui.dialogs.SpacesDetailsDialog;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the venue's floors from the database, GL and canvas floors, the floor switcher, pin dialogs. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapTest {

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
    public void floorsSwitchBetweenGlAndCanvasAndSpaceTapOpensDialog() throws Exception {
        syncVenue(app, 1);
        // The upper floor is made a floor without a perimeter: it is drawn on the canvas.
        ContentValues noPerimeter = new ContentValues();
        noPerimeter.putNull("perimeter");
        app.getContentResolver().update(Contract.FloorsTable.contentUri, noPerimeter, "floor_id = ?", new String[]{"11"});
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        VenueIndoorMapActivity activity = Robolectric.buildActivity(VenueIndoorMapActivity.class).setup().get();

        MapGLView map = awaitGlMap(activity);
        assertTrue(container(activity) instanceof OpenGLIndoorMapFragment);
        GLRendererMap renderer = renderFloor(map);
        float[] hit = findHit(renderer, map, Metadata.MetadataType.SPACE);
        tap(map, hit[0], hit[1]);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpacesDetailsDialog);
        ShadowDialog.getLatestDialog().dismiss();

        LinearLayout buttons = activity.findViewById(R.id.floors_view_floors_buttons_layout);
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        waitFor(() -> container(activity) instanceof BaseVenueMapFragment);
    }

    private static Fragment container(VenueIndoorMapActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_floor_container);
    }
}
