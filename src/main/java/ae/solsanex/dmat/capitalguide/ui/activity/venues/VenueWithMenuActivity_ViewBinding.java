/*
 * Binds VenueWithMenuActivity's three menu buttons. Each button is looked up once and stored both
 * in the activity's field and in a private view field. Each also gets a debouncing click listener
 * that calls the matching open method. unbind clears the fields and listeners and throws if called
 * twice. VenueActivity's binding calls it after its own cleanup.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VenueWithMenuActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private VenueWithMenuActivity target;

  private View view2131296809;

  private View view2131296797;

  private View view2131296821;

  @UiThread
  public VenueWithMenuActivity_ViewBinding(VenueWithMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VenueWithMenuActivity_ViewBinding(final VenueWithMenuActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.venue_menu_button, "field 'venueMenuButton' and method 'openVenueMenuMenu'");
    // castView checks that the view already found is a Button, so one lookup serves both the field
    // and the click handler.
    target.venueMenuButton = Utils.castView(view, R.id.venue_menu_button, "field 'venueMenuButton'", Button.class);
    view2131296809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVenueMenuMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_map_button, "field 'venueMapButton' and method 'openVenueMapMenu'");
    target.venueMapButton = Utils.castView(view, R.id.venue_map_button, "field 'venueMapButton'", Button.class);
    view2131296797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVenueMapMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_search_button, "field 'venueSearchButton' and method 'openVenueSearchMenu'");
    target.venueSearchButton = Utils.castView(view, R.id.venue_search_button, "field 'venueSearchButton'", Button.class);
    view2131296821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVenueSearchMenu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VenueWithMenuActivity target = this.target;
    // A second unbind throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.venueMenuButton = null;
    target.venueMapButton = null;
    target.venueSearchButton = null;

    // Removing listeners releases the views' references to the anonymous listeners, which hold the
    // activity.
    view2131296809.setOnClickListener(null);
    view2131296809 = null;
    view2131296797.setOnClickListener(null);
    view2131296797 = null;
    view2131296821.setOnClickListener(null);
    view2131296821 = null;
  }
}
