/*
 * Assigns UserProfileEditActivity's annotated view fields from views found by id under a given
 * root, and forwards touches on the content layout to onFreeSpaceTaped. The constructor does every
 * lookup at once and fails if a required view is missing or of the wrong type. unbind clears every
 * assignment and the touch listener and may run only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.profile;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserProfileEditActivity_ViewBinding implements Unbinder {
  private UserProfileEditActivity target;

  /**
   * Kept so unbind can detach the touch listener from the same view.
   */
  private View freeSpaceView;

  @UiThread public UserProfileEditActivity_ViewBinding(UserProfileEditActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole window. The activity
    // itself calls ButterKnife.bind with its inflated layout instead.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility") @UiThread
  public UserProfileEditActivity_ViewBinding(UserProfileEditActivity target, View source) {
    this.target = target;

    target.firstNameEditLayout =
        Utils.findRequiredViewAsType(source, R.id.edit_profile_name_layout, "field 'firstNameEditLayout'",
            EditableInputLayout.class);
    target.lastNameEditLayout =
        Utils.findRequiredViewAsType(source, R.id.edit_profile_surname_layout, "field 'lastNameEditLayout'",
            EditableInputLayout.class);
    target.emailNameEditLayout =
        Utils.findRequiredViewAsType(source, R.id.edit_profile_email_layout, "field 'emailNameEditLayout'",
            EditableInputLayout.class);
    target.photoView =
        Utils.findRequiredViewAsType(source, R.id.edit_profile_photo_view, "field 'photoView'", ProfilePhotoView.class);
    target.phoneLayout =
        Utils.findRequiredViewAsType(source, R.id.edit_profile_phone_edit_layout, "field 'phoneLayout'",
            PhoneEditLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.edit_profile_content_layout, "method 'onFreeSpaceTaped'");
    freeSpaceView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View p0, MotionEvent p1) {
        // Returns the activity's result, so touches there are always consumed.
        return target.onFreeSpaceTaped();
      }
    });
  }

  @CallSuper @Override public void unbind() {
    UserProfileEditActivity target = this.target;
    // target is cleared before the fields, so a second call fails here instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameEditLayout = null;
    target.lastNameEditLayout = null;
    target.emailNameEditLayout = null;
    target.photoView = null;
    target.phoneLayout = null;

    freeSpaceView.setOnTouchListener(null);
    freeSpaceView = null;
  }
}
