/*
 * Fills InputLayout's four view fields from the children of a root view. It fails with the given
 * description if a view is missing or, for the three typed fields, of the wrong type. No listeners
 * are attached, so unbind only nulls the fields, and a second call throws since target is already
 * cleared.
 */
package ae.solsanex.dmat.capitalguide.ui.views.textfields;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InputLayout_ViewBinding implements Unbinder {
  private InputLayout target;

  @UiThread
  public InputLayout_ViewBinding(InputLayout target) {
    this(target, target);
  }

  @UiThread
  public InputLayout_ViewBinding(InputLayout target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.input_layout_icon, "field 'imageView'", ImageView.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.input_layout_hint, "field 'hintTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.input_layout_text, "field 'titleTextView'", TextView.class);
    // The divider needs only View methods, so it is looked up without a type check.
    target.dividerView = Utils.findRequiredView(source, R.id.input_layout_divider, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InputLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.hintTextView = null;
    target.titleTextView = null;
    target.dividerView = null;
  }
}
