/*
 * Connects AdsListActivity's list view and empty view, and routes list item clicks to its
 * onItemClick, then undoes this in unbind. The list view is looked up once and serves both as the
 * bound field and as the click source. Only the tapped row view is handed on, so the activity must
 * read the ad from that row's tag. A second unbind throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the list and empty view of AdsListActivity and sends item clicks, with the row view, to
 * onItemClick.
 */
public class AdsListActivity_ViewBinding implements Unbinder {
  private AdsListActivity target;

  private View listItemView;

  @UiThread
  public AdsListActivity_ViewBinding(AdsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdsListActivity_ViewBinding(final AdsListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ads_list_view, "field 'listView' and method 'onItemClick'");
    // This throws if the view with this id is not a ListView.
    target.listView = Utils.castView(view, R.id.ads_list_view, "field 'listView'", ListView.class);
    // The list view is kept so unbind can clear the listener.
    listItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // p1 is the clicked row; the position p2 and row id p3 are not passed on.
        target.onItemClick(p1);
      }
    });
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.ads_empty_view, "field 'emptyListView'", EmptyListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw.
    this.target = null;

    target.listView = null;
    target.emptyListView = null;

    ((AdapterView<?>) listItemView).setOnItemClickListener(null);
    listItemView = null;
  }
}
