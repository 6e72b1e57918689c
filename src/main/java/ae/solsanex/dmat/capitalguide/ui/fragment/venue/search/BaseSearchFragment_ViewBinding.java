/*
 * Looks up the result list and the empty view in the page's layout, stores them in the fragment's
 * fields, and sets those fields back to null on unbind.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the result list and the empty view of the search pages. The pages' own bindings extend
 * this one.
 */
public class BaseSearchFragment_ViewBinding implements Unbinder {
  private BaseSearchFragment target;

  @UiThread
  public BaseSearchFragment_ViewBinding(BaseSearchFragment target, View source) {
    this.target = target;

    // Both lookups require the id to be present in the source view.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lvSearchList, "field 'listView'", ListView.class);
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.search_empty_view, "field 'emptyListView'", EmptyListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSearchFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyListView = null;
  }
}
