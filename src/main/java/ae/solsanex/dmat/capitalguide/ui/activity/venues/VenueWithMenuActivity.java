/*
 * Shared base for venue screens that carry a three-button menu bar for menu, map and search. Each
 * button handler does nothing when the current activity is already that screen. Otherwise it
 * starts the matching screen with this intent's extras copied over and transition animations
 * turned off. The map and search handlers first run a subscription check for the venue id saved in
 * preferences. Back navigation sends other screens to VenueActivity, and when VenueActivity is the
 * only activity left it opens the venues map. setSelectedBackground lets subclasses highlight the
 * current button.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import ae.solsanex.dmat.capitalguide.MallAppApplication;
import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.VenueSearchActivity;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

public abstract class VenueWithMenuActivity extends BaseActivity {
    /**
     * These fields are filled by the binding class. They are null before binding and after unbind.
     */
    @BindView(R.id.venue_menu_button)
    protected Button venueMenuButton;
    @BindView(R.id.venue_map_button)
    protected Button venueMapButton;
    @BindView(R.id.venue_search_button)
    protected Button venueSearchButton;

    @Override
    public void onBackPressed() {
        // Any subclass other than VenueActivity goes back to the venue menu screen instead of the
        // previous activity, carrying this intent's extras.
        if (!(this instanceof VenueActivity)) {
            Intent backIntent = new Intent(this, VenueActivity.class);
            backIntent.putExtras(getIntent());
            // Adds the "not reload floors" extra, with the value "not", to the copied extras.
            backIntent.putExtra("not reload floors", "not");
            startActivity(backIntent);
            // Passing 0, 0 turns off the enter and exit animations, so the switch looks like a tab
            // change.
            overridePendingTransition(0, 0);
        } else {
            MallAppApplication application = (MallAppApplication) getApplicationContext();
            // The count comes from the application's lifecycle callbacks. For example, if
            // VenueActivity was opened alone, count is 1, and finishing it would leave no screen,
            // so the venues map is started first.
            int count = application.getLifeCycleCallbacks().getActivitiesStackSize();
            if (count == 1) {
                Intent backIntent = new Intent(this, VenuesMapActivity.class);
                startActivity(backIntent);
                overridePendingTransition(0, 0);
            }
        }
        // finish runs on every path, so the screen that was left never stays underneath the one
        // just started.
        finish();
    }

    @Override
    protected boolean hideNavigationMenu() {
        return false;
    }

    @OnClick(R.id.venue_menu_button)
    protected void openVenueMenuMenu(){
        //open menu screen
        if (!(this instanceof VenueActivity)) {
            // Only screens other than VenueActivity get here. Tapping menu while on VenueActivity
            // does nothing.
            Intent activityIntent = new Intent(this, VenueActivity.class);
            activityIntent.putExtras(getIntent());
            activityIntent.putExtra("not reload floors", "not");
            startActivity(activityIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @OnClick(R.id.venue_map_button)
    protected void openVenueMapMenu(){
        //open map screen
        if (!(this instanceof VenueIndoorMapActivity)) {
            // Availability is checked against the venue id stored in preferences, not one taken
            // from the intent.
            String venueId = PreferencesManager.getCurrentSelectedVenueId(this);
            boolean isAvailable = SubscriptionUtil.checkFeatureAvailability(this,  SubscriptionUtil.FeatureType.FeatureTypeViewMap, venueId);
            if (isAvailable) {
                Intent activityIntent = new Intent(this, VenueIndoorMapActivity.class);
                activityIntent.putExtras(getIntent());
                startActivity(activityIntent);
                overridePendingTransition(0, 0);

                // Only the search screen is finished. From VenueActivity, the menu screen stays on
                // the back stack under the map.
                if (this instanceof VenueSearchActivity) {
                    finish();
                }
            } else {
                // When the feature is not available, no screen is started and an alert is shown
                // instead.
                SubscriptionUtil.showMapRestrictionAlert(this);
            }
        }
    }

    @OnClick(R.id.venue_search_button)
    protected void openVenueSearchMenu(){
        //open search screen
        if (!(this instanceof VenueSearchActivity)) {
            String venueId = PreferencesManager.getCurrentSelectedVenueId(this);
            boolean isAvailable = SubscriptionUtil.checkFeatureAvailability(this,  SubscriptionUtil.FeatureType.FeatureTypeSearchProducts, venueId);
            if (isAvailable) {
                Intent activityIntent = new Intent(this, VenueSearchActivity.class);
                activityIntent.putExtras(getIntent());
                startActivity(activityIntent);
                overridePendingTransition(0, 0);

                // VenueActivity stays underneath search. Any other screen, such as the indoor map,
                // is replaced by search.
                if (!(this instanceof VenueActivity)) {
                    finish();
                }
            } else {
                SubscriptionUtil.showSearchRestrictionAlert(this);
            }
        }
    }

    protected void setSelectedBackground(int buttonId) {
        // All three labels are reset to gray first, so only the chosen case turns one of them
        // black.
        venueMenuButton.setTextColor(ContextCompat.getColor(this, R.color.text_venue_menu_gray));
        venueMapButton.setTextColor(ContextCompat.getColor(this, R.color.text_venue_menu_gray));
        venueSearchButton.setTextColor(ContextCompat.getColor(this, R.color.text_venue_menu_gray));

        // An id other than the three button ids falls to default. That leaves all text gray and
        // the backgrounds unchanged.
        switch (buttonId) {
            case R.id.venue_menu_button:
                venueMenuButton.setBackgroundResource(R.drawable.menu_selected_button);
                venueMenuButton.setTextColor(ContextCompat.getColor(this, R.color.text_venue_menu_black));

                venueMapButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                venueSearchButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                break;

            case R.id.venue_map_button:
                venueMapButton.setTextColor(ContextCompat.getColor(this, R.color.text_venue_menu_black));
                venueMenuButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                venueMapButton.setBackgroundResource(R.drawable.menu_selected_button);
                venueSearchButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                break;

            case R.id.venue_search_button:
                venueSearchButton.setTextColor(ContextCompat.getColor(this, R.color.text_venue_menu_black));
                venueMenuButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                venueMapButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                venueSearchButton.setBackgroundResource(R.drawable.menu_selected_button);
                break;

            default:
                break;
        }
    }
}
