/*
 * Links the four view fields of UserDetailActivity to views found by id under a root view, and
 * clears them again on unbind. The one-argument constructor searches the activity window's decor
 * view, while the two-argument one searches the given root, as onCreate does with the inflated
 * layout. Each lookup throws if the id is absent or the view has the wrong type, so the layout
 * must contain all four views.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.users;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserDetailActivity_ViewBinding implements Unbinder {
  private UserDetailActivity target;

  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target, View source) {
    this.target = target;

    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.profile_view_phone_input_layout, "field 'phoneLayout'", InputLayout.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.profile_view_email_input_layout, "field 'emailLayout'", InputLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.user_profile_photo_view, "field 'photoView'", ProfilePhotoView.class);
    target.editProfileButton = Utils.findRequiredViewAsType(source, R.id.profile_view_edit_button, "field 'editProfileButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailActivity target = this.target;
    // The target is nulled on the first call, so calling unbind a second time throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneLayout = null;
    target.emailLayout = null;
    target.photoView = null;
    target.editProfileButton = null;
  }
}
