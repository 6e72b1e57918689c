/*
 * Looks up the four views of a route step row onto its holder's fields and clears them on unbind.
 * Unbind may run only once per binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.adapters;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RouteStepsAdapter$RouteStepDetailsHolder_ViewBinding implements Unbinder {
	private RouteStepsAdapter.RouteStepDetailsHolder target;

	@UiThread
	public RouteStepsAdapter$RouteStepDetailsHolder_ViewBinding(RouteStepsAdapter.RouteStepDetailsHolder target, View source) {
		this.target = target;

		// The container is bound as a plain View because the adapter only changes its background
		// color.
		target.llContainer = Utils.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
		target.tvStepItem = Utils.findRequiredViewAsType(source, R.id.tvStepItem, "field 'tvStepItem'", TextView.class);
		target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tvFrom, "field 'tvFrom'", TextView.class);
		target.tvTo = Utils.findRequiredViewAsType(source, R.id.tvTo, "field 'tvTo'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		RouteStepsAdapter.RouteStepDetailsHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// With the target nulled, a second unbind reaches the exception above.
		this.target = null;

		target.llContainer = null;
		target.tvStepItem = null;
		target.tvFrom = null;
		target.tvTo = null;
	}
}
