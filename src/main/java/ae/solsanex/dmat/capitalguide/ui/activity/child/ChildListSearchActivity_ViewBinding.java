/*
 * Connects a ChildListSearchActivity to its inflated views through ButterKnife's Utils lookups,
 * which throw with a message naming the field or method when an id is missing or has the wrong
 * type. The constructor fills the activity's fields and attaches three listeners (item click,
 * debounced click and touch) that forward to activity methods. The three views holding those
 * listeners are kept here so unbind can detach them, and unbind may run only once per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenu;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChildListSearchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses its null state to reject a second call.
   */
  private ChildListSearchActivity target;

  private View listView;

  private View addButtonView;

  private View freeSpaceLayoutView;

  @UiThread
  public ChildListSearchActivity_ViewBinding(ChildListSearchActivity target) {
    // Looks views up under the window's decor view, so the activity's content layout must already
    // be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public ChildListSearchActivity_ViewBinding(final ChildListSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.profile_object_list, "field 'dataListView' and method 'onItemClick'");
    target.dataListView = Utils.castView(view, R.id.profile_object_list, "field 'dataListView'", ListView.class);
    // Kept only so unbind can remove the item-click listener from this view.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position reaches the activity; the row view and row id are dropped.
        target.onItemClick(p2);
      }
    });
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.profile_object_no_data_view, "field 'emptyListView'", EmptyListView.class);
    target.floatingActionMenu = Utils.findRequiredViewAsType(source, R.id.floating_action_menu, "field 'floatingActionMenu'", FloatingActionMenu.class);
    view = Utils.findRequiredView(source, R.id.floating_action_add_button, "field 'noDataAddFloatingButton' and method 'addCarsAction'");
    target.noDataAddFloatingButton = Utils.castView(view, R.id.floating_action_add_button, "field 'noDataAddFloatingButton'", FloatingActionButton.class);
    addButtonView = view;
    // The debouncing listener suppresses rapid repeat taps, so a quick double tap reaches
    // addCarsAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCarsAction();
      }
    });
    // Only a listener is attached here; no activity field receives this layout.
    view = Utils.findRequiredView(source, R.id.activity_profile_object_list_search_layout, "method 'onFreeSpaceTaped'");
    freeSpaceLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's return value decides whether the touch is consumed; true keeps this
        // layout receiving the rest of the gesture.
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildListSearchActivity target = this.target;
    // Fails fast on a second unbind instead of dereferencing listener views that were already set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataListView = null;
    target.emptyListView = null;
    target.floatingActionMenu = null;
    target.noDataAddFloatingButton = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    // Each listener is removed before its view reference is dropped, because the anonymous
    // listeners hold the activity.
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    freeSpaceLayoutView.setOnTouchListener(null);
    freeSpaceLayoutView = null;
  }
}
