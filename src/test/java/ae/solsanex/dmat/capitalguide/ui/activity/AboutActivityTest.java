/*
 * Checks the side menu shared by the app's screens and the About screen's own content, with a
 * signed-in user on stub servers. Menu tests pick an entry through choose and compare the
 * component of the activity it started; the About test reads the version and server labels and
 * saves an ads interval to preferences.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.child.ChildListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.RequestsActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.profile.UserProfileViewActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.settings.ChangePasswordActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.settings.ProfileSettingsActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        AppHost.signIn(app, servers, "alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void theSideMenuReachesEveryScreenItLists() {
        Activity map = Robolectric.buildActivity(VenuesMapActivity.class).setup().get();
        // items and screens are parallel arrays: entry i of items must start the activity at index
        // i of screens, so both change together.
        int[] items = {R.id.nav_navigate, R.id.nav_profile, R.id.nav_friends, R.id.nav_friend_requests, R.id.nav_cars,
                R.id.nav_children, R.id.nav_promotions, R.id.nav_settings, R.id.nav_change_password, R.id.nav_about};
        Class<?>[] screens = {NavigateActivity.class, UserProfileViewActivity.class, FriendListSearchActivity.class,
                RequestsActivity.class, CarListSearchActivity.class, ChildListSearchActivity.class, AdsListActivity.class,
                ProfileSettingsActivity.class, ChangePasswordActivity.class, AboutActivity.class};
        // All entries are chosen on the same map screen; choose consumes the intents it reads, so
        // each pass sees only what its own entry started.
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), choose(map, items[i]).getComponent().getClassName());
        }

        // The venues map entry is chosen on the About screen rather than on the map screen used
        // above.
        Activity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        assertEquals(VenuesMapActivity.class.getName(), choose(about, R.id.nav_venues_map).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionTheServerAndSavesTheAdsInterval() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.2.4", ((TextView) about.findViewById(R.id.about_build_version_text)).getText().toString());
        assertEquals(app.getString(R.string.production_server), ((TextView) about.findViewById(R.id.about_build_server_type_text)).getText().toString());
        ((EditText) about.findViewById(R.id.ads_minutes_edittext)).setText("15");
        about.findViewById(R.id.ads_minutes_save).performClick();
        assertEquals(15, PreferencesManager.getAdsNotifyIntervalInMinutes(app));
    }

    /** Chooses an entry of the screen's side menu and returns what it started. */
    private static Intent choose(Activity screen, int item) {
        NavigationView menu = screen.findViewById(R.id.base_navigation_view);
        // Runs the menu's selection handler as a tap would; flag 0 asks for no special behaviour.
        menu.getMenu().performIdentifierAction(item, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Skips started intents without a component, such as implicit ones, and returns the first
        // explicit one, or null once the queue is empty.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started;
    }
}
