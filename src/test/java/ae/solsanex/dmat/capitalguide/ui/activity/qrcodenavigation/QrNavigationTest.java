package ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.SubscriptionsSync;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesSync;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateActivity;
import stubs.server.StubServers;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A QR deep link to a shop syncs the venue and leads to the indoor map at that shop. */
@RunWith(RobolectricTestRunner.class)
public class QrNavigationTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        // Location permissions are granted up front so the screens' location paths run instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesManager.setLastGpsLocation(app, 24.4539f, 54.3773f);
        // The indoor position is what the final step relies on to treat the device as already
        // inside the venue.
        setIndoorPosition(app, 700, 300, 0);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void shopLinkOpensIndoorRouteToTheShop() throws Exception {
        // The venue list and subscriptions a signed-in device holds.
        new VenuesSync(app).getObserverSync(0).toBlocking().last();
        new SubscriptionsSync(app).getObserverSync(0).toBlocking().last();
        // The link names mall 1, a shop type and id 100; the last assertion checks for that same
        // id.
        Activity qr = Robolectric.buildActivity(QrCodeNavigationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("capitalguide://navigate?mallId=1&type=shop&id=100"))).setup().get();
        Intent main = shadowOf(qr).getNextStartedActivity();
        assertEquals(VenuesMapActivity.class.getName(), main.getComponent().getClassName());

        // The venues map hands the pending link to the planner, which syncs the venue first.
        VenuesMapActivity venuesMap = Robolectric.buildActivity(VenuesMapActivity.class, main).setup().get();
        Intent navigate = shadowOf(venuesMap).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), navigate.getComponent().getClassName());
        NavigateActivity planner = Robolectric.buildActivity(NavigateActivity.class, navigate).setup().get();
        // The planner starts the sync screen for a result, so its intent is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult sync = shadowOf(planner).getNextStartedActivityForResult();
        assertEquals(SyncDataActivity.class.getName(), sync.intent.getComponent().getClassName());
        SyncDataActivity syncScreen = Robolectric.buildActivity(SyncDataActivity.class, sync.intent).setup().get();
        waitFor(syncScreen::isFinishing);
        // Hands the sync screen's result code and data to the planner, as the framework would on
        // return.
        shadowOf(planner).receiveResult(sync.intent, shadowOf(syncScreen).getResultCode(), shadowOf(syncScreen).getResultIntent());
        waitFor(() -> planner.findViewById(R.id.navigate_on_selected_route_button).getVisibility() == View.VISIBLE);
        // The for-result start was also recorded in the plain queue; draining it makes sure the
        // next intent read there is the one the route button starts.
        while (shadowOf(planner).getNextStartedActivity() != null) { } // the sync screen started before
        planner.findViewById(R.id.navigate_on_selected_route_button).performClick();
        // Already inside that venue: the venue is synced and its indoor map opens with the route to the shop.
        waitFor(() -> shadowOf(planner).peekNextStartedActivity() != null);
        Intent indoor = shadowOf(planner).getNextStartedActivity();
        assertEquals(VenueIndoorMapActivity.class.getName(), indoor.getComponent().getClassName());
        // The endpoint travels as a parcelable PointRouteObject whose instance is the facility.
        PointRouteObject<?> end = indoor.getParcelableExtra("endpointObject_extra_key");
        assertEquals(PointRouteObject.EndpointType.FACILITY, end.type);
        assertEquals("100", ((FacilityObject) end.instance).getId());
    }
}
