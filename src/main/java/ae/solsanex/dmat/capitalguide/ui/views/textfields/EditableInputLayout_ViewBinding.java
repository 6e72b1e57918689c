/*
 * Connects EditableInputLayout's bound fields to the views found under a root view and routes the
 * EditText's text changes to its onTextChanged method. Each lookup is required, so a missing view
 * or one of the wrong type throws with the given description. unbind undoes both parts: it nulls
 * the target's fields and detaches the same watcher it added. A second call throws because target
 * is already null.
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
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditableInputLayout_ViewBinding implements Unbinder {
  private EditableInputLayout target;

  private View editTextView;
  private TextWatcher editTextWatcher;

  @UiThread
  public EditableInputLayout_ViewBinding(EditableInputLayout target) {
    // Uses the layout itself as the search root, as when a custom view binds its own children.
    this(target, target);
  }

  @UiThread
  public EditableInputLayout_ViewBinding(final EditableInputLayout target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.editable_input_layout_icon, "field 'imageView'", ImageView.class);
    // Fetched once as a plain View because it serves both the field and the text-change method.
    view = Utils.findRequiredView(source, R.id.editable_layout_edit_text, "field 'editText' and method 'onTextChanged'");
    target.editText = Utils.castView(view, R.id.editable_layout_edit_text, "field 'editText'", AppCompatEditText.class);
    // Kept here so unbind can still remove the watcher after the target's editText field has been
    // nulled.
    editTextView = view;
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only this callback forwards; the before and after hooks do nothing.
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.editable_layout_text_input_field, "field 'textInputLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditableInputLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.editText = null;
    target.textInputLayout = null;

    ((TextView) editTextView).removeTextChangedListener(editTextWatcher);
    editTextWatcher = null;
    editTextView = null;
  }
}
