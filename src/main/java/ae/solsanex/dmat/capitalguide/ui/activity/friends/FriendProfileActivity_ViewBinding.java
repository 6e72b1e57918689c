/*
 * Binds FriendProfileActivity's views on top of the VenueWithMenuActivity binding, which the
 * superclass constructor fills first. It fills seven fields and attaches one debounced click
 * listener, which sends go-to button taps to onGoToButtonClicked. unbind clears this class's
 * fields and listener, then hands over to the superclass's unbind. It can run only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity_ViewBinding;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FriendProfileActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {

    private FriendProfileActivity target;

    private View goToButtonView;

    @UiThread
    public FriendProfileActivity_ViewBinding(FriendProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FriendProfileActivity_ViewBinding(final FriendProfileActivity target, View source) {
        // Inherited fields are bound before this subclass's own fields.
        super(target, source);

        this.target = target;

        target.profilePhotoView = Utils.findRequiredViewAsType(source, R.id.friend_profile_photo_layout, "field 'profilePhotoView'", ProfilePhotoView.class);
        // Fails with the quoted description if the go-to button id is missing from the layout.
        View view = Utils.findRequiredView(source, R.id.friend_profile_go_to_button, "field 'goToButton' and method 'onGoToButtonClicked'");
        target.goToButton = Utils.castView(view, R.id.friend_profile_go_to_button, "field 'goToButton'", FloatingActionButton.class);
        // Kept so unbind can remove the listener after target.goToButton has been nulled.
        goToButtonView = view;
        // The debouncing listener drops repeat taps until the main thread has run again, so a
        // double tap triggers onGoToButtonClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoToButtonClicked();
            }
        });
        target.locationIndoorLayout = Utils.findRequiredViewAsType(source, R.id.friend_profile_location_indoor, "field 'locationIndoorLayout'", InputLayout.class);
        target.locationOutdoorLayout = Utils.findRequiredViewAsType(source, R.id.friend_profile_location_outdoor, "field 'locationOutdoorLayout'", InputLayout.class);
        target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.friend_profile_phone_input_layout, "field 'phoneLayout'", InputLayout.class);
        target.emailLayout = Utils.findRequiredViewAsType(source, R.id.friend_profile_email_input_layout, "field 'emailLayout'", InputLayout.class);
        target.venueMenuLayout = Utils.findRequiredViewAsType(source, R.id.friend_profile_venue_menu_layout, "field 'venueMenuLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FriendProfileActivity target = this.target;
        // target is cleared right after this check, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.profilePhotoView = null;
        target.goToButton = null;
        target.locationIndoorLayout = null;
        target.locationOutdoorLayout = null;
        target.phoneLayout = null;
        target.emailLayout = null;
        target.venueMenuLayout = null;

        // The listener is removed through the saved reference because the field it came from is
        // already null.
        goToButtonView.setOnClickListener(null);
        goToButtonView = null;

        // The parent binding is cleared last, after this subclass's fields.
        super.unbind();
    }
}
