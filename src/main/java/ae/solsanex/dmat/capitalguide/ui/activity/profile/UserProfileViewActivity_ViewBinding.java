/*
 * Binds the activity's annotated fields to views found under a source view and routes edit-button
 * clicks to openEditProfileScreen; unbind undoes both. The one-argument constructor uses the
 * window's decor view as the source. The required lookups throw if a view id is absent or has a
 * different type. unbind works once, and a second call throws IllegalStateException.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.profile;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserProfileViewActivity_ViewBinding implements Unbinder {
  private UserProfileViewActivity target;

  /**
   * Kept apart from the activity field so that unbind can still remove the listener after that
   * field is nulled.
   */
  private View editProfileButtonView;

  @UiThread
  public UserProfileViewActivity_ViewBinding(UserProfileViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileViewActivity_ViewBinding(final UserProfileViewActivity target, View source) {
    this.target = target;

    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.profile_view_phone_input_layout, "field 'phoneLayout'", InputLayout.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.profile_view_email_input_layout, "field 'emailLayout'", InputLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.user_profile_photo_view, "field 'photoView'", ProfilePhotoView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.profile_view_edit_button, "field 'editProfileButton' and method 'openEditProfileScreen'");
    target.editProfileButton = Utils.castView(view, R.id.profile_view_edit_button, "field 'editProfileButton'", FloatingActionButton.class);
    editProfileButtonView = view;
    // ButterKnife's debouncing listener drops clicks that arrive just after another, so a rapid
    // double tap opens the edit screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEditProfileScreen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail the check above.
    this.target = null;

    target.phoneLayout = null;
    target.emailLayout = null;
    target.photoView = null;
    target.editProfileButton = null;

    editProfileButtonView.setOnClickListener(null);
    editProfileButtonView = null;
  }
}
