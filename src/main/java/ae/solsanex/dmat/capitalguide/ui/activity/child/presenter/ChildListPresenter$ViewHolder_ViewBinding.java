/*
 * Binds a ChildListPresenter.ViewHolder to the views of one list row. The constructor looks up
 * each required view in the source row by id, checks its type and stores it in the holder's
 * matching field, and unbind clears the same fields again. The quoted field description is what
 * findRequiredViewAsType puts in its error when a view is missing or of the wrong type.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child.presenter;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ChildListPresenter$ViewHolder_ViewBinding implements Unbinder {
  private ChildListPresenter.ViewHolder target;

  @UiThread
  public ChildListPresenter$ViewHolder_ViewBinding(ChildListPresenter.ViewHolder target,
      View source) {
    // The target is kept so that unbind can later clear the fields of this same holder.
    this.target = target;

    target.textViewName = Utils.findRequiredViewAsType(source, R.id.item_list_title_text, "field 'textViewName'", TextView.class);
    target.textChildCode = Utils.findRequiredViewAsType(source, R.id.item_list_description_text, "field 'textChildCode'", TextView.class);
    target.textViewVenue = Utils.findRequiredViewAsType(source, R.id.item_list_location_text, "field 'textViewVenue'", TextView.class);
    target.imageLocationStatus = Utils.findRequiredViewAsType(source, R.id.item_list_location_icon, "field 'imageLocationStatus'", ImageView.class);
    target.imageViewPhoto = Utils.findRequiredViewAsType(source, R.id.item_list_photo, "field 'imageViewPhoto'", SimpleDraweeView.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.item_list_delete_button, "field 'deleteButton'", AppCompatButton.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.item_list_location_layout, "field 'locationLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildListPresenter.ViewHolder target = this.target;
    // unbind can run only once per binding. The first call clears target, so a second call throws
    // instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewName = null;
    target.textChildCode = null;
    target.textViewVenue = null;
    target.imageLocationStatus = null;
    target.imageViewPhoto = null;
    target.deleteButton = null;
    target.locationLayout = null;
  }
}
