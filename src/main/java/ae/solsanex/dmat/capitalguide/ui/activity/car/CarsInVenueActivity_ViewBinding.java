/*
 * Connects CarsInVenueActivity's list and empty-state fields to views in a layout. It also wires
 * an item click listener that forwards only the row position, and a touch listener on the layout
 * root. unbind clears both fields, removes both listeners and then lets the parent binding unbind.
 * A binding can be unbound only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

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

public class CarsInVenueActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
    private CarsInVenueActivity target;

    /**
     * Kept only so unbind can remove the item click listener.
     */
    private View dataListItemView;
    /**
     * The touched layout has no field in the activity; this reference exists only to detach its
     * listener later.
     */
    private View freeSpaceView;

    @UiThread
    public CarsInVenueActivity_ViewBinding(CarsInVenueActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * ClickableViewAccessibility is the lint warning for touch listeners that do not call
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public CarsInVenueActivity_ViewBinding(CarsInVenueActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.venue_online_objects_list_view, "field 'dataListView' and method 'onItemClick'");
        target.dataListView = Utils.castView(view, R.id.venue_online_objects_list_view, "field 'dataListView'", ListView.class);
        dataListItemView = view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the position is passed on; the clicked row view and its id are dropped.
                target.onItemClick(p2);
            }
        });
        target.emptyListView = Utils.findRequiredViewAsType(source, R.id.venue_object_no_data_view, "field 'emptyListView'", EmptyListView.class);
        view = Utils.findRequiredView(source, R.id.venue_online_objects_layout, "method 'onFreeSpaceTaped'");
        freeSpaceView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // Whatever onFreeSpaceTaped returns decides whether the touch is consumed; it
                // returns true.
                return target.onFreeSpaceTaped();
            }
        });
    }

    @Override
    public void unbind() {
        CarsInVenueActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dataListView = null;
        target.emptyListView = null;

        ((AdapterView<?>) dataListItemView).setOnItemClickListener(null);
        dataListItemView = null;
        freeSpaceView.setOnTouchListener(null);
        freeSpaceView = null;

        super.unbind();
    }
}
