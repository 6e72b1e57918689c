/*
 * Connects an EmptyListView's annotated fields to the child views with matching ids, and clears
 * them again on unbind. The one-argument constructor uses the view itself as the search root.
 * Unbind may run only once: it nulls the stored target, so a second call throws.
 */
package ae.solsanex.dmat.capitalguide.ui.views;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmptyListView_ViewBinding implements Unbinder {
  private EmptyListView target;

  @UiThread
  public EmptyListView_ViewBinding(EmptyListView target) {
    this(target, target);
  }

  @UiThread
  public EmptyListView_ViewBinding(EmptyListView target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or a view of another class fails here,
    // with the quoted field name in the message.
    target.imageViewEmptyList = Utils.findRequiredViewAsType(source, R.id.empty_list_image, "field 'imageViewEmptyList'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.empty_list_title, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.empty_list_description, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewEmptyList = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
  }
}
