/*
 * Connects a VenueActivity to its layout. The superclass constructor first binds the three shared
 * menu buttons. This constructor then looks up the header image, module icons, labels and lock
 * icons into the activity's fields, and wires five module buttons to the activity's open methods
 * through debouncing click listeners. The clicked views are kept in private fields so that unbind
 * can detach their listeners. unbind clears everything bound here before delegating to the
 * superclass, and it works only once per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class VenueActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind. A null value marks this binding as already cleared.
   */
  private VenueActivity target;

  /**
   * Each of these view fields keeps a clicked view so that unbind can remove its listener. The
   * activity itself has no field for these buttons.
   */
  private View view2131296812;

  private View view2131296791;

  private View view2131296815;

  private View view2131296814;

  private View view2131296813;

  @UiThread
  public VenueActivity_ViewBinding(VenueActivity target) {
    // Binding against the window's decor view needs the activity's content view to be set already,
    // or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VenueActivity_ViewBinding(final VenueActivity target, View source) {
    // Binds the menu, map and search buttons and their handlers from VenueWithMenuActivity before
    // any of this class's views.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if source has no view with the id or the view is not of the
    // requested class. The quoted string names the field in that error message.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.venue_background_drawee, "field 'backgroundImage'", SimpleDraweeView.class);
    target.myChildImageView = Utils.findRequiredViewAsType(source, R.id.my_child_image_view, "field 'myChildImageView'", ImageView.class);
    target.myCarImageView = Utils.findRequiredViewAsType(source, R.id.my_car_image_view, "field 'myCarImageView'", ImageView.class);
    target.myFriendImageView = Utils.findRequiredViewAsType(source, R.id.my_friend_image_view, "field 'myFriendImageView'", ImageView.class);
    target.categoriesImageView = Utils.findRequiredViewAsType(source, R.id.categories_image_view, "field 'categoriesImageView'", ImageView.class);
    target.myChildTextView = Utils.findRequiredViewAsType(source, R.id.my_child_text_view, "field 'myChildTextView'", TextView.class);
    target.myCarTextView = Utils.findRequiredViewAsType(source, R.id.my_car_text_view, "field 'myCarTextView'", TextView.class);
    target.myFriendsTextView = Utils.findRequiredViewAsType(source, R.id.my_friends_text_view, "field 'myFriendsTextView'", TextView.class);
    target.categoriesTextView = Utils.findRequiredViewAsType(source, R.id.categories_text_view, "field 'categoriesTextView'", TextView.class);
    target.venueHeaderLayout = Utils.findRequiredViewAsType(source, R.id.venue_header, "field 'venueHeaderLayout'", RelativeLayout.class);
    target.childLockImageView = Utils.findRequiredViewAsType(source, R.id.child_lock, "field 'childLockImageView'", ImageView.class);
    target.friendLockImageView = Utils.findRequiredViewAsType(source, R.id.friend_lock, "field 'friendLockImageView'", ImageView.class);
    target.carLockImageView = Utils.findRequiredViewAsType(source, R.id.car_lock, "field 'carLockImageView'", ImageView.class);
    // From here on, views are looked up only to attach click handlers, and only this binding keeps
    // a reference to them.
    view = Utils.findRequiredView(source, R.id.venue_module_categories_button, "method 'openCategories'");
    view2131296812 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap calls openCategories
    // once instead of opening two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCategories();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_go_to_map_button, "method 'openVenueMap'");
    view2131296791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVenueMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_module_myfriends_button, "method 'openFriends'");
    view2131296815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_module_mychild_button, "method 'openChild'");
    view2131296814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChild();
      }
    });
    view = Utils.findRequiredView(source, R.id.venue_module_mycar_button, "method 'openCar'");
    view2131296813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCar();
      }
    });
  }

  @Override
  public void unbind() {
    VenueActivity target = this.target;
    // A second unbind call fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so the guard above trips on any later call.
    this.target = null;

    target.backgroundImage = null;
    target.myChildImageView = null;
    target.myCarImageView = null;
    target.myFriendImageView = null;
    target.categoriesImageView = null;
    target.myChildTextView = null;
    target.myCarTextView = null;
    target.myFriendsTextView = null;
    target.categoriesTextView = null;
    target.venueHeaderLayout = null;
    target.childLockImageView = null;
    target.friendLockImageView = null;
    target.carLockImageView = null;

    // Removing each listener drops the view's link to the anonymous listener, which in turn holds
    // the activity.
    view2131296812.setOnClickListener(null);
    view2131296812 = null;
    view2131296791.setOnClickListener(null);
    view2131296791 = null;
    view2131296815.setOnClickListener(null);
    view2131296815 = null;
    view2131296814.setOnClickListener(null);
    view2131296814 = null;
    view2131296813.setOnClickListener(null);
    view2131296813 = null;

    // Runs last and clears the menu button fields and listeners bound in the superclass
    // constructor.
    super.unbind();
  }
}
