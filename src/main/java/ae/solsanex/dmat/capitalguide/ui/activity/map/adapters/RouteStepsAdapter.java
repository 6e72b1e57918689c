/*
 * Supplies a list widget with one row per route step, numbering rows from 1 and showing each
 * step's origin and destination. Rows are inflated once with a RouteStepDetailsHolder kept under a
 * view tag and reused after that. A row is highlighted when its step type matches the step number
 * given to the constructor.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.adapters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

public class RouteStepsAdapter extends BaseAdapter {

	List<RouteStepDetail> routeStepDetails;
	/**
	 * Compared with each step's route step type, not with the row position.
	 */
	int selectedStep;

	public RouteStepsAdapter(final List<RouteStepDetail> listRouteStepDetails, int currentStep) {
		selectedStep = currentStep;
		routeStepDetails = listRouteStepDetails;
	}

	@Override public int getCount() {
		return routeStepDetails.size();
	}

	@Override public Object getItem(final int i) {
		return routeStepDetails.get(i);
	}

	@Override public long getItemId(final int i) {
		// The position doubles as the id, so ids are stable only while the list order stays
		// unchanged.
		return i;
	}

	@Override public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = createListViewItem(parent, R.layout.item_route_steps_detail_list);
		}
		else {
			view = convertView;
		}
		RouteStepDetailsHolder viewHolder = (RouteStepDetailsHolder) view.getTag(R.id.view_holder_id);

		RouteStepDetail routeStepDetail = routeStepDetails.get(position);
		// Both branches set the background, so a recycled row that was highlighted is reset when
		// it shows another step.
		if (selectedStep == routeStepDetail.getRouteStepType()) {
			// An ARGB color with partial alpha, so the highlight stays translucent over the row.
			viewHolder.llContainer.setBackgroundColor(0x44CCCC00);
		}
		else {
			viewHolder.llContainer.setBackgroundColor(Color.TRANSPARENT);
		}
		// Labels are 1-based: position 0 shows "1".
		viewHolder.tvStepItem.setText(String.valueOf(position + 1));
		viewHolder.tvFrom.setText(routeStepDetail.getFromString());
		viewHolder.tvTo.setText(routeStepDetail.getDestenitionString());

		return view;
	}

	@NonNull
	private View createListViewItem(ViewGroup parent, int layoutId) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutId, null, false);
		RouteStepDetailsHolder viewHolder = new RouteStepDetailsHolder(view);
		view.setTag(R.id.view_holder_id, viewHolder);
		return view;
	}

	protected class RouteStepDetailsHolder extends BaseViewHolder {
		@BindView(R.id.llContainer) public View llContainer;
		@BindView(R.id.tvStepItem) public TextView tvStepItem;
		@BindView(R.id.tvFrom) public TextView tvFrom;
		@BindView(R.id.tvTo) public TextView tvTo;

		public RouteStepDetailsHolder(View view) {
			super(view);
		}
	}
}
