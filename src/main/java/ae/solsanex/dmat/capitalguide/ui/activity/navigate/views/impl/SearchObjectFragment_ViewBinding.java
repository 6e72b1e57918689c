package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the result list and the empty state of SearchObjectFragment and sends item clicks, with
 * the position, to onItemClick.
 */
public class SearchObjectFragment_ViewBinding implements Unbinder {
  private SearchObjectFragment target;

  private View resultListItemView;

  @UiThread
  public SearchObjectFragment_ViewBinding(final SearchObjectFragment target, View source) {
    this.target = target;

    View view;
    target.emptyContentView = Utils.findRequiredViewAsType(source, R.id.search_object_empty_result, "field 'emptyContentView'", TextView.class);
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.search_object_empty_result_image, "field 'emptyImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.search_object_result_list, "field 'resultListView' and method 'onItemClick'");
    target.resultListView = Utils.castView(view, R.id.search_object_result_list, "field 'resultListView'", ListView.class);
    resultListItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchObjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyContentView = null;
    target.emptyImageView = null;
    target.resultListView = null;

    ((AdapterView<?>) resultListItemView).setOnItemClickListener(null);
    resultListItemView = null;
  }
}
