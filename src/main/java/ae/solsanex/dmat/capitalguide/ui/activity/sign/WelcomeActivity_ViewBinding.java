/*
 * Connects WelcomeActivity to its layout. The sign-in and sign-up buttons become both fields and
 * click handlers, the continue-as-guest text gets only a click handler, and the contact text is
 * only a field. The views carrying listeners are remembered so unbind can detach them; unbind
 * clears fields and listeners and may run only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the sign-in and sign-up buttons, as fields and click handlers, the continue-as-guest
 * click and the contact text of WelcomeActivity.
 */
public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * Kept only so unbind can remove the click listener; the same view is also stored in the
   * target's buttonSignIn.
   */
  private View signInView;

  private View signUpView;

  /**
   * No target field holds this view, so this reference is the only way unbind reaches it.
   */
  private View continueWithoutLoginView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing; the message names both the field and the method it serves.
    view = Utils.findRequiredView(source, R.id.welcome_button_sign_in, "field 'buttonSignIn' and method 'signIn'");
    // Throws if the view found is not an AppCompatButton.
    target.buttonSignIn = Utils.castView(view, R.id.welcome_button_sign_in, "field 'buttonSignIn'", AppCompatButton.class);
    signInView = view;
    // The debounce flag of DebouncingOnClickListener is shared by every such listener, so a
    // sign-up tap that comes before the flag is re-enabled after a sign-in tap is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_button_sign_up, "field 'buttonSignUp' and method 'signUp'");
    target.buttonSignUp = Utils.castView(view, R.id.welcome_button_sign_up, "field 'buttonSignUp'", AppCompatButton.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_continue_without_login, "method 'continueWithoutLogin'");
    continueWithoutLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueWithoutLogin();
      }
    });
    // A field only; no click handler is bound for the contact text here.
    target.textViewContactUs = Utils.findRequiredViewAsType(source, R.id.welcome_text_view_contact_us, "field 'textViewContactUs'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind throws because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSignIn = null;
    target.buttonSignUp = null;
    target.textViewContactUs = null;

    // Detaching the listeners releases their references to the activity.
    signInView.setOnClickListener(null);
    signInView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    continueWithoutLoginView.setOnClickListener(null);
    continueWithoutLoginView = null;
  }
}
