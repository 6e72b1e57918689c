/*
 * Binds RecoverActivity's code field and its two password fields from the layout, and routes
 * touches on the scroll view to onFreeSpaceTaped, whose return value decides whether the touch is
 * consumed. unbind clears those fields and the touch listener, and it throws if called a second
 * time.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.login;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecoverActivity_ViewBinding implements Unbinder {
  private RecoverActivity target;

  private View view2131296673;

  @UiThread
  public RecoverActivity_ViewBinding(RecoverActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public RecoverActivity_ViewBinding(final RecoverActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the view is missing or has another type.
    target.editTextCode = Utils.findRequiredViewAsType(source, R.id.recover_code, "field 'editTextCode'", EditableInputLayout.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.recover_password, "field 'editTextPassword'", EditableInputLayout.class);
    target.editTextConfPassword = Utils.findRequiredViewAsType(source, R.id.recover_confirm_password, "field 'editTextConfPassword'", EditableInputLayout.class);
    view = Utils.findRequiredView(source, R.id.recover_pass_scroll_view, "method 'onFreeSpaceTaped'");
    view2131296673 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecoverActivity target = this.target;
    // target is cleared first, so a repeated call fails on this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextCode = null;
    target.editTextPassword = null;
    target.editTextConfPassword = null;

    // Removing the touch listener drops its reference to the activity.
    view2131296673.setOnTouchListener(null);
    view2131296673 = null;
  }
}
