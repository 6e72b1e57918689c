/*
 * Extends the venue menu binding: the base class binds the menu views, then this class adds the
 * pager. Unbind clears the pager and then hands over to the base unbind.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity_ViewBinding;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

/**
 * Binds the venue menu buttons (through the base binding) and the pager of VenueSearchActivity.
 */
public class VenueSearchActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
  private VenueSearchActivity target;

  @UiThread
  public VenueSearchActivity_ViewBinding(VenueSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VenueSearchActivity_ViewBinding(VenueSearchActivity target, View source) {
    // The base binding runs first, on the same root view.
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.venue_search_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    VenueSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call throws here before reaching the base class.
    this.target = null;

    target.viewPager = null;

    // The menu fields are released last, by the base class.
    super.unbind();
  }
}
