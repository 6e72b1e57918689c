/*
 * Wires the location screen's two status texts and its switch to the activity's fields, sends
 * switch changes to leaveHereSwitched and save clicks to saveLocation, and removes both listeners
 * in unbind. The one-argument constructor searches the whole window, starting from the decor view.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CarEditLocationActivity_ViewBinding implements Unbinder {
  private CarEditLocationActivity target;

  private View view2131296426;

  private View view2131296430;

  @UiThread
  public CarEditLocationActivity_ViewBinding(CarEditLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarEditLocationActivity_ViewBinding(final CarEditLocationActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails with its description string if the view is missing or is not a TextView.
    target.carSavedLocationText = Utils.findRequiredViewAsType(source, R.id.edit_car_location_status_text, "field 'carSavedLocationText'", TextView.class);
    target.currentLocationText = Utils.findRequiredViewAsType(source, R.id.edit_car_current_location_text, "field 'currentLocationText'", TextView.class);
    // The switch is looked up once and used both for the field and for the listener; castView
    // checks that it is a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.edit_car_leave_here_switch, "field 'leaveHereSwitch' and method 'leaveHereSwitched'");
    target.leaveHereSwitch = Utils.castView(view, R.id.edit_car_leave_here_switch, "field 'leaveHereSwitch'", SwitchCompat.class);
    view2131296426 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is forwarded; the button argument is dropped.
        target.leaveHereSwitched(p1);
      }
    });
    // The save button gets no field, only a click handler, so it is kept in view2131296430 for
    // unbind.
    view = Utils.findRequiredView(source, R.id.edit_car_save_location, "method 'saveLocation'");
    view2131296430 = view;
    // Debouncing keeps a quick double tap from starting two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarEditLocationActivity target = this.target;
    // A second unbind fails here instead of touching listeners that were already removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carSavedLocationText = null;
    target.currentLocationText = null;
    target.leaveHereSwitch = null;

    ((CompoundButton) view2131296426).setOnCheckedChangeListener(null);
    view2131296426 = null;
    // Clearing both listeners through the stored views drops the views' references back to the
    // activity.
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
  }
}
