/*
 * Connects a car list row holder's view fields to the child views of its row layout, and later
 * clears them. The constructor looks up each view by id under the given source view and casts it
 * to the field's type; unbind drops the holder reference and nulls every field. Each binding can
 * be unbound once; a second unbind throws IllegalStateException.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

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

public class CarListPresenter$CarViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private CarListPresenter.CarViewHolder target;

  /**
   * Each lookup throws, naming the quoted field, if the id is absent under source or the view is
   * of another class, so every id listed must exist in the row layout.
   */
  @UiThread
  public CarListPresenter$CarViewHolder_ViewBinding(CarListPresenter.CarViewHolder target,
      View source) {
    this.target = target;

    target.textViewName = Utils.findRequiredViewAsType(source, R.id.item_list_title_text, "field 'textViewName'", TextView.class);
    target.textViewCarNumber = Utils.findRequiredViewAsType(source, R.id.item_list_description_text, "field 'textViewCarNumber'", TextView.class);
    target.textViewVenue = Utils.findRequiredViewAsType(source, R.id.item_list_location_text, "field 'textViewVenue'", TextView.class);
    target.imageLocationStatus = Utils.findRequiredViewAsType(source, R.id.item_list_location_icon, "field 'imageLocationStatus'", ImageView.class);
    target.imageViewPhoto = Utils.findRequiredViewAsType(source, R.id.item_list_photo, "field 'imageViewPhoto'", SimpleDraweeView.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.item_list_delete_button, "field 'deleteButton'", AppCompatButton.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.item_list_location_layout, "field 'locationLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first so this.target can be cleared before the fields are nulled.
    CarListPresenter.CarViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the holder from keeping the row's views reachable.
    target.textViewName = null;
    target.textViewCarNumber = null;
    target.textViewVenue = null;
    target.imageLocationStatus = null;
    target.imageViewPhoto = null;
    target.deleteButton = null;
    target.locationLayout = null;
  }
}
