package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the pager and the three location choices of NavigateSearchActivity.
 */
public class NavigateSearchActivity_ViewBinding implements Unbinder {
  private NavigateSearchActivity target;

  private View currentLocationClickView;

  private View gpsMapView;

  private View indoorMapView;

  @UiThread
  public NavigateSearchActivity_ViewBinding(NavigateSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigateSearchActivity_ViewBinding(final NavigateSearchActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.navigate_search_view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.navigate_search_current_location, "field 'currentLocationView' and method 'onCurrentLocationClick'");
    target.currentLocationView = view;
    currentLocationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigate_search_gps_map, "method 'onGpsMapClick'");
    gpsMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGpsMapClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigate_search_indoor_map, "method 'onIndoorMapClick'");
    indoorMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIndoorMapClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigateSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.currentLocationView = null;

    currentLocationClickView.setOnClickListener(null);
    currentLocationClickView = null;
    gpsMapView.setOnClickListener(null);
    gpsMapView = null;
    indoorMapView.setOnClickListener(null);
    indoorMapView = null;
  }
}
