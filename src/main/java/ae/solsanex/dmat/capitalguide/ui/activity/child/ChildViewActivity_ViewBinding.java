/*
 * Connects ChildViewActivity's location rows, code field, photo view, two action buttons and venue
 * menu layout, on top of the bindings made by VenueWithMenuActivity_ViewBinding. The superclass
 * constructor binds its views first. Each lookup throws with a message naming the field when the
 * id is missing or has another type. unbind clears this class's fields and listeners before
 * handing over to the superclass.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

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

public class ChildViewActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
  /**
   * Held separately from whatever reference the superclass keeps; becomes null after unbind.
   */
  private ChildViewActivity target;

  private View goToButtonView;

  private View editButtonView;

  @UiThread
  public ChildViewActivity_ViewBinding(ChildViewActivity target) {
    // The decor view contains the content layout, so this constructor can run only after the
    // activity has set its content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChildViewActivity_ViewBinding(final ChildViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.locationIndoorLayout = Utils.findRequiredViewAsType(source, R.id.child_view_location_indoor_layout, "field 'locationIndoorLayout'", InputLayout.class);
    target.locationOutdoorLayout = Utils.findRequiredViewAsType(source, R.id.child_view_location_outdoor_layout, "field 'locationOutdoorLayout'", InputLayout.class);
    target.codeInputLayout = Utils.findRequiredViewAsType(source, R.id.child_view_code_input_layout, "field 'codeInputLayout'", InputLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.child_view_photo_layout, "field 'photoView'", ProfilePhotoView.class);
    view = Utils.findRequiredView(source, R.id.child_view_location_button, "field 'goToButton' and method 'onLocationButtonClicked'");
    target.goToButton = Utils.castView(view, R.id.child_view_location_button, "field 'goToButton'", FloatingActionButton.class);
    // Kept so unbind can detach the click listener; editButtonView serves the same purpose for the
    // edit button.
    goToButtonView = view;
    // Debounced, so rapid taps trigger onLocationButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.child_view_edit_button, "field 'editButton' and method 'onEditProfileClick'");
    target.editButton = Utils.castView(view, R.id.child_view_edit_button, "field 'editButton'", FloatingActionButton.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditProfileClick();
      }
    });
    // Only the field is set here; the activity decides this layout's visibility in onCreate.
    target.venueMenuLayout = Utils.findRequiredViewAsType(source, R.id.child_profile_venue_menu_layout, "field 'venueMenuLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChildViewActivity target = this.target;
    // A second call throws here, before the superclass unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationIndoorLayout = null;
    target.locationOutdoorLayout = null;
    target.codeInputLayout = null;
    target.photoView = null;
    target.goToButton = null;
    target.editButton = null;
    target.venueMenuLayout = null;

    goToButtonView.setOnClickListener(null);
    goToButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;

    // Runs last, so the base bindings stay in place until this class's bindings are cleared.
    super.unbind();
  }
}
