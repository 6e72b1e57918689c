/*
 * Binds RequestsActivity's viewPager field and a touch handler on the activity's layout to their
 * views, and removes them again in unbind. The constructor stores the activity, looks up the views
 * and attaches the touch listener, and unbind clears all of this once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import ae.solsanex.dmat.capitalguide.R;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RequestsActivity_ViewBinding implements Unbinder {
  private RequestsActivity target;

  private View layoutViewRef;

  @UiThread
  public RequestsActivity_ViewBinding(RequestsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public RequestsActivity_ViewBinding(final RequestsActivity target, View source) {
    this.target = target;

    View view;
    // Binding fails with an error if the layout has no requests_viewpager view.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.requests_viewpager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.activity_requests_layout, "method 'onFreeSpaceTaped'");
    layoutViewRef = view;
    // Every touch on the layout is passed to onFreeSpaceTaped, whose return value decides whether
    // the event is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    RequestsActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    layoutViewRef.setOnTouchListener(null);
    layoutViewRef = null;
  }
}
