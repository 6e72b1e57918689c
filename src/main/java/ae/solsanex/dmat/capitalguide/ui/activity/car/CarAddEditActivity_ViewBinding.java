/*
 * Connects the car add/edit screen's views to the activity's fields and to its touch handler, and
 * undoes that wiring in unbind. The one-argument constructor searches the whole window from the
 * decor view; the two-argument one searches the given root, fills the three input layouts and the
 * photo view, and sends every touch on the content layout to the activity. The target reference
 * doubles as a state flag: unbind clears it first, so a second call throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CarAddEditActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards means the bindings were already released.
   */
  private CarAddEditActivity target;

  private View view2131296304;

  @UiThread
  public CarAddEditActivity_ViewBinding(CarAddEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CarAddEditActivity_ViewBinding(final CarAddEditActivity target, View source) {
    this.target = target;

    View view;
    target.carNameEditText = Utils.findRequiredViewAsType(source, R.id.add_car_name_layout, "field 'carNameEditText'", EditableInputLayout.class);
    target.carNumberEditText = Utils.findRequiredViewAsType(source, R.id.add_car_number_layout, "field 'carNumberEditText'", EditableInputLayout.class);
    target.carDescriptionEditText = Utils.findRequiredViewAsType(source, R.id.add_car_description_layout, "field 'carDescriptionEditText'", EditableInputLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.add_car_photo_layout, "field 'photoView'", ProfilePhotoView.class);
    // This view gets only a listener and no field, so it is kept in view2131296304 just so unbind
    // can remove that listener.
    view = Utils.findRequiredView(source, R.id.add_car_content_layout, "method 'onFreeSpaceTaped'");
    view2131296304 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's return value decides whether the touch counts as consumed.
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarAddEditActivity target = this.target;
    // The check runs before any field is touched, so a repeated unbind fails at once and changes
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carNameEditText = null;
    target.carNumberEditText = null;
    target.carDescriptionEditText = null;
    target.photoView = null;

    // Removing the listener stops the view from holding the anonymous class and, through it, the
    // activity.
    view2131296304.setOnTouchListener(null);
    view2131296304 = null;
  }
}
