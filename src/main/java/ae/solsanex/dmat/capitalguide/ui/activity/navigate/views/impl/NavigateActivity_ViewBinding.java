/*
 * Connects NavigateActivity's annotated fields and click methods to views found by resource ID,
 * and undoes that on unbind. The constructor finds each required view in the source view, casts it
 * to its field type where there is a field, and attaches debouncing click listeners that call
 * fromButtonClick, toButtonClick and navigateButtonClick. The clicked views are kept here so
 * unbind can detach their listeners before clearing the activity's fields.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NavigateActivity_ViewBinding implements Unbinder {
    private NavigateActivity target;

    /**
     * Kept only so unbind can remove the listeners attached to these views.
     */
    private View navigateButtonView;
    private View fromButtonView;
    private View toButtonView;

    @UiThread
    public NavigateActivity_ViewBinding(NavigateActivity target) {
        // Without an explicit root, views are searched from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NavigateActivity_ViewBinding(NavigateActivity target, View source) {
        this.target = target;

        // Throws if the ID is missing or the view has the wrong type; the quoted string names the
        // field in that error.
        target.fromTitleTextView = Utils.findRequiredViewAsType(source, R.id.navigate_from_title, "field 'fromTitleTextView'", TextView.class);
        target.toTitleTextView = Utils.findRequiredViewAsType(source, R.id.navigate_to_title, "field 'toTitleTextView'", TextView.class);
        target.fromDescTextView = Utils.findRequiredViewAsType(source, R.id.navigate_from_desc, "field 'fromDescTextView'", TextView.class);
        target.toDescTextView = Utils.findRequiredViewAsType(source, R.id.navigate_to_desc, "field 'toDescTextView'", TextView.class);
        // The navigate button backs both a field and a click method, so it is looked up once, then
        // cast, then given its listener.
        View view = Utils.findRequiredView(source, R.id.navigate_on_selected_route_button, "field 'navigateButton' and method 'navigateButtonClick'");
        target.navigateButton = Utils.castView(view, R.id.navigate_on_selected_route_button, "field 'navigateButton'", FloatingActionButton.class);
        navigateButtonView = view;
        // The debouncing listener swallows rapid repeat taps, so one quick double tap does not
        // start navigation twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigateButtonClick();
            }
        });
        target.llMapContainer = Utils.findRequiredView(source, R.id.llMapContainer, "field 'llMapContainer'");
        // The from and to buttons have click methods but no fields, so only their view references
        // are kept.
        view = Utils.findRequiredView(source, R.id.navigate_from_button, "method 'fromButtonClick'");
        fromButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fromButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.navigate_to_button, "method 'toButtonClick'");
        toButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NavigateActivity target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fromTitleTextView = null;
        target.toTitleTextView = null;
        target.fromDescTextView = null;
        target.toDescTextView = null;
        target.navigateButton = null;
        target.llMapContainer = null;

        // Removing listeners stops the views from calling back into an activity that has been
        // unbound.
        navigateButtonView.setOnClickListener(null);
        navigateButtonView = null;
        fromButtonView.setOnClickListener(null);
        fromButtonView = null;
        toButtonView.setOnClickListener(null);
        toButtonView = null;
    }
}
