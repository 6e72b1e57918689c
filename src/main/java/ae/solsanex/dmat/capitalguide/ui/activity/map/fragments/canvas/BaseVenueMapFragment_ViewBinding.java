/*
 * Wires the views of a BaseVenueMapFragment to its fields and click handlers in the ButterKnife
 * style, then undoes that wiring. The constructor looks up each required view in the given root,
 * casts it to the declared field type, assigns it to the fragment and, for five of them, installs
 * a listener that forwards to a fragment method. unbind must run once, after the constructor, and
 * releases those fields, the listeners and this object's reference to the fragment.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.canvas;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.map.widget.VenueMapTouchImageView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseVenueMapFragment_ViewBinding implements Unbinder {
  private BaseVenueMapFragment target;

  /**
   * Each of these five fields keeps a clickable view found in the constructor so unbind can still
   * remove its listener after the fragment's own fields have been cleared.
   */
  private View view2131296805;

  private View view2131296802;

  private View view2131296806;

  private View view2131296804;

  private View view2131296799;

  @UiThread
  public BaseVenueMapFragment_ViewBinding(final BaseVenueMapFragment target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when the id is absent from source, and
    // castView throws when the found view is not of the requested class; the quoted strings only
    // name the field and method in that error message.
    View view;
    target.touchViewMapImage = Utils.findRequiredViewAsType(source, R.id.venue_map_map_image, "field 'touchViewMapImage'", VenueMapTouchImageView.class);
    view = Utils.findRequiredView(source, R.id.venue_map_route_button, "field 'buildRouteButton' and method 'handleRouteBuildClick'");
    target.buildRouteButton = Utils.castView(view, R.id.venue_map_route_button, "field 'buildRouteButton'", ImageView.class);
    view2131296805 = view;
    // DebouncingOnClickListener ignores further debounced clicks until a re-enable step posted to
    // the main thread has run, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleRouteBuildClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_menu_route_button, "field 'menuRouteButton' and method 'handleMenuRouteClick'");
    target.menuRouteButton = Utils.castView(view, R.id.venue_map_menu_route_button, "field 'menuRouteButton'", ImageView.class);
    view2131296802 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMenuRouteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_scroll_to_location_button, "field 'scrollToPositionButton' and method 'onScrollToCurrentLocationClicked'");
    target.scrollToPositionButton = Utils.castView(view, R.id.venue_map_scroll_to_location_button, "field 'scrollToPositionButton'", ImageView.class);
    view2131296806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollToCurrentLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_reset_rotation_button, "field 'resetRotationButton' and method 'resetMapRotation'");
    target.resetRotationButton = Utils.castView(view, R.id.venue_map_reset_rotation_button, "field 'resetRotationButton'", FloatingActionButton.class);
    view2131296804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetMapRotation();
      }
    });
    // tvFloorLevel has no click handler, so no view is kept for it in the fields above.
    target.tvFloorLevel = Utils.findRequiredViewAsType(source, R.id.tvFloorLevel, "field 'tvFloorLevel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.venue_map_floor_choose, "field 'chooseFloor' and method 'onClickFloorChoose'");
    target.chooseFloor = Utils.castView(view, R.id.venue_map_floor_choose, "field 'chooseFloor'", FloatingActionButton.class);
    view2131296799 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFloorChoose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseVenueMapFragment target = this.target;
    // A second unbind fails here because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchViewMapImage = null;
    target.buildRouteButton = null;
    target.menuRouteButton = null;
    target.scrollToPositionButton = null;
    target.resetRotationButton = null;
    target.tvFloorLevel = null;
    target.chooseFloor = null;

    // The anonymous listeners hold the final target parameter, so detaching them stops these views
    // from keeping the fragment reachable after unbind.
    view2131296805.setOnClickListener(null);
    view2131296805 = null;
    view2131296802.setOnClickListener(null);
    view2131296802 = null;
    view2131296806.setOnClickListener(null);
    view2131296806 = null;
    view2131296804.setOnClickListener(null);
    view2131296804 = null;
    view2131296799.setOnClickListener(null);
    view2131296799 = null;
  }
}
