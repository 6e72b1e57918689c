/*
 * Looks up PhoneEditLayout's four bound views under a root view and routes every change of the
 * number field's text to OnTextChangedPhone. The required lookups throw, naming the field from the
 * description string, if a view is missing or of the wrong type. unbind nulls the four fields and
 * detaches the exact watcher it added, using its own saved references since the target's field is
 * already null by then. Calling unbind twice throws.
 */
package ae.solsanex.dmat.capitalguide.ui.views.textfields;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PhoneEditLayout_ViewBinding implements Unbinder {
  private PhoneEditLayout target;

  private View phoneNumberEditTextView;
  private TextWatcher phoneNumberEditTextWatcher;

  @UiThread
  public PhoneEditLayout_ViewBinding(PhoneEditLayout target) {
    // The layout is its own search root, as when it binds its own children.
    this(target, target);
  }

  @UiThread
  public PhoneEditLayout_ViewBinding(final PhoneEditLayout target, View source) {
    this.target = target;

    View view;
    target.phoneEditImageView = Utils.findRequiredViewAsType(source, R.id.phone_edit_icon, "field 'phoneEditImageView'", ImageView.class);
    target.phoneCodeSpinner = Utils.findRequiredViewAsType(source, R.id.phone_edit_code_spinner, "field 'phoneCodeSpinner'", Spinner.class);
    target.phoneNumberInputLayout = Utils.findRequiredViewAsType(source, R.id.phone_edit_number_layout, "field 'phoneNumberInputLayout'", TextInputLayout.class);
    // Found once as a plain View because both the field and the text-change method use it.
    view = Utils.findRequiredView(source, R.id.phone_number_edit_text, "field 'phoneNumberEditText' and method 'OnTextChangedPhone'");
    target.phoneNumberEditText = Utils.castView(view, R.id.phone_number_edit_text, "field 'phoneNumberEditText'", AppCompatEditText.class);
    phoneNumberEditTextView = view;
    phoneNumberEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only the in-progress callback forwards; the before and after hooks stay empty.
        target.OnTextChangedPhone(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneNumberEditTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneEditLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above instead of nulling the
    // fields twice.
    this.target = null;

    target.phoneEditImageView = null;
    target.phoneCodeSpinner = null;
    target.phoneNumberInputLayout = null;
    target.phoneNumberEditText = null;

    ((TextView) phoneNumberEditTextView).removeTextChangedListener(phoneNumberEditTextWatcher);
    phoneNumberEditTextWatcher = null;
    phoneNumberEditTextView = null;
  }
}
