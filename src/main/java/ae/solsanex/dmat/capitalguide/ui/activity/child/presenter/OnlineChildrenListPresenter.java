/*
 * Drives a children list that shows only the current user's children reported in the selected
 * venue within the last five minutes, optionally narrowed by a name search. For loader id 8 it
 * builds a CursorLoader over the child content URI. Each row is then bound to a list item with its
 * location and delete controls hidden. searchText and view come from ChildListPresenter.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

public class OnlineChildrenListPresenter extends ChildListPresenter {

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any loader id other than 8 yields null.
		CursorLoader loader = null;
		switch (id) {
		case 8:
			String where;
			String[] servicesWhere;
			if (searchText != null && !searchText.isEmpty()) {
				where = "child_name" + " LIKE ? "
						+ " AND " + "user_id" + "=?"
						+ " AND " + "in_mall" + "=?"
						+ " AND " + "in_mall_time" + ">=?";
				// The search text is wrapped in % for a substring match, so "an" matches "Dana".
				// The five-minute bound is computed when the loader is created and stays fixed for
				// that loader.
				servicesWhere = new String[]{"%" + searchText + "%",
						PreferencesManager.getUserId(view.getContext()),
						PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
						String.valueOf(TimeUtil.getFiveMinutesAgo())};
			} else {
				where = "user_id" + "=?"
						+ " AND " + "in_mall" + "=?"
						+ " AND " + "in_mall_time" + ">=?";

				servicesWhere = new String[]{PreferencesManager.getUserId(view.getContext()),
						PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
						String.valueOf(TimeUtil.getFiveMinutesAgo())};
			}
			// Rows are sorted by name, ignoring case.
			loader = new CursorLoader(view.getContext(), Contract.ChildTable.contentUri, ChildDBSession.ChildQuery.PROJECTION, where,
					servicesWhere, "child_name" + " COLLATE NOCASE");
			break;
		}

		return loader;
	}

	@Override
	public boolean allProfileDataMode() {
		return false;
	}

	@Override
	public void itemViewHolderBind(View view, Context context, Cursor cursor) {
		ViewHolder venueViewHolder = (ViewHolder) view.getTag(R.id.view_holder_id);

		// Cursor columns follow ChildDBSession.ChildQuery.PROJECTION: 2 = name, 3 = child code, 4 = image
		String name = cursor.getString(2);
		String number = cursor.getString(3);
		venueViewHolder.textViewName.setText(name);
		String imageUrl = cursor.getString(4);

		if (!TextUtils.isEmpty(imageUrl)) {
			int width = view.getResources().getDimensionPixelSize(R.dimen.list_image_width);
			int height = view.getResources().getDimensionPixelSize(R.dimen.list_image_height);
			ImagesUtil.setImageWithSize(Uri.parse(imageUrl), venueViewHolder.imageViewPhoto, width, height);
		} else {
			// An empty URI clears the image, so a reused item view does not keep a previous
			// child's photo.
			venueViewHolder.imageViewPhoto.setImageURI("");
		}
		venueViewHolder.textChildCode.setText(number);
		// Location and delete controls are hidden for every row in this list.
		venueViewHolder.locationLayout.setVisibility(View.GONE);
		venueViewHolder.deleteButton.setVisibility(View.GONE);
	}

	@Override
	public boolean searchModeNotEnabled() {
		// Null and empty search text both count as no search.
		return TextUtils.isEmpty(searchText);
	}
}
