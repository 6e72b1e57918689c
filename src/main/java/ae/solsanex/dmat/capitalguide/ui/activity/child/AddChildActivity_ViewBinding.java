/*
 * Connects AddChildActivity to its layout: looks up the name and photo views by id, failing if one
 * is missing or of another type, and forwards touches on the content layout to onFreeSpaceTaped.
 * unbind reverses this and can run only once per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddChildActivity_ViewBinding implements Unbinder {
  private AddChildActivity target;

  private View contentLayoutView;

  @UiThread
  public AddChildActivity_ViewBinding(AddChildActivity target) {
    // With no explicit root, views are searched under the window's decor view, so they must be
    // part of the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public AddChildActivity_ViewBinding(final AddChildActivity target, View source) {
    this.target = target;

    View view;
    target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.add_child_name_layout, "field 'nameInputLayout'", EditableInputLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.add_child_photo_layout, "field 'photoView'", ProfilePhotoView.class);
    view = Utils.findRequiredView(source, R.id.add_child_content_layout, "method 'onFreeSpaceTaped'");
    // Kept so unbind can remove the touch listener it installs.
    contentLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onFreeSpaceTaped();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    AddChildActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameInputLayout = null;
    target.photoView = null;

    contentLayoutView.setOnTouchListener(null);
    contentLayoutView = null;
  }
}
