/*
 * Connects RegistrationActivity to its layout: the constructor looks up each required view by id,
 * casts it and stores it in the activity's fields, throwing if any is missing. It also wires the
 * sign-up button and the main container to the activity's click and touch handlers. It keeps those
 * two views so unbind can detach their listeners. unbind clears every field and listener and may
 * run only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.registration;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegistrationActivity_ViewBinding implements Unbinder {
  private RegistrationActivity target;

  private View view2131296676;

  private View view2131296681;

  @UiThread
  public RegistrationActivity_ViewBinding(RegistrationActivity target) {
    // Binds against the whole window, so views are found anywhere under the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public RegistrationActivity_ViewBinding(final RegistrationActivity target, View source) {
    this.target = target;

    View view;
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.registration_phone_number_layout, "field 'phoneLayout'", PhoneEditLayout.class);
    target.checkBoxAcceptTerms = Utils.findRequiredViewAsType(source, R.id.registration_accept_checkbox, "field 'checkBoxAcceptTerms'", CheckBox.class);
    target.tvTos = Utils.findRequiredViewAsType(source, R.id.tvTos, "field 'tvTos'", TextView.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.edit_profile_photo_view, "field 'photoView'", ProfilePhotoView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.registration_scroll_view, "field 'scrollView'", ScrollView.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.registration_password, "field 'editTextPassword'", EditableInputLayout.class);
    target.editTextConfirmPassword = Utils.findRequiredViewAsType(source, R.id.registration_confirm_password, "field 'editTextConfirmPassword'", EditableInputLayout.class);
    target.editTextFirstName = Utils.findRequiredViewAsType(source, R.id.registration_first_name, "field 'editTextFirstName'", EditableInputLayout.class);
    target.editTextLastName = Utils.findRequiredViewAsType(source, R.id.registration_last_name, "field 'editTextLastName'", EditableInputLayout.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.registration_email, "field 'editTextEmail'", EditableInputLayout.class);
    target.errorTextViewAccept = Utils.findRequiredViewAsType(source, R.id.error_accept, "field 'errorTextViewAccept'", TextView.class);
    view = Utils.findRequiredView(source, R.id.registration_button_sign_up, "method 'handleSubmitClick'");
    view2131296676 = view;
    // DebouncingOnClickListener ignores a repeat click that follows too quickly, so a double tap
    // does not start sign-up twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.registration_main_view, "method 'onFreeSpaceTaped'");
    view2131296681 = view;
    // The handler returns true, so every touch on the main view is consumed.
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
    RegistrationActivity target = this.target;
    // A second unbind throws, since target is nulled below; RegistrationActivity calls it once, in
    // onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so no callback may use them.
    target.phoneLayout = null;
    target.checkBoxAcceptTerms = null;
    target.tvTos = null;
    target.photoView = null;
    target.scrollView = null;
    target.editTextPassword = null;
    target.editTextConfirmPassword = null;
    target.editTextFirstName = null;
    target.editTextLastName = null;
    target.editTextEmail = null;
    target.errorTextViewAccept = null;

    view2131296676.setOnClickListener(null);
    view2131296676 = null;
    view2131296681.setOnTouchListener(null);
    view2131296681 = null;
  }
}
