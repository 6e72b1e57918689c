/*
 * Fills and clears the pager field of VenueSelectActivity: binding assigns it from the given root
 * view, and unbind nulls it once and refuses a second call.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the pager of VenueSelectActivity.
 */
public class VenueSelectActivity_ViewBinding implements Unbinder {
  private VenueSelectActivity target;

  @UiThread
  public VenueSelectActivity_ViewBinding(VenueSelectActivity target) {
    // Uses the window's decor view as the root in which the pager is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VenueSelectActivity_ViewBinding(VenueSelectActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view found is not a ViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.venue_search_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VenueSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
