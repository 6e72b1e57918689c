/*
 * Connects a friend-list row's ViewHolder to its child views. The constructor looks up each of the
 * ten row views by resource id and stores it in the matching holder field. unbind later clears
 * those same fields and drops the holder, so each binding can be released only once.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter;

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

public class FriendListPresenter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind sets it to null to mark the binding as spent.
   */
  private FriendListPresenter.ViewHolder target;

  @UiThread
  public FriendListPresenter$ViewHolder_ViewBinding(FriendListPresenter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup checks that the view exists and has the given class, and fails with a message
    // naming the field otherwise. A row layout missing any of these ids therefore fails at bind
    // time instead of leaving a null field.
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.item_list_title_text, "field 'textViewName'", TextView.class);
    target.textViewVenue = Utils.findRequiredViewAsType(source, R.id.item_list_location_text, "field 'textViewVenue'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.item_list_phone_text, "field 'textPhone'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.item_list_email_text, "field 'textEmail'", TextView.class);
    target.imageLocationStatus = Utils.findRequiredViewAsType(source, R.id.item_list_location_icon, "field 'imageLocationStatus'", ImageView.class);
    target.imageViewPhoto = Utils.findRequiredViewAsType(source, R.id.item_list_photo, "field 'imageViewPhoto'", SimpleDraweeView.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.item_list_delete_button, "field 'deleteButton'", AppCompatButton.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.item_list_location_layout, "field 'locationLayout'", LinearLayout.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.item_list_email_layout, "field 'emailLayout'", LinearLayout.class);
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.item_list_phone_layout, "field 'phoneLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendListPresenter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so unbinding twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer holds the holder.
    this.target = null;

    target.textViewName = null;
    target.textViewVenue = null;
    target.textPhone = null;
    target.textEmail = null;
    target.imageLocationStatus = null;
    target.imageViewPhoto = null;
    target.deleteButton = null;
    target.locationLayout = null;
    target.emailLayout = null;
    target.phoneLayout = null;
  }
}
