/*
 * Connects RequestsFragment to its inflated layout. The constructor finds the list and empty views
 * by id, stores them in the fragment's fields, and registers an item click listener that forwards
 * the clicked position. unbind undoes all of it, and the target reference acts as a guard so that
 * a second unbind fails.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RequestsFragment_ViewBinding implements Unbinder
{
  private RequestsFragment target;

  private View view2131296688;

  @UiThread
  public RequestsFragment_ViewBinding(final RequestsFragment target, View source)
  {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description names both the field and the
    // click method for the error text.
    view = Utils.findRequiredView(source, R.id.requests_list_view, "field 'listView' and method"
            + " 'onRequestItemClick'");
    target.listView = Utils.castView(view, R.id.requests_list_view, "field 'listView'", ListView.class);
    // The list view is kept here so unbind can still remove its listener after the fragment's
    // field is nulled.
    view2131296688 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3)
      {
        // Only the position is passed on; the parent, row view and id are ignored.
        target.onRequestItemClick(p2);
      }
    });
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.requests_empty_view, "field 'emptyListView'", EmptyListView.class);
  }

  @CallSuper
  @Override
  public void unbind()
  {
    RequestsFragment target = this.target;
    // A repeated unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding the old view hierarchy.
    target.listView = null;
    target.emptyListView = null;

    ((AdapterView<?>) view2131296688).setOnItemClickListener(null);
    view2131296688 = null;
  }
}
