/*
 * Assigns the two texts and the go-to button of FacilityDetailsDialog from a root view and routes
 * button clicks to onGoToClicked. Unbind nulls these fields and removes the click listener, and it
 * fails on a second call.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the texts and the go-to button of FacilityDetailsDialog.
 */
public class FacilityDetailsDialog_ViewBinding implements Unbinder {
  private FacilityDetailsDialog target;

  /**
   * Held so unbind can detach the listener it set.
   */
  private View goToButtonView;

  @UiThread
  public FacilityDetailsDialog_ViewBinding(FacilityDetailsDialog target) {
    // Without a root view, the lookup runs in the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FacilityDetailsDialog_ViewBinding(final FacilityDetailsDialog target, View source) {
    this.target = target;

    // Throws if either text id is missing or does not name a TextView.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.facility_title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.facility_description_text, "field 'descriptionText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.facility_go_to_button, "field 'goToButton' and method 'onGoToClicked'");
    target.goToButton = Utils.castView(view, R.id.facility_go_to_button, "field 'goToButton'", AppCompatButton.class);
    goToButtonView = view;
    // A debounced listener, so clicks that arrive before it re-enables are ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FacilityDetailsDialog target = this.target;
    // The target is nulled at once, which makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.descriptionText = null;
    target.goToButton = null;

    // Removes the listener so the button no longer refers to the dialog.
    goToButtonView.setOnClickListener(null);
    goToButtonView = null;
  }
}
