/*
 * Connects SpacesDetailsDialog's annotated fields and its go-to click handler to the views in its
 * window, and undoes that on unbind. The constructor looks up each required view by ID, stores it
 * in the target's field and keeps the button so unbind can detach its listener.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpacesDetailsDialog_ViewBinding implements Unbinder {

    @UiThread
    public SpacesDetailsDialog_ViewBinding(SpacesDetailsDialog target) {
        // With no explicit root, views are searched under the dialog window's decor view.
        this(target, target.getWindow().getDecorView());
    }
    private SpacesDetailsDialog target;

    @UiThread
    public SpacesDetailsDialog_ViewBinding(final SpacesDetailsDialog target, View source) {
        this.target = target;

        View view;
        // A required view: if the ID is absent, the lookup fails with a message naming the field
        // and method.
        view = Utils.findRequiredView(source, R.id.map_endpoint_go_to_button, "field 'goToButton' and method 'onGoToClicked'");
        target.goToButton = Utils.castView(view, R.id.map_endpoint_go_to_button, "field 'goToButton'", Button.class);
        goToButtonView = view;
        // The debouncing listener suppresses rapid repeat clicks before calling onGoToClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoToClicked();
            }
        });
        target.listViewProducts = Utils.findRequiredViewAsType(source, R.id.ListViewProducts, "field 'listViewProducts'", ListView.class);
        target.spacesName = Utils.findRequiredViewAsType(source, R.id.placement_name_text, "field 'spacesName'", TextView.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SpacesDetailsDialog target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.goToButton = null;
        target.listViewProducts = null;
        target.spacesName = null;
        target.rootLayout = null;

        // Detaching the listener drops its reference to the dialog.
        goToButtonView.setOnClickListener(null);
        goToButtonView = null;
    }

    private View goToButtonView;
}
