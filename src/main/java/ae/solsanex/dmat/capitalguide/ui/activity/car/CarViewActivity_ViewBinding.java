/*
 * Connects CarViewActivity's annotated fields to views in a layout. The constructor looks up each
 * required id in the source view, casts it and assigns the matching field. It also attaches a
 * debouncing click listener to the go-to button that calls goToClicked. unbind reverses this: it
 * clears the fields, removes the listener and then lets the parent binding unbind. A binding can
 * be unbound only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity_ViewBinding;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenu;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CarViewActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
    /**
     * Non-null while bound; set to null in unbind, which marks the bindings as cleared.
     */
    private CarViewActivity target;

    /**
     * Kept only so unbind can remove the click listener from the same view.
     */
    private View goToButtonView;

    @UiThread
    public CarViewActivity_ViewBinding(CarViewActivity target) {
        // Binds against the window's decor view, so ids are resolved anywhere in the activity's
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CarViewActivity_ViewBinding(CarViewActivity target, View source) {
        // The parent binding runs first, so the base activity's views are bound before this
        // class's fields.
        super(target, source);

        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.car_profile_photo_layout, "field 'photoView'", ProfilePhotoView.class);
        target.numberInputLayout = Utils.findRequiredViewAsType(source, R.id.car_profile_number_input_layout, "field 'numberInputLayout'", InputLayout.class);
        target.descriptionInputLayout = Utils.findRequiredViewAsType(source, R.id.car_profile_description_input_layout, "field 'descriptionInputLayout'", InputLayout.class);
        View view;
        // findRequiredView throws when the id is absent; the description names both the field and
        // the method for that error message.
        view = Utils.findRequiredView(source, R.id.car_profile_go_to_button, "field 'carGoToButton' and method 'goToClicked'");
        target.carGoToButton = Utils.castView(view, R.id.car_profile_go_to_button, "field 'carGoToButton'", FloatingActionButton.class);
        goToButtonView = view;
        // The debouncing listener ignores further clicks until the main thread re-enables it, so a
        // fast double tap calls goToClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToClicked();
            }
        });
        target.carFloatingActionMenu = Utils.findRequiredViewAsType(source, R.id.car_profile_floating_action_menu, "field 'carFloatingActionMenu'", FloatingActionMenu.class);
        target.venueMenuLayout = Utils.findRequiredViewAsType(source, R.id.car_profile_venue_menu_layout, "field 'venueMenuLayout'", LinearLayout.class);
        target.locationOutLayout = Utils.findRequiredViewAsType(source, R.id.car_profile_location_outdoor, "field 'locationOutLayout'", InputLayout.class);
        target.locationIndoorLayout = Utils.findRequiredViewAsType(source, R.id.car_profile_location_indoor, "field 'locationIndoorLayout'", InputLayout.class);
    }

    @Override
    public void unbind() {
        CarViewActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.numberInputLayout = null;
        target.descriptionInputLayout = null;
        target.carGoToButton = null;
        target.carFloatingActionMenu = null;
        target.venueMenuLayout = null;
        target.locationOutLayout = null;
        target.locationIndoorLayout = null;

        // Removing the listener drops the view's reference to the anonymous class that calls
        // target.
        goToButtonView.setOnClickListener(null);
        goToButtonView = null;

        super.unbind();
    }
}
