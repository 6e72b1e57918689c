/*
 * Connects LoginActivity's annotated fields and handlers to the views of its layout. The
 * constructor finds each required view under the given root, casts it to the field's type and
 * assigns it. It also attaches listeners that call doPasswordRecover, doLogIn and goToSign from
 * the three clickable views, and onFreeSpaceTaped from the background view. Those four views are
 * kept in fields so unbind can remove their listeners after clearing the activity's fields.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.login;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private LoginActivity target;

  private View view2131296576;

  private View view2131296577;

  private View view2131296579;

  private View view2131296578;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the whole window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility" })
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the view is missing or has another type.
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.login_email_layout, "field 'editTextEmail'", EditableInputLayout.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.login_password_layout, "field 'editTextPassword'", EditableInputLayout.class);
    view = Utils.findRequiredView(source, R.id.login_forgot_password, "field 'buttonForgotPassword' and method 'doPasswordRecover'");
    target.buttonForgotPassword = Utils.castView(view, R.id.login_forgot_password, "field 'buttonForgotPassword'", TextView.class);
    view2131296576 = view;
    // The debouncing listener drops a rapid repeat tap, so one burst of taps starts one recovery
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doPasswordRecover();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_log_in, "field 'buttonLogin' and method 'doLogIn'");
    target.buttonLogin = Utils.castView(view, R.id.login_log_in, "field 'buttonLogin'", AppCompatButton.class);
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_or_sign_up, "field 'buttonOrSignUp' and method 'goToSign'");
    target.buttonOrSignUp = Utils.castView(view, R.id.login_or_sign_up, "field 'buttonOrSignUp'", TextView.class);
    view2131296579 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSign();
      }
    });
    target.textViewError = Utils.findRequiredViewAsType(source, R.id.login_error_text, "field 'textViewError'", TextView.class);
    target.progressRequest = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressRequest'", ProgressBar.class);
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.login_phone_number_layout, "field 'phoneLayout'", PhoneEditLayout.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.logo_mall_app, "field 'logoImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login_main_view, "method 'onFreeSpaceTaped'");
    view2131296578 = view;
    // Returns whatever onFreeSpaceTaped returns, so the background consumes its touches.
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
    // Clears target before anything else, so a repeated call fails at the check above.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextEmail = null;
    target.editTextPassword = null;
    target.buttonForgotPassword = null;
    target.buttonLogin = null;
    target.buttonOrSignUp = null;
    target.textViewError = null;
    target.progressRequest = null;
    target.phoneLayout = null;
    target.logoImageView = null;

    // Removing the listeners drops the references they hold to the activity.
    view2131296576.setOnClickListener(null);
    view2131296576 = null;
    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296579.setOnClickListener(null);
    view2131296579 = null;
    view2131296578.setOnTouchListener(null);
    view2131296578 = null;
  }
}
