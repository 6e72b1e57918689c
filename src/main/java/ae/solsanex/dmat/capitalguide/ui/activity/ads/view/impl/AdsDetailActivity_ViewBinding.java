/*
 * Connects AdsDetailActivity's image, venue name, ad text and remaining-time fields, and the
 * go-to-venue button's click, to views of a layout, and undoes it all in unbind. The one-argument
 * constructor searches the window's decor view; the two-argument one looks up each id under
 * source. unbind may run only once, because it clears target and a second call throws.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds the views of AdsDetailActivity and the click of its go-to-venue button.
 */
public class AdsDetailActivity_ViewBinding implements Unbinder {
  private AdsDetailActivity target;

  private View goToVenueView;

  @UiThread
  public AdsDetailActivity_ViewBinding(AdsDetailActivity target) {
    // The whole window is searched, so the layout must already be in the window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdsDetailActivity_ViewBinding(final AdsDetailActivity target, View source) {
    this.target = target;

    View view;
    // This throws if the id is missing under source or the view is not of the given class; the
    // quoted text names the field in that error.
    target.adsImageView = Utils.findRequiredViewAsType(source, R.id.ads_detail_image, "field 'adsImageView'", SimpleDraweeView.class);
    target.venueNameText = Utils.findRequiredViewAsType(source, R.id.ads_detail_venue_name, "field 'venueNameText'", TextView.class);
    target.adsText = Utils.findRequiredViewAsType(source, R.id.ads_detail_text, "field 'adsText'", TextView.class);
    target.remainingTimeText = Utils.findRequiredViewAsType(source, R.id.ads_detail_remaining_time, "field 'remainingTimeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ads_detail_go_to_venue_button, "method 'onGoToVenueClick'");
    // The button is kept so that unbind can remove its listener.
    goToVenueView = view;
    // The debouncing listener ignores further clicks until the main thread has run the reset it
    // posts, so a quick double tap calls onGoToVenueClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToVenueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind throw.
    this.target = null;

    target.adsImageView = null;
    target.venueNameText = null;
    target.adsText = null;
    target.remainingTimeText = null;

    // Removing the listener drops the button's reference to the activity.
    goToVenueView.setOnClickListener(null);
    goToVenueView = null;
  }
}
