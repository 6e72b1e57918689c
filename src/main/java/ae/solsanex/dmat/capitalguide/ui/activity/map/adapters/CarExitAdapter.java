/*
 * Feeds a list widget with one row per car in the supplied list plus one last row for the nearest
 * exit. getView inflates a row only when none is recycled, through createListViewItem, which
 * stores a CarViewHolder under a view tag; later calls read the holder back from that tag. The
 * position equal to the car count selects the exit row, which hides the car icons and shows the
 * app logo.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.adapters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class CarExitAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the row count follows whatever the caller later puts in this list.
	 */
	List<CarObject> carList;

	public CarExitAdapter(final List<CarObject> listCar) {
		carList = listCar;
	}

	@Override
	public int getCount() {
		// One extra row for the nearest exit: with 3 cars there are 4 rows and position 3 is the
		// exit row; an empty list still yields the single exit row.
		return carList.size() + 1;
	}

	/**
	 * No item objects or ids are exposed; getView reads carList directly by position.
	 */
	public Object getItem(int particpantPosition) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListViewItem(parent, R.layout.item_map_cars_list);
		}
		// The holder was attached under this tag id when the row was inflated, so recycled rows
		// skip the view lookups.
		CarViewHolder venueViewHolder = (CarViewHolder) convertView.getTag(R.id.view_holder_id);

		// Both branches set the name, number, photo and icon visibility, because a recycled row
		// would otherwise keep values from whichever position it showed before.
		if (position != carList.size()) {
			CarObject carObject = carList.get(position);
			venueViewHolder.textViewName.setText(carObject.getName());
			String imageUrl = carObject.getPhoto_url();
			if (!TextUtils.isEmpty(imageUrl)) {
				// The list image dimensions in pixels are passed along so the photo is requested
				// at row size rather than full size.
				final int imageWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_image_width);
				final int imageHeight = convertView.getResources().getDimensionPixelSize(R.dimen.list_image_height);
				ImagesUtil.setImageWithSize(Uri.parse(imageUrl), venueViewHolder.imageViewPhoto, imageWidth, imageHeight);
			}
			else {
				venueViewHolder.imageViewPhoto.setImageURI("");
			}
			if(carObject.getNumber() != null) {
				venueViewHolder.textViewCarNumber.setText(carObject.getNumber());
			}
			else {
				venueViewHolder.textViewCarNumber.setText("");
			}
			// Shown explicitly because the exit row hides these icons and that row's view may be
			// reused for a car.
			venueViewHolder.ivCarNumber.setVisibility(View.VISIBLE);
			venueViewHolder.ivCarIcon.setVisibility(View.VISIBLE);
		}
		else {
			venueViewHolder.ivCarNumber.setVisibility(View.GONE);
			venueViewHolder.ivCarIcon.setVisibility(View.GONE);
			venueViewHolder.textViewName.setText(R.string.nearest_exit);
			venueViewHolder.textViewCarNumber.setText("");
			// The exit row loads the app logo from a drawable resource through the same Fresco
			// pipeline as the photos.
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.logo_capital_guide)
					.build();
			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(venueViewHolder.imageViewPhoto.getController())
					.build();
			venueViewHolder.imageViewPhoto.setController(draweeController);
		}
		return convertView;
	}

	@NonNull
	private View createListViewItem(ViewGroup parent, int layoutId) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutId, null, false);
		CarViewHolder carViewHolder = new CarViewHolder(view);
		view.setTag(R.id.view_holder_id, carViewHolder);
		// Set once per inflated row; the placeholder appears while a photo is loading or when none
		// is set.
		carViewHolder.imageViewPhoto.getHierarchy()
				.setPlaceholderImage(R.drawable.def_car_image);
		return view;
	}

	protected class CarViewHolder extends BaseViewHolder {
		@BindView(R.id.item_list_title_text) public TextView textViewName;
		@BindView(R.id.item_list_description_text) public TextView textViewCarNumber;
		@BindView(R.id.item_list_photo) public SimpleDraweeView imageViewPhoto;
		@BindView(R.id.ivCarIcon) public View ivCarIcon;
		@BindView(R.id.ivCarNumber) public View ivCarNumber;

		public CarViewHolder(View view) {
			super(view);
		}
	}

}
