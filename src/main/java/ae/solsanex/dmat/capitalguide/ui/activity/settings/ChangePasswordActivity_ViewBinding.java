/*
 * ButterKnife binding for ChangePasswordActivity: it looks up the error text and the three
 * password fields under a source view, assigns them to the activity's fields, and routes touches
 * on the scroll view to onFreeSpaceTaped. unbind reverses this and may run only once per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.settings;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View scrollView;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Uses the window's decor view as the search root; the activity's ButterKnife.bind(this,
    // rootView) uses the two-argument form instead.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    target.textViewError = Utils.findRequiredViewAsType(source, R.id.change_password_error_text, "field 'textViewError'", TextView.class);
    target.passwordTextInput = Utils.findRequiredViewAsType(source, R.id.password_old_edit_layout, "field 'passwordTextInput'", EditableInputLayout.class);
    target.newPasswordTextInput = Utils.findRequiredViewAsType(source, R.id.new_password_edit_layout, "field 'newPasswordTextInput'", EditableInputLayout.class);
    target.confirmPasswordTextInput = Utils.findRequiredViewAsType(source, R.id.confirm_password_edit_layout, "field 'confirmPasswordTextInput'", EditableInputLayout.class);
    View view;
    // Kept in scrollView so unbind can detach the touch listener later.
    view = Utils.findRequiredView(source, R.id.change_password_scroll_view, "method 'onFreeSpaceTaped'");
    scrollView = view;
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
    ChangePasswordActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running on already nulled
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewError = null;
    target.passwordTextInput = null;
    target.newPasswordTextInput = null;
    target.confirmPasswordTextInput = null;

    scrollView.setOnTouchListener(null);
    scrollView = null;
  }
}
