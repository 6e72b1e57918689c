/*
 * Screen with five switches for profile visibility, location access, voice navigation, push
 * notifications and ads, set from the user record stored on the device. Every switch change
 * rebuilds the options menu, whose accept item is visible only while some switch differs from that
 * record. Accepting, or confirming the prompt on back, sends all five values in a profile update;
 * a response with an id is written to the database and preferences, the record is reloaded and the
 * screen closes.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.settings;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileSettingsActivity extends BaseActivity {

    @BindView(R.id.profile_settings_switch_notification)
    protected SwitchCompat switchNotification;
    @BindView(R.id.profile_settings_switch_visible_profile)
    protected SwitchCompat switchVisibleProfile;
    @BindView(R.id.profile_settings_switch_visible_location)
    protected SwitchCompat switchVisibleLocation;
    @BindView(R.id.profile_settings_switch_voice_navigation)
    protected SwitchCompat switchVoiceNavigation;
    @BindView(R.id.profile_settings_switch_ads_notifications)
    protected SwitchCompat switchAdsNotifications;
    /**
     * Last stored copy of the user; settingsChanged compares the switches against it, so it is
     * reloaded after each save, as saveUserData does.
     */
    private UserObject userObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.activity_profile_settings);
        ButterKnife.bind(this, rootView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_profile_settings));
        }

        userObject = UserDBSession.getUserById(this, PreferencesManager.getUserId(this));
        // Binding has already attached the check listeners, so any switch flipped here also
        // requests a menu rebuild, which then finds no difference from the record.
        updateProfileSettingsUi();

    }

    private void updateProfileSettingsUi() {
        switchVisibleProfile.setChecked(userObject.isProfile_visible());
        switchVisibleLocation.setChecked(userObject.isLocation_access());
        switchVoiceNavigation.setChecked(userObject.isVoice_nav());
        switchNotification.setChecked(userObject.isSend_push());
        switchAdsNotifications.setChecked(userObject.isAccept_ads());
    }

    @Override
    public void onBackPressed() {
        if (settingsChanged()) {
            // Yes sends the changes and the screen closes only if the response carries an id; no
            // closes without saving.
            DialogUtil.showYesNoAlert(this, null, getString(R.string.profile_save_changes), (dialog, which) -> saveChanges(), (dialog, which) -> finish()).show();
        } else {
            super.onBackPressed();
        }
    }

    private void updateDoneButtonVisibility() {
        invalidateOptionsMenu();
    }

    /**
     * True when any of the five switches disagrees with the stored record, e.g. turning voice
     * navigation on and back off returns it to false.
     */
    private boolean settingsChanged() {
        return switchVisibleProfile.isChecked() != userObject.isProfile_visible() ||
                switchVisibleLocation.isChecked() != userObject.isLocation_access() ||
                switchNotification.isChecked() != userObject.isSend_push() ||
                switchVoiceNavigation.isChecked() != userObject.isVoice_nav() ||
                switchAdsNotifications.isChecked() != userObject.isAccept_ads();
    }

    /**
     * All five handlers ignore the checked state; each only asks for the menu to be rebuilt so the
     * accept item's visibility follows settingsChanged.
     */
    @OnCheckedChanged(R.id.profile_settings_switch_notification)
    void onCheckedNotification(boolean isChecked) {
        updateDoneButtonVisibility();
    }

    @OnCheckedChanged(R.id.profile_settings_switch_visible_profile)
    void onCheckedVisibleProfile(boolean isChecked) {
        updateDoneButtonVisibility();
    }

    @OnCheckedChanged(R.id.profile_settings_switch_visible_location)
    void onCheckedVisibleLocation(boolean isChecked) {
        updateDoneButtonVisibility();
    }

    @OnCheckedChanged(R.id.profile_settings_switch_voice_navigation)
    void onCheckedVoiceNavigation(boolean isChecked) {
        updateDoneButtonVisibility();
    }

    @OnCheckedChanged(R.id.profile_settings_switch_ads_notifications)
    void onCheckedAdsNotifications(boolean isChecked) {
        updateDoneButtonVisibility();
    }

    protected void saveUserData(UserResponse userResponse) {
        // Stores the returned user and refreshes the token, id and email in preferences before
        // reading the record back by that id.
        UserDBSession.saveUser(this, userResponse);
        PreferencesManager.setUserToken(this, userResponse.getToken());
        PreferencesManager.setUserId(this, userResponse.getId());
        PreferencesManager.setUserEmail(this, userResponse.getEmail());

        userObject = UserDBSession.getUserById(this, PreferencesManager.getUserId(this));

        // Resyncing the switches to the reloaded record makes settingsChanged false again.
        updateProfileSettingsUi();
    }

    private void saveChanges() {
        showProgress(getString(R.string.loading_wait));
        // Name, email, phone and both passwords go as null, so only the five flags are updated,
        // each sent as "1" for on and "0" for off.
        Map<String, String> params = new HashMap<>();
        params.put("token", PreferencesManager.getUserToken(this));
        params.put("email", null);
        params.put("last_name", null);
        params.put("first_name", null);
        params.put("phone_code", null);
        params.put("phone_value", null);
        params.put("password", null);
        params.put("current_password", null);
        params.put("location_access", String.valueOf(switchVisibleLocation.isChecked() ? 1 : 0));
        params.put("profile_visible", String.valueOf(switchVisibleProfile.isChecked() ? 1 : 0));
        params.put("voice_nav", String.valueOf(switchVoiceNavigation.isChecked() ? 1 : 0));
        params.put("send_push", String.valueOf(switchNotification.isChecked() ? 1 : 0));
        params.put("accept_ads", String.valueOf(switchAdsNotifications.isChecked() ? 1 : 0));

        new RestClient().getApiService().putUserData(PreferencesManager.getUserId(this), params, null, null, new MainRetrofitCallback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                super.success(userResponse, response);
                // Only a non-null response carrying an id hides the progress, stores the user,
                // refreshes the menu and closes the screen.
                if (userResponse!=null && userResponse.getId() != null) {
                    hideProgressView();
                    saveUserData(userResponse);
                    updateDoneButtonVisibility();
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the progress goes away and the screen stays open with the switches as
                // the user set them.
                hideProgressView();
            }
        });
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.done_menu, menu);

        MenuItem doneItem = menu.findItem(R.id.action_done);
        doneItem.setTitle(R.string.menu_accept);

        // Visibility is recomputed from settingsChanged every time the menu is rebuilt.
        doneItem.setVisible(settingsChanged());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                saveChanges();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
