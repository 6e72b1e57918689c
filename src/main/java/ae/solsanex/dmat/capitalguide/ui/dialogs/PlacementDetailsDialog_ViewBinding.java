/*
 * Assigns the list, heading, root layout and go-to button of PlacementDetailsDialog from a root
 * view and sends go-to clicks to onGoToClicked. Unbind nulls the four fields, detaches that one
 * click listener and throws if called again.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the list, name, root and go-to button of PlacementDetailsDialog.
 */
public class PlacementDetailsDialog_ViewBinding implements Unbinder {
  private PlacementDetailsDialog target;

  /**
   * Only the go-to button's view is kept, because it is the one view this binding gives a
   * listener.
   */
  private View goToButtonView;

  @UiThread
  public PlacementDetailsDialog_ViewBinding(PlacementDetailsDialog target) {
    // The dialog window's decor view is the root searched when none is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlacementDetailsDialog_ViewBinding(final PlacementDetailsDialog target, View source) {
    this.target = target;

    target.listViewProducts = Utils.findRequiredViewAsType(source, R.id.ListViewProducts, "field 'listViewProducts'", ListView.class);
    // A missing id throws; the message names both the field and the click method.
    View view = Utils.findRequiredView(source, R.id.map_endpoint_go_to_button, "field 'goToButton' and method 'onGoToClicked'");
    target.goToButton = Utils.castView(view, R.id.map_endpoint_go_to_button, "field 'goToButton'", Button.class);
    goToButtonView = view;
    // Debounced, so a burst of taps yields a single onGoToClicked until the listener re-enables.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToClicked();
      }
    });
    target.placementNameText = Utils.findRequiredViewAsType(source, R.id.placement_name_text, "field 'placementNameText'", TextView.class);
    // The dialog itself sets the root's dismiss-on-tap listener, so unbind leaves that listener in
    // place.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlacementDetailsDialog target = this.target;
    // Single use: the target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewProducts = null;
    target.goToButton = null;
    target.placementNameText = null;
    target.rootLayout = null;

    goToButtonView.setOnClickListener(null);
    goToButtonView = null;
  }
}
