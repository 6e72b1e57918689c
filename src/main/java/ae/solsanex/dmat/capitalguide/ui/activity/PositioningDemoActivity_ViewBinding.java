/*
 * Binds the views of PositioningDemoActivity's layout to its fields and routes the beacon-scan
 * switch's checked changes to onCheckedNotification. unbind undoes all of this. Each constructor
 * looks up every id through Utils, which fails when a view is missing or has the wrong type.
 * unbind must be called exactly once: it clears every field and the switch listener, and releases
 * the target.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PositioningDemoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind nulls it, and that null is how a second unbind call
   * is detected.
   */
  private PositioningDemoActivity target;

  /**
   * Keeps its own reference to the switch, so unbind can still detach the listener after it has
   * cleared the activity's field.
   */
  private View view2131296399;

  @UiThread
  public PositioningDemoActivity_ViewBinding(PositioningDemoActivity target) {
    // Searches from the window's decor view, so each id may sit anywhere in the activity's whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PositioningDemoActivity_ViewBinding(final PositioningDemoActivity target, View source) {
    this.target = target;

    View view;
    target.atlasFloorPlan = Utils.findRequiredViewAsType(source, R.id.debug_positioning_atlas_floor_plan, "field 'atlasFloorPlan'", TextView.class);
    target.beaconFloorText = Utils.findRequiredViewAsType(source, R.id.debug_positioning_beacon_floor, "field 'beaconFloorText'", TextView.class);
    target.positioningVenueText = Utils.findRequiredViewAsType(source, R.id.debug_positioning_beacon_venue, "field 'positioningVenueText'", TextView.class);
    target.coordinatesText = Utils.findRequiredViewAsType(source, R.id.debug_positioning_location_coordinate, "field 'coordinatesText'", TextView.class);
    target.locationVenueText = Utils.findRequiredViewAsType(source, R.id.debug_positioning_location_venue, "field 'locationVenueText'", TextView.class);
    target.locationLevelText = Utils.findRequiredViewAsType(source, R.id.debug_positioning_location_z, "field 'locationLevelText'", TextView.class);
    target.positionTypeText = Utils.findRequiredViewAsType(source, R.id.debug_positioning_type, "field 'positionTypeText'", TextView.class);
    target.userSelectedVenueText = Utils.findRequiredViewAsType(source, R.id.debug_user_selected_venue, "field 'userSelectedVenueText'", TextView.class);
    // Looks the switch up once as a plain View, so the same reference serves the field cast, the
    // listener and the later unbind. The description string names both uses for any error message.
    view = Utils.findRequiredView(source, R.id.debug_beacons_scan_switch, "field 'beaconsScanSwitch' and method 'onCheckedNotification'");
    target.beaconsScanSwitch = Utils.castView(view, R.id.debug_beacons_scan_switch, "field 'beaconsScanSwitch'", Switch.class);
    view2131296399 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on; the button argument is dropped.
        target.onCheckedNotification(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PositioningDemoActivity target = this.target;
    // Calling unbind a second time throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.atlasFloorPlan = null;
    target.beaconFloorText = null;
    target.positioningVenueText = null;
    target.coordinatesText = null;
    target.locationVenueText = null;
    target.locationLevelText = null;
    target.positionTypeText = null;
    target.userSelectedVenueText = null;
    target.beaconsScanSwitch = null;

    ((CompoundButton) view2131296399).setOnCheckedChangeListener(null);
    view2131296399 = null;
  }
}
