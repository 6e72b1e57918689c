/*
 * Connects FacilityDetailsDialog's annotated fields and click method to its views. The constructor
 * finds each required view by id under a root view, assigns the dialog fields and sets a debounced
 * click listener on the button that calls handleGoToClick; unbind reverses this once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.facility;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FacilityDetailsDialog_ViewBinding implements Unbinder {
  private FacilityDetailsDialog target;

  private View goToButtonView;

  @UiThread
  public FacilityDetailsDialog_ViewBinding(FacilityDetailsDialog target) {
    // Uses the dialog window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FacilityDetailsDialog_ViewBinding(final FacilityDetailsDialog target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.facility_title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.facility_description_text, "field 'descriptionText'", TextView.class);
    // One lookup serves both the goToButton field and the click handler, and the view is kept so
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.facility_go_to_button, "field 'goToButton' and method 'handleGoToClick'");
    target.goToButton = Utils.castView(view, R.id.facility_go_to_button, "field 'goToButton'", AppCompatButton.class);
    goToButtonView = view;
    // ButterKnife's debouncing listener ignores further clicks that come right after one it has
    // handled, so a quick double tap calls handleGoToClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleGoToClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FacilityDetailsDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.descriptionText = null;
    target.goToButton = null;

    // Removing the listener drops the button's reference to the dialog through the click handler.
    goToButtonView.setOnClickListener(null);
    goToButtonView = null;
  }
}
