/*
 * Binds three views of the indoor venue map activity onto its fields and later clears them,
 * layered on the venue-with-menu binding, which handles the inherited fields through the super
 * calls. The one-argument constructor searches the activity's window decor view. Each instance can
 * be unbound once; a second unbind throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.map.widget.FloorsViewGroup;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity_ViewBinding;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

public class VenueIndoorMapActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
	private VenueIndoorMapActivity target;

	@UiThread
	public VenueIndoorMapActivity_ViewBinding(VenueIndoorMapActivity target) {
		// The decor view is the root of the whole window, so lookups reach every view set in the
		// activity's content.
		this(target, target.getWindow()
				.getDecorView());
	}

	@UiThread
	public VenueIndoorMapActivity_ViewBinding(VenueIndoorMapActivity target, View source) {
		// The parent binding fills its own fields first, so the venue menu fields exist before
		// this class adds the map ones.
		super(target, source);
		this.target = target;

		// The quoted text names the field in the error ButterKnife raises when the id is missing
		// or the view has the wrong type.
		target.floorViewGroup = Utils.findRequiredViewAsType(source, R.id.venue_map_floors_view_group, "field 'floorViewGroup'", FloorsViewGroup.class);
		target.venueMenuLayout = Utils.findRequiredView(source, R.id.venue_menu_layout, "field 'venueMenuLayout'");
		target.tvFloorMapStatus = Utils.findRequiredViewAsType(source, R.id.tvFloorMapStatus, "field 'tvFloorMapStatus'", TextView.class);
	}

	@Override
	public void unbind() {
		VenueIndoorMapActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing the reference first is what makes a repeated unbind hit the exception above.
		this.target = null;

		target.floorViewGroup = null;
		target.venueMenuLayout = null;
		target.tvFloorMapStatus = null;

		// Own fields are cleared before the parent's, reversing the order used in the constructor.
		super.unbind();
	}
}
