/*
 * Same scheme as the facility binding, but for ProductSearchFragment. It binds the base fields,
 * forwards list clicks as a position, and detaches the listener on unbind before the base clears
 * the fields.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.search;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

/**
 * Binds ProductSearchFragment: the base fields, plus list item clicks sent to onItemClick with the item
 * position.
 */
public class ProductSearchFragment_ViewBinding extends BaseSearchFragment_ViewBinding {
  private ProductSearchFragment target;

  /**
   * Holds the list view so that unbind can clear its click listener.
   */
  private View searchListView;

  @UiThread
  public ProductSearchFragment_ViewBinding(final ProductSearchFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lvSearchList, "method 'onItemClick'");
    searchListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The row view and the row id are not passed on; the position is all the fragment gets.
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

    // Called last, after this class has released its own listener and target.
    super.unbind();
  }
}
