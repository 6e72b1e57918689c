/*
 * Connects the car list screen's views to the activity's four fields and three handlers: item
 * clicks on the list, clicks on the empty-state add button and touches on the root layout. The
 * views that carry listeners are kept in view2131296655, view2131296467 and view2131296300. unbind
 * nulls the fields, removes the listeners through these kept views and clears the target, so a
 * repeated call throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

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

public class CarListSearchActivity_ViewBinding implements Unbinder {
  private CarListSearchActivity target;

  private View view2131296655;

  private View view2131296467;

  private View view2131296300;

  @UiThread
  public CarListSearchActivity_ViewBinding(CarListSearchActivity target) {
    // Passing the decor view lets the lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CarListSearchActivity_ViewBinding(final CarListSearchActivity target, View source) {
    this.target = target;

    View view;
    // The list is looked up once for both the field and the item click listener; castView checks
    // that it is a ListView.
    view = Utils.findRequiredView(source, R.id.profile_object_list, "field 'carDataListView' and method 'onItemClick'");
    target.carDataListView = Utils.castView(view, R.id.profile_object_list, "field 'carDataListView'", ListView.class);
    view2131296655 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the parent, row view and row id are dropped.
        target.onItemClick(p2);
      }
    });
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.profile_object_no_data_view, "field 'emptyListView'", EmptyListView.class);
    target.floatingActionMenu = Utils.findRequiredViewAsType(source, R.id.floating_action_menu, "field 'floatingActionMenu'", FloatingActionMenu.class);
    // Like the list, this button serves both as a field and as a click source, so it is cast once
    // and kept.
    view = Utils.findRequiredView(source, R.id.floating_action_add_button, "field 'noDataAddFloatingButton' and method 'addCarsAction'");
    target.noDataAddFloatingButton = Utils.castView(view, R.id.floating_action_add_button, "field 'noDataAddFloatingButton'", FloatingActionButton.class);
    view2131296467 = view;
    // Debouncing keeps a fast double tap from adding two cars.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCarsAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_profile_object_list_search_layout, "method 'onFreeSpaceTaped'");
    view2131296300 = view;
    // onFreeSpaceTaped returns true in the shown activity, so every touch on the root layout
    // counts as consumed.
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
    CarListSearchActivity target = this.target;
    // Fails on a repeated call before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carDataListView = null;
    target.emptyListView = null;
    target.floatingActionMenu = null;
    target.noDataAddFloatingButton = null;

    ((AdapterView<?>) view2131296655).setOnItemClickListener(null);
    view2131296655 = null;
    // The kept references are needed here because the activity's fields were nulled above, and the
    // root layout never had a field at all.
    view2131296467.setOnClickListener(null);
    view2131296467 = null;
    view2131296300.setOnTouchListener(null);
    view2131296300 = null;
  }
}
