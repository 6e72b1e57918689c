/*
 * Connects the twelve view fields of a SearchListAdapter.SearchViewHolder to views found by id in
 * a row layout, and unbind releases them again. The constructor fills every field at once; unbind
 * may run only once per binding object.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.adapter;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class SearchListAdapter$SearchViewHolder_ViewBinding implements Unbinder {
  private SearchListAdapter.SearchViewHolder target;

  @UiThread
  public SearchListAdapter$SearchViewHolder_ViewBinding(SearchListAdapter.SearchViewHolder target,
      View source) {
    // Kept so that unbind can null the same holder's fields later.
    this.target = target;

    // Each lookup requires the id to exist under source and the view to be of the given class; the
    // quoted field name is used in the failure message.
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.item_list_title_text, "field 'textViewName'", TextView.class);
    target.textViewCarNumber = Utils.findRequiredViewAsType(source, R.id.item_list_description_text, "field 'textViewCarNumber'", TextView.class);
    target.textViewVenue = Utils.findRequiredViewAsType(source, R.id.item_list_location_text, "field 'textViewVenue'", TextView.class);
    target.imageLocationStatus = Utils.findRequiredViewAsType(source, R.id.item_list_location_icon, "field 'imageLocationStatus'", ImageView.class);
    target.imageViewPhoto = Utils.findRequiredViewAsType(source, R.id.item_list_photo, "field 'imageViewPhoto'", SimpleDraweeView.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.item_list_location_layout, "field 'locationLayout'", LinearLayout.class);
    target.ivObjectType = Utils.findRequiredViewAsType(source, R.id.ivObjectType, "field 'ivObjectType'", ImageView.class);
    target.llAccessContainer = Utils.findRequiredViewAsType(source, R.id.llAccessContainer, "field 'llAccessContainer'", LinearLayout.class);
    target.textAccess = Utils.findRequiredViewAsType(source, R.id.tvAccess, "field 'textAccess'", TextView.class);
    target.llPositionContainer = Utils.findRequiredViewAsType(source, R.id.llPositionContainer, "field 'llPositionContainer'", LinearLayout.class);
    target.tvNavigation = Utils.findRequiredViewAsType(source, R.id.tvNavigation, "field 'tvNavigation'", TextView.class);
    target.rootStatus = Utils.findRequiredViewAsType(source, R.id.status_layout_root, "field 'rootStatus'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local and nulls the field before clearing, so a second unbind throws
    // IllegalStateException instead of running again.
    SearchListAdapter.SearchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.textViewName = null;
    target.textViewCarNumber = null;
    target.textViewVenue = null;
    target.imageLocationStatus = null;
    target.imageViewPhoto = null;
    target.locationLayout = null;
    target.ivObjectType = null;
    target.llAccessContainer = null;
    target.textAccess = null;
    target.llPositionContainer = null;
    target.tvNavigation = null;
    target.rootStatus = null;
  }
}
