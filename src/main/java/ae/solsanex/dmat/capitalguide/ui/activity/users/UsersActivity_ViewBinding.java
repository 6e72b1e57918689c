/*
 * Links the list, empty-text and progress views of UsersActivity by id. It forwards list item
 * clicks to onItemClick with only the position, and forwards touches on the search layout to
 * onFreeSpaceTaped. The two views that receive listeners are kept so unbind can detach those
 * listeners again. Each lookup throws if its id is absent or the view has the wrong type.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.users;

import ae.solsanex.dmat.capitalguide.R;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UsersActivity_ViewBinding implements Unbinder {
  private UsersActivity target;

  private View listViewDataView;

  private View searchLayoutView;

  @UiThread
  public UsersActivity_ViewBinding(UsersActivity target) {
    // With no root given, the whole window's decor view is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public UsersActivity_ViewBinding(final UsersActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_friends_data_list, "field 'listViewData' and method 'onItemClick'");
    target.listViewData = Utils.castView(view, R.id.add_friends_data_list, "field 'listViewData'", ListView.class);
    listViewDataView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on, and the row id argument is ignored.
        target.onItemClick(p2);
      }
    });
    target.textViewNoData = Utils.findRequiredViewAsType(source, R.id.add_friends_no_data_text, "field 'textViewNoData'", TextView.class);
    target.pbLoading = Utils.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    view = Utils.findRequiredView(source, R.id.activity_base_list_search_layout, "method 'onFreeSpaceTaped'");
    searchLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The handler's result is returned as is, so its true consumes every touch on the search
        // layout.
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersActivity target = this.target;
    // The target is nulled on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewData = null;
    target.textViewNoData = null;
    target.pbLoading = null;

    ((AdapterView<?>) listViewDataView).setOnItemClickListener(null);
    listViewDataView = null;
    searchLayoutView.setOnTouchListener(null);
    searchLayoutView = null;
  }
}
