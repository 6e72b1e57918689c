package ae.solsanex.dmat.capitalguide.ui.activity.base;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.AboutActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.child.ChildListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.RequestsActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.profile.UserProfileViewActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.settings.ChangePasswordActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.settings.ProfileSettingsActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.WelcomeActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import rx.schedulers.Schedulers;

/**
 * Frame of every app screen: the toolbar (the support action bar) and the side menu, a
 * NavigationView in a DrawerLayout. The side menu is the way to the user's own screens (profile,
 * friends, requests, cars, children, promotions, settings, password, about) and to the venues map
 * and the route planner.
 * <p>
 * Whether a screen offers the side menu is asked from hideNavigationMenu() only in onPostCreate,
 * after the subclass's onCreate, because several screens decide it from their intent extras. A
 * screen without the menu shows the home button as "up", which works as back.
 */
public abstract class BaseMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected DrawerLayout drawerLayout;
    protected Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Opens this app's page in the system settings, in a new task kept out of history and recents,
     * so the user can grant a permission there.
     */
    public static void startInstalledAppDetailsActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        // Every screen starts with an "up" button; the root screen turns it off itself.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.label_open_menu, R.string.label_close_menu);
        drawerLayout.addDrawerListener(drawerToggle);

        NavigationView navigationView = (NavigationView) findViewById(R.id.base_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A guest has no profile of his own, so the personal entries are left out (as the route
        // planner leaves out friends, children and cars for a guest).
        if (PreferencesManager.isGuestMode(this)) {
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_profile).setVisible(false);
            menu.findItem(R.id.nav_friends).setVisible(false);
            menu.findItem(R.id.nav_friend_requests).setVisible(false);
            menu.findItem(R.id.nav_cars).setVisible(false);
            menu.findItem(R.id.nav_children).setVisible(false);
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_change_password).setVisible(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        boolean menuHidden = hideNavigationMenu();
        drawerLayout.setDrawerLockMode(menuHidden ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        if (!menuHidden && getSupportActionBar() != null) {
            // The menu indicator takes the place of the home button, also on the root screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.setDrawerIndicatorEnabled(!menuHidden);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * True when the screen offers no side menu; its home button then works as back.
     */
    protected boolean hideNavigationMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the menu indicator shown, home opens or closes the side menu.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the side menu if it is open.
     *
     * @return true if the menu was open
     */
    protected boolean closeNavigationMenu() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        closeNavigationMenu();
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.nav_venues_map:
                screen = VenuesMapActivity.class;
                break;
            case R.id.nav_navigate:
                screen = NavigateActivity.class;
                break;
            case R.id.nav_profile:
                screen = UserProfileViewActivity.class;
                break;
            case R.id.nav_friends:
                screen = FriendListSearchActivity.class;
                break;
            case R.id.nav_friend_requests:
                screen = RequestsActivity.class;
                break;
            case R.id.nav_cars:
                screen = CarListSearchActivity.class;
                break;
            case R.id.nav_children:
                screen = ChildListSearchActivity.class;
                break;
            case R.id.nav_promotions:
                screen = AdsListActivity.class;
                break;
            case R.id.nav_settings:
                screen = ProfileSettingsActivity.class;
                break;
            case R.id.nav_change_password:
                screen = ChangePasswordActivity.class;
                break;
            case R.id.nav_about:
                screen = AboutActivity.class;
                break;
            case R.id.nav_logout:
                logout();
                break;
            default:
                break;
        }
        // Choosing the screen already shown only closes the menu.
        if (screen != null && !screen.isInstance(this)) {
            Intent intent = new Intent(this, screen);
            if (screen == VenuesMapActivity.class) {
                // The venues map is the root: the screens above it are closed, and it is not
                // created a second time.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
        }
        // No entry stays marked: the menu belongs to every screen.
        return false;
    }

    /**
     * Ends the session on the server (the answer is not waited for), clears the stored user data
     * and starts over at the welcome screen in a new task.
     */
    private void logout() {
        String token = PreferencesManager.getUserToken(this);
        new RestClient().getApiService().postLogout(token)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, Throwable::printStackTrace);
        PreferencesManager.clearUserData(this);
        startActivity(new Intent(this, WelcomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
