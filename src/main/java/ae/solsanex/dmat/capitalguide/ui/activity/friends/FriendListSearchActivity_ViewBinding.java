/*
 * Connects FriendListSearchActivity's annotated fields and handlers to views found under a source
 * view: it fills four fields and attaches three listeners, an item click on the list, a debounced
 * click on the add button and a touch handler on the root layout. The one-argument constructor
 * searches the window's decor view, and the two-argument form searches the given view. Each view
 * that gets a listener is also kept in a private field, so unbind can still detach that listener
 * after it has cleared the activity's fields. unbind can run only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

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

public class FriendListSearchActivity_ViewBinding implements Unbinder {
    private FriendListSearchActivity target;

    private View dataListItemView;
    private View noDataAddButtonView;
    private View freeSpaceView;

    @UiThread
    public FriendListSearchActivity_ViewBinding(FriendListSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FriendListSearchActivity_ViewBinding(final FriendListSearchActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.profile_object_list, "field 'dataListView' and method 'onItemClick'");
        target.dataListView = Utils.castView(view, R.id.profile_object_list, "field 'dataListView'", ListView.class);
        // Kept separately because unbind nulls target.dataListView before it removes this
        // listener.
        dataListItemView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the position, the third callback argument, is forwarded.
                target.onItemClick(p2);
            }
        });
        target.emptyListView = Utils.findRequiredViewAsType(source, R.id.profile_object_no_data_view, "field 'emptyListView'", EmptyListView.class);
        target.floatingActionMenu = Utils.findRequiredViewAsType(source, R.id.floating_action_menu, "field 'floatingActionMenu'", FloatingActionMenu.class);
        view = Utils.findRequiredView(source, R.id.floating_action_add_button, "field 'noDataAddFloatingButton' and method 'addCarsAction'");
        target.noDataAddFloatingButton = Utils.castView(view, R.id.floating_action_add_button, "field 'noDataAddFloatingButton'", FloatingActionButton.class);
        noDataAddButtonView = view;
        // ButterKnife's debouncing listener drops repeat clicks until the main thread has run
        // again, so a quick double tap calls addCarsAction only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addCarsAction();
            }
        });
        // The root layout has no field of its own, only the touch handler, so just the view
        // reference is kept.
        view = Utils.findRequiredView(source, R.id.activity_profile_object_list_search_layout, "method 'onFreeSpaceTaped'");
        freeSpaceView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The handler's return value decides whether the touch is consumed.
                return target.onFreeSpaceTaped();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        FriendListSearchActivity target = this.target;
        // target is cleared right after this check, so a second unbind throws instead of clearing
        // bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dataListView = null;
        target.emptyListView = null;
        target.floatingActionMenu = null;
        target.noDataAddFloatingButton = null;

        ((AdapterView<?>) dataListItemView).setOnItemClickListener(null);
        dataListItemView = null;
        noDataAddButtonView.setOnClickListener(null);
        noDataAddButtonView = null;
        freeSpaceView.setOnTouchListener(null);
        freeSpaceView = null;
    }
}
