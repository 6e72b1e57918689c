/*
 * Binds BaseListActivity's list view and no-data label by id from a source view, and routes
 * touches on the search layout to onFreeSpaceTaped. unbind undoes both and may be called only once
 * per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list;

import ae.solsanex.dmat.capitalguide.R;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseListActivity_ViewBinding implements Unbinder {
  private BaseListActivity target;

  private View view2131296297;

  @UiThread
  public BaseListActivity_ViewBinding(BaseListActivity target) {
    // Uses the window's decor view as the source, so the ids are looked up anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
    @SuppressLint("ClickableViewAccessibility")
  public BaseListActivity_ViewBinding(final BaseListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field or method, if the id is absent or the view has the
    // wrong type, so the layout must contain all three ids.
    target.listView = Utils.findRequiredViewAsType(source, R.id.fragment_list_data_list, "field 'listView'", ListView.class);
    target.noDataTextView = Utils.findRequiredViewAsType(source, R.id.fragment_list_no_data_text, "field 'noDataTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_base_list_search_layout, "method 'onFreeSpaceTaped'");
    // The view is kept so that unbind can remove its touch listener.
    view2131296297 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseListActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than touching the activity's fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.noDataTextView = null;

    view2131296297.setOnTouchListener(null);
    view2131296297 = null;
  }
}
