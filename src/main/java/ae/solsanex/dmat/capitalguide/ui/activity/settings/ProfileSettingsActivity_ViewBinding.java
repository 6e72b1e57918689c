/*
 * ButterKnife binding for ProfileSettingsActivity: for each of the five switches it finds the
 * required view under the source, assigns it to the matching activity field as a SwitchCompat, and
 * forwards its check changes to the activity's handler. The found views are kept in private fields
 * so unbind can detach the listeners after clearing the activity's references; unbind may run only
 * once per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.settings;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProfileSettingsActivity_ViewBinding implements Unbinder {
  private ProfileSettingsActivity target;

  /**
   * Views held only for unbind, which removes their check listeners; they are the same objects
   * assigned to the activity's switch fields.
   */
  private View notificationSwitchView;
  private View visibleProfileSwitchView;
  private View visibleLocationSwitchView;
  private View voiceNavigationSwitchView;
  private View adsNotificationsSwitchView;

  @UiThread
  public ProfileSettingsActivity_ViewBinding(ProfileSettingsActivity target) {
    // Searches from the window's decor view; the activity itself binds with its inflated layout
    // through the two-argument constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileSettingsActivity_ViewBinding(final ProfileSettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each of the five blocks follows one pattern: find the view, cast it to SwitchCompat for the
    // field, remember it, and pass the new checked state to the handler. findRequiredView and
    // castView fail with the quoted field and method names in the message when the view is missing
    // or of another type.
    view = Utils.findRequiredView(source, R.id.profile_settings_switch_notification, "field 'switchNotification' and method 'onCheckedNotification'");
    target.switchNotification = Utils.castView(view, R.id.profile_settings_switch_notification, "field 'switchNotification'", SwitchCompat.class);
    notificationSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedNotification(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings_switch_visible_profile, "field 'switchVisibleProfile' and method 'onCheckedVisibleProfile'");
    target.switchVisibleProfile = Utils.castView(view, R.id.profile_settings_switch_visible_profile, "field 'switchVisibleProfile'", SwitchCompat.class);
    visibleProfileSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedVisibleProfile(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings_switch_visible_location, "field 'switchVisibleLocation' and method 'onCheckedVisibleLocation'");
    target.switchVisibleLocation = Utils.castView(view, R.id.profile_settings_switch_visible_location, "field 'switchVisibleLocation'", SwitchCompat.class);
    visibleLocationSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedVisibleLocation(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings_switch_voice_navigation, "field 'switchVoiceNavigation' and method 'onCheckedVoiceNavigation'");
    target.switchVoiceNavigation = Utils.castView(view, R.id.profile_settings_switch_voice_navigation, "field 'switchVoiceNavigation'", SwitchCompat.class);
    voiceNavigationSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedVoiceNavigation(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_settings_switch_ads_notifications, "field 'switchAdsNotifications' and method 'onCheckedAdsNotifications'");
    target.switchAdsNotifications = Utils.castView(view, R.id.profile_settings_switch_ads_notifications, "field 'switchAdsNotifications'", SwitchCompat.class);
    adsNotificationsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedAdsNotifications(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileSettingsActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's switch fields and then detaching each listener means a later check
    // change no longer reaches the activity's handlers.
    target.switchNotification = null;
    target.switchVisibleProfile = null;
    target.switchVisibleLocation = null;
    target.switchVoiceNavigation = null;
    target.switchAdsNotifications = null;

    ((CompoundButton) notificationSwitchView).setOnCheckedChangeListener(null);
    notificationSwitchView = null;
    ((CompoundButton) visibleProfileSwitchView).setOnCheckedChangeListener(null);
    visibleProfileSwitchView = null;
    ((CompoundButton) visibleLocationSwitchView).setOnCheckedChangeListener(null);
    visibleLocationSwitchView = null;
    ((CompoundButton) voiceNavigationSwitchView).setOnCheckedChangeListener(null);
    voiceNavigationSwitchView = null;
    ((CompoundButton) adsNotificationsSwitchView).setOnCheckedChangeListener(null);
    adsNotificationsSwitchView = null;
  }
}
