/*
 * Connects SignSelectTypeActivity's two buttons to its click methods. The constructor finds each
 * button by id in the source view and installs a debouncing listener that calls emailTypeSelected
 * or phoneTypeSelected on the target. unbind() removes both listeners and clears every reference,
 * and it can succeed only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SignSelectTypeActivity_ViewBinding implements Unbinder {
  private SignSelectTypeActivity target;

  private View view2131296729;

  private View view2131296730;

  @UiThread
  public SignSelectTypeActivity_ViewBinding(SignSelectTypeActivity target) {
    // Without an explicit source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignSelectTypeActivity_ViewBinding(final SignSelectTypeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent. The description string names the bound method
    // in that failure.
    view = Utils.findRequiredView(source, R.id.sing_select_type_button_email, "method 'emailTypeSelected'");
    view2131296729 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailTypeSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.sing_select_type_button_phone, "method 'phoneTypeSelected'");
    view2131296730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneTypeSelected();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignSelectTypeActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296729.setOnClickListener(null);
    view2131296729 = null;
    view2131296730.setOnClickListener(null);
    view2131296730 = null;
  }
}
