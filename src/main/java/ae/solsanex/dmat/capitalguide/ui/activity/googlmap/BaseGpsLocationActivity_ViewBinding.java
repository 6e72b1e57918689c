/*
 * Looks up the three bound views in a given root view, assigns them to the activity's fields and
 * wires the indoor navigation button to startIndoorNavigationClick through a debouncing click
 * listener. unbind undoes all of it, clearing the fields and the listener, and may be called only
 * once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenuMap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseGpsLocationActivity_ViewBinding implements Unbinder {
  private BaseGpsLocationActivity target;

  private View startIndoorNavigationView;

  @UiThread
  public BaseGpsLocationActivity_ViewBinding(BaseGpsLocationActivity target) {
    // Without an explicit root, the activity window's decor view is searched, which covers the
    // whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseGpsLocationActivity_ViewBinding(final BaseGpsLocationActivity target, View source) {
    this.target = target;

    View view;
    target.buildRouteButton = Utils.findRequiredViewAsType(source, R.id.build_route_button, "field 'buildRouteButton'", FloatingActionMenuMap.class);
    target.rlMapContainer = Utils.findRequiredView(source, R.id.rlMapContainer, "field 'rlMapContainer'");
    // The view is kept in a field so unbind can detach its click listener later.
    view = Utils.findRequiredView(source, R.id.start_indoor_navigation, "field 'startIndoorNavigationButton' and method 'startIndoorNavigationClick'");
    target.startIndoorNavigationButton = Utils.castView(view, R.id.start_indoor_navigation, "field 'startIndoorNavigationButton'", FloatingActionButton.class);
    startIndoorNavigationView = view;
    // The debouncing listener drops rapid repeat taps, so one tap starts the indoor route request
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startIndoorNavigationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseGpsLocationActivity target = this.target;
    // A second unbind throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buildRouteButton = null;
    target.rlMapContainer = null;
    target.startIndoorNavigationButton = null;

    // Detaching the listener stops the view from calling back into the activity after unbinding.
    startIndoorNavigationView.setOnClickListener(null);
    startIndoorNavigationView = null;
  }
}
