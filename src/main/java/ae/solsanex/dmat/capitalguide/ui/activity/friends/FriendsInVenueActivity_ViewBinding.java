/*
 * Connects FriendsInVenueActivity's view fields and handler methods to views in the layout, after
 * the VenueWithMenuActivity binding has done its own part. The constructor looks up each required
 * view by id, casts it and stores it in the activity's fields. It also installs listeners that
 * pass list item clicks and touches on the layout to the activity's methods. The views that carry
 * listeners are remembered so unbind can remove the listeners, clear the fields and then hand over
 * to the superclass.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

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

public class FriendsInVenueActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
  private FriendsInVenueActivity target;

  private View dataListViewRef;
  private View freeSpaceViewRef;

  @UiThread
  public FriendsInVenueActivity_ViewBinding(FriendsInVenueActivity target) {
    // The one-argument form searches the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public FriendsInVenueActivity_ViewBinding(final FriendsInVenueActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string is used in the error that findRequiredView throws when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.venue_online_objects_list_view, "field 'dataListView' and method 'onItemClick'");
    target.dataListView = Utils.castView(view, R.id.venue_online_objects_list_view, "field 'dataListView'", ListView.class);
    dataListViewRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position p2 is passed on; the parent view, the row view and the id are ignored.
        target.onItemClick(p2);
      }
    });
    target.emptyListView = Utils.findRequiredViewAsType(source, R.id.venue_object_no_data_view, "field 'emptyListView'", EmptyListView.class);
    view = Utils.findRequiredView(source, R.id.venue_online_objects_layout, "method 'onFreeSpaceTaped'");
    freeSpaceViewRef = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The handler's return value decides whether the touch is consumed, and the activity's
        // handler returns true.
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  public void unbind() {
    FriendsInVenueActivity target = this.target;
    // Bindings can be cleared only once, and a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataListView = null;
    target.emptyListView = null;

    ((AdapterView<?>) dataListViewRef).setOnItemClickListener(null);
    dataListViewRef = null;
    freeSpaceViewRef.setOnTouchListener(null);
    freeSpaceViewRef = null;

    // The superclass unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
