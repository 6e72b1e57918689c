/*
 * Connects ChildrenInVenueActivity's list and empty view, and sends row clicks and layout touches
 * to its methods, after VenueWithMenuActivity_ViewBinding has bound the base views. unbind may run
 * once: it clears the two fields, removes both listeners, then releases the base bindings.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity_ViewBinding;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.internal.Utils;

public class ChildrenInVenueActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
  private ChildrenInVenueActivity target;

  /**
   * Kept only so unbind can remove the item-click listener from this view.
   */
  private View listView;

  private View freeSpaceLayoutView;

  @UiThread
  public ChildrenInVenueActivity_ViewBinding(ChildrenInVenueActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public ChildrenInVenueActivity_ViewBinding(final ChildrenInVenueActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.venue_online_objects_list_view, "field 'dataListView' and method 'onItemClick'");
    target.dataListView = Utils.castView(view, R.id.venue_online_objects_list_view, "field 'dataListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Forwards only the row position; the row view and id are ignored.
        target.onItemClick(p2);
      }
    });
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.venue_object_no_data_view, "field 'emptyListView'", EmptyListView.class);
    // A touch-only binding: no activity field receives this layout.
    view = Utils.findRequiredView(source, R.id.venue_online_objects_layout, "method 'onFreeSpaceTaped'");
    freeSpaceLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The result of onFreeSpaceTaped decides whether the touch is consumed, and that method
        // returns true.
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  public void unbind() {
    ChildrenInVenueActivity target = this.target;
    // A second call throws before touching the listener views, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataListView = null;
    target.emptyListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    freeSpaceLayoutView.setOnTouchListener(null);
    freeSpaceLayoutView = null;

    super.unbind();
  }
}
