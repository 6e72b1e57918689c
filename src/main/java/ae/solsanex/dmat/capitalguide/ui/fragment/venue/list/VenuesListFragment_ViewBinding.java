/*
 * Binds VenuesListFragment's four views by id into its fields and routes list item clicks to
 * onItemClick with the clicked position. unbind nulls the fields, removes the listener and clears
 * target, so the fragment keeps no stale views and a repeat call throws.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.list;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VenuesListFragment_ViewBinding implements Unbinder {
  private VenuesListFragment target;

  private View view2131296715;

  @UiThread
  public VenuesListFragment_ViewBinding(final VenuesListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step and throws, naming the field, when the id
    // is missing or the type differs.
    target.emptyContentView = Utils.findRequiredViewAsType(source, R.id.search_object_empty_result, "field 'emptyContentView'", TextView.class);
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.search_object_empty_result_image, "field 'emptyImageView'", ImageView.class);
    // The list is fetched untyped first because the same view serves both the field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.search_object_result_list, "field 'resultListView' and method 'onItemClick'");
    target.resultListView = Utils.castView(view, R.id.search_object_result_list, "field 'resultListView'", ListView.class);
    // Kept so unbind can clear the listener after the fragment's field is nulled.
    view2131296715 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the clicked row position; the other arguments are unused.
        target.onItemClick(p2);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.search_object_progress, "field 'progressBar'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    VenuesListFragment target = this.target;
    // Guards against a second unbind by throwing IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the destroyed view hierarchy be released while the fragment lives on.
    target.emptyContentView = null;
    target.emptyImageView = null;
    target.resultListView = null;
    target.progressBar = null;

    ((AdapterView<?>) view2131296715).setOnItemClickListener(null);
    view2131296715 = null;
  }
}
