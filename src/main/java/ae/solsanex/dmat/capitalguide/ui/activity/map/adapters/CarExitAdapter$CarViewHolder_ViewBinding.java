/*
 * Fills the five view fields of a car list row holder from its inflated row and nulls them on
 * unbind. The constructor runs once per holder, and unbind may run only once afterwards.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.adapters;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class CarExitAdapter$CarViewHolder_ViewBinding implements Unbinder {
	private CarExitAdapter.CarViewHolder target;

	@UiThread
	public CarExitAdapter$CarViewHolder_ViewBinding(CarExitAdapter.CarViewHolder target, View source) {
		this.target = target;

		// Each lookup throws if the id is absent from the row layout, so a layout edit that drops
		// one of these ids fails when the row is first inflated.
		target.textViewName = Utils.findRequiredViewAsType(source, R.id.item_list_title_text, "field 'textViewName'", TextView.class);
		target.textViewCarNumber = Utils.findRequiredViewAsType(source, R.id.item_list_description_text, "field 'textViewCarNumber'", TextView.class);
		target.imageViewPhoto = Utils.findRequiredViewAsType(source, R.id.item_list_photo, "field 'imageViewPhoto'", SimpleDraweeView.class);
		// The two icon fields are kept as plain View with no cast, since the adapter only toggles
		// their visibility.
		target.ivCarIcon = Utils.findRequiredView(source, R.id.ivCarIcon, "field 'ivCarIcon'");
		target.ivCarNumber = Utils.findRequiredView(source, R.id.ivCarNumber, "field 'ivCarNumber'");
	}

	@Override
	@CallSuper
	public void unbind() {
		CarExitAdapter.CarViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Nulling the stored target makes any later unbind call throw instead of clearing twice.
		this.target = null;

		target.textViewName = null;
		target.textViewCarNumber = null;
		target.imageViewPhoto = null;
		target.ivCarIcon = null;
		target.ivCarNumber = null;
	}
}
