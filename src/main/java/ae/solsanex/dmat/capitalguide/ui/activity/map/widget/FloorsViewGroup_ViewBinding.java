/*
 * Looks up the five required child views of FloorsViewGroup by id and stores them in its fields,
 * and unbind clears those fields again.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.widget;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FloorsViewGroup_ViewBinding implements Unbinder {
  private FloorsViewGroup target;

  @UiThread
  public FloorsViewGroup_ViewBinding(FloorsViewGroup target) {
    // Searches the view itself, which works because FloorsViewGroup inflates its layout directly
    // into itself before binding.
    this(target, target);
  }

  @UiThread
  public FloorsViewGroup_ViewBinding(FloorsViewGroup target, View source) {
    this.target = target;

    // Throws if a view with this id is missing or has another type; the text names the field in
    // that error.
    target.floorsTextView = Utils.findRequiredViewAsType(source, R.id.floors_view_title, "field 'floorsTextView'", TextView.class);
    target.floorsViewLayout = Utils.findRequiredViewAsType(source, R.id.floors_view_floors_buttons_layout, "field 'floorsViewLayout'", LinearLayout.class);
    target.imageViewLeftArrow = Utils.findRequiredViewAsType(source, R.id.floors_view_left_arrow_icon, "field 'imageViewLeftArrow'", ImageView.class);
    target.imageViewRightArrow = Utils.findRequiredViewAsType(source, R.id.floors_view_right_arrow_icon, "field 'imageViewRightArrow'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.hsView, "field 'scrollView'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloorsViewGroup target = this.target;
    // A second unbind throws because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floorsTextView = null;
    target.floorsViewLayout = null;
    target.imageViewLeftArrow = null;
    target.imageViewRightArrow = null;
    target.scrollView = null;
  }
}
