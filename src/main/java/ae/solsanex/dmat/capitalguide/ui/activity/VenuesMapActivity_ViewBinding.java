/*
 * Connects two buttons in the VenuesMapActivity layout to that activity. The constructor finds
 * each required view by id, stores it in the activity's button field and attaches a debounced
 * click listener that calls the matching activity method. The binding keeps its own references to
 * both views so that unbind can remove the listeners later. unbind may run only once, because a
 * second call finds the target already cleared and throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VenuesMapActivity_ViewBinding implements Unbinder {
  private VenuesMapActivity target;

  private View nearestVenuesButtonView;

  private View allVenuesButtonView;

  @UiThread
  public VenuesMapActivity_ViewBinding(VenuesMapActivity target) {
    // Using the window's decor view as the source lets both lookups search the activity's whole
    // view hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VenuesMapActivity_ViewBinding(final VenuesMapActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent from source, so a
    // layout without this button fails here, while binding.
    view = Utils.findRequiredView(source, R.id.venues_map_nearest_button, "field 'buttonNearestVenues' and method 'openNearestVenues'");
    target.buttonNearestVenues = Utils.castView(view, R.id.venues_map_nearest_button, "field 'buttonNearestVenues'", Button.class);
    nearestVenuesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNearestVenues();
      }
    });
    view = Utils.findRequiredView(source, R.id.venues_map_all_button, "field 'buttonAllVenues' and method 'openAllVenues'");
    target.buttonAllVenues = Utils.castView(view, R.id.venues_map_all_button, "field 'buttonAllVenues'", Button.class);
    allVenuesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAllVenues();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VenuesMapActivity target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of clearing the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonNearestVenues = null;
    target.buttonAllVenues = null;

    // Detaching the listeners stops later clicks from calling into an activity that has been
    // unbound.
    nearestVenuesButtonView.setOnClickListener(null);
    nearestVenuesButtonView = null;
    allVenuesButtonView.setOnClickListener(null);
    allVenuesButtonView = null;
  }
}
