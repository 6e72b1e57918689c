/*
 * Builds an indoor route from a stored position to a facility tapped on the GL map, then sends
 * location events through RxBus to see how the route reacts. The route must start at x 620, the
 * stored start. It must stay unchanged after a fix near the route, and it must be built again from
 * (400, 150) after a fix away from it. The shadow text-to-speech engine is made ready by hand, and
 * the test waits until something has been spoken. Stub servers and a signed-in session are set up
 * fresh for each test.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.view.View;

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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.Locale;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.location.IndoorAverageLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.navigation.AverageLocationObject;
import ae.solsanex.dmat.capitalguide.navigation.LocationObject;
import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;
import ae.solsanex.dmat.capitalguide.ui.dialogs.FacilityDetailsDialog;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A "go to" from a pin dialog builds the indoor route, follows the user, rebuilds off route, speaks. */
@RunWith(RobolectricTestRunner.class)
public class IndoorRouteTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        // English is registered on the shadow speech engine in setUp, so it is already available
        // before the activity creates its engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void goToFacilityRoutesFromMyPositionSpeaksAndRebuildsOffRoute() throws Exception {
        syncVenue(app, 1);
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        // The start (620, 300) on floor 0 is stored before the activity exists; this is why the
        // first route step is later expected at x 620.
        setIndoorPosition(app, 620, 300, 0);
        VenueIndoorMapActivity activity = Robolectric.buildActivity(VenueIndoorMapActivity.class).setup().get();
        MapGLView map = awaitGlMap(activity);
        float[] hit = findHit(renderFloor(map), map, Metadata.MetadataType.FACILITY);
        tap(map, hit[0], hit[1]);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FacilityDetailsDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.facility_go_to_button).performClick();
        waitFor(() -> activity.presenter.isRouteSetup());
        // The device's speech engine reports ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(620, activity.presenter.getCurrentRouteStepForSelectedLevel().get(0).getPx(), 0.5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.venue_map_menu_route_button).getVisibility());
        waitFor(() -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() != null);

        // A fix on the diagonal route keeps the route as it is.
        setIndoorPosition(app, 479, 285, 0);
        RxBus.getInstance().send(new IndoorAverageLocationChangedEvent(new AverageLocationObject(
                Collections.singletonList(new LocationObject(479, 285, 0, 1)), IndoorManager.ProviderIndoor.INDOORS)));
        // The condition is meant to stay false, so this acts as a wait of up to 3000 ms that gives
        // the presenter time to react; the assertion after it then confirms the first step is
        // still at 620.
        idleUntil(3000, () -> activity.presenter.getCurrentRouteStepForSelectedLevel().get(0).getPx() != 620);
        assertEquals(620, activity.presenter.getCurrentRouteStepForSelectedLevel().get(0).getPx(), 0.5);

        // A fix 7.5 m beside the route: the route is built again from there.
        setIndoorPosition(app, 400, 150, 0);
        RxBus.getInstance().send(new IndoorAverageLocationChangedEvent(new AverageLocationObject(
                Collections.singletonList(new LocationObject(400, 150, 0, 1)), IndoorManager.ProviderIndoor.INDOORS)));
        // Both parts must hold together: the route is set up again, and its first step starts at x
        // 400, the new fix. A route that is only set up, or that still starts at 620, keeps the
        // wait polling.
        waitFor(() -> activity.presenter.isRouteSetup()
                && activity.presenter.getCurrentRouteStepForSelectedLevel().get(0).getPx() == 400);
    }

}
