/*
 * Adds to the base binding a click listener on the same result list, which hands the fragment the
 * clicked row's position. Unbind removes that listener before the base clears the fields.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.search;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

/**
 * Binds FacilitySearchFragment: the base fields, plus list item clicks sent to onItemClick with the
 * position.
 */
public class FacilitySearchFragment_ViewBinding extends BaseSearchFragment_ViewBinding {
  private FacilitySearchFragment target;

  /**
   * Kept so that unbind can take the click listener off the list again.
   */
  private View searchListView;

  @UiThread
  public FacilitySearchFragment_ViewBinding(final FacilitySearchFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lvSearchList, "method 'onItemClick'");
    searchListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position reaches the fragment; the parent, the row view and the row id are
        // dropped.
        target.onItemClick(p2);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) searchListView).setOnItemClickListener(null);
    searchListView = null;

    // Runs after the listener is removed, so the base still clears its own fields.
    super.unbind();
  }
}
