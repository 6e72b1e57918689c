/*
 * Connects an OpenGLIndoorMapFragment to its layout and disconnects it again, following the
 * ButterKnife binding pattern. The constructor resolves ten required views from source, assigns
 * each to the matching fragment field after a type check, and attaches debounced click listeners
 * to seven of them that forward to fragment handlers, including the outdoor action and the
 * progress bar. unbind must be called exactly once after construction; it nulls the fragment
 * fields and its own target, then removes each listener.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OpenGLIndoorMapFragment_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind; a null value marks the binding as already released.
   */
  private OpenGLIndoorMapFragment target;

  /**
   * These seven fields hold the clickable views so their listeners can still be removed in unbind
   * after the fragment's own references are gone.
   */
  private View view2131296805;

  private View view2131296802;

  private View view2131296806;

  private View view2131296804;

  private View view2131296803;

  private View view2131296799;

  private View view2131296645;

  @UiThread
  public OpenGLIndoorMapFragment_ViewBinding(final OpenGLIndoorMapFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws IllegalStateException; fields assigned before that
    // point stay set, because nothing here is rolled back.
    target.layoutContainerForMap = Utils.findRequiredViewAsType(source, R.id.layoutContainerForMap, "field 'layoutContainerForMap'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.venue_map_route_button, "field 'buildRouteButton' and method 'onClickBuildRouteToEndPoint'");
    target.buildRouteButton = Utils.castView(view, R.id.venue_map_route_button, "field 'buildRouteButton'", ImageView.class);
    view2131296805 = view;
    // The listener captures the fragment through the final target parameter; repeated taps are
    // ignored until the debounce step re-enables clicks on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuildRouteToEndPoint();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_menu_route_button, "field 'menuRouteButton' and method 'onClickMenuButton'");
    target.menuRouteButton = Utils.castView(view, R.id.venue_map_menu_route_button, "field 'menuRouteButton'", ImageView.class);
    view2131296802 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenuButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_scroll_to_location_button, "field 'scrollToPositionButton' and method 'onClickScrollToPosition'");
    target.scrollToPositionButton = Utils.castView(view, R.id.venue_map_scroll_to_location_button, "field 'scrollToPositionButton'", ImageView.class);
    view2131296806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScrollToPosition();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_reset_rotation_button, "field 'resetRotationButton' and method 'clickResetModel'");
    target.resetRotationButton = Utils.castView(view, R.id.venue_map_reset_rotation_button, "field 'resetRotationButton'", FloatingActionButton.class);
    view2131296804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickResetModel();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_outdoor_action, "field 'venueMapOutdoorAction' and method 'onClickVenueMapOutdoor'");
    target.venueMapOutdoorAction = Utils.castView(view, R.id.venue_map_outdoor_action, "field 'venueMapOutdoorAction'", ImageView.class);
    view2131296803 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVenueMapOutdoor();
      }
    });
    // tvFloorLevel and the rotate-map group bound below have no click handler, so no view field is
    // kept for them.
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
    target.linearLayoutRotateMap = Utils.findRequiredViewAsType(source, R.id.linear_layout_map_rotate, "field 'linearLayoutRotateMap'", ViewGroup.class);
    // Taps on the progress bar itself are forwarded to onProgressClick, like the buttons above.
    view = Utils.findRequiredView(source, R.id.pbDetectingLocation, "field 'pbDetectingLocation' and method 'onProgressClick'");
    target.pbDetectingLocation = Utils.castView(view, R.id.pbDetectingLocation, "field 'pbDetectingLocation'", ProgressBar.class);
    view2131296645 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgressClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenGLIndoorMapFragment target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on the
    // already-nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContainerForMap = null;
    target.buildRouteButton = null;
    target.menuRouteButton = null;
    target.scrollToPositionButton = null;
    target.resetRotationButton = null;
    target.venueMapOutdoorAction = null;
    target.tvFloorLevel = null;
    target.chooseFloor = null;
    target.linearLayoutRotateMap = null;
    target.pbDetectingLocation = null;

    // Listeners are removed through the views kept in this object, so none of the anonymous
    // listeners still references the fragment once unbind returns.
    view2131296805.setOnClickListener(null);
    view2131296805 = null;
    view2131296802.setOnClickListener(null);
    view2131296802 = null;
    view2131296806.setOnClickListener(null);
    view2131296806 = null;
    view2131296804.setOnClickListener(null);
    view2131296804 = null;
    view2131296803.setOnClickListener(null);
    view2131296803 = null;
    view2131296799.setOnClickListener(null);
    view2131296799 = null;
    view2131296645.setOnClickListener(null);
    view2131296645 = null;
  }
}
