/*
 * Fills and clears the pager field of SearchActivity, found by the same venue_search_view_pager id
 * that the venue picker uses; unbind works once and then throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the pager of SearchActivity.
 */
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // The decor view is the lookup root when no view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a ViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.venue_search_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // The target reference is dropped first, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
