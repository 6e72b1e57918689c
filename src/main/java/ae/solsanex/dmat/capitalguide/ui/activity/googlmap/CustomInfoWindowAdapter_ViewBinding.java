/*
 * Fills the adapter's four view fields from the views with ids item_photo, title, snippet and
 * goto_arrow in the given layout, and clears those fields again on unbind.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class CustomInfoWindowAdapter_ViewBinding implements Unbinder {
  private CustomInfoWindowAdapter target;

  @UiThread
  public CustomInfoWindowAdapter_ViewBinding(CustomInfoWindowAdapter target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type, so a layout
    // mismatch fails when the adapter is built rather than on first use.
    target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.item_photo, "field 'simpleDraweeView'", SimpleDraweeView.class);
    target.titleUi = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleUi'", TextView.class);
    target.snippetUi = Utils.findRequiredViewAsType(source, R.id.snippet, "field 'snippetUi'", TextView.class);
    target.goToImageButton = Utils.findRequiredViewAsType(source, R.id.goto_arrow, "field 'goToImageButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomInfoWindowAdapter target = this.target;
    // A second unbind throws; target is cleared before the fields so the release happens once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleDraweeView = null;
    target.titleUi = null;
    target.snippetUi = null;
    target.goToImageButton = null;
  }
}
