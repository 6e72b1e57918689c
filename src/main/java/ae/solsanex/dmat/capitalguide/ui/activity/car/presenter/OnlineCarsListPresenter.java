/*
 * Supplies the cursor loader and row binding for a list of the signed-in user's cars in the
 * currently selected venue, with a name search variant. Loader id 17 lists all matching cars and
 * id 18 adds a LIKE filter on the name; both sort by car_id. Rows show name, number and image, and
 * hide delete and location controls. Search mode is on whenever the inherited searchText is
 * non-empty.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

public class OnlineCarsListPresenter extends CarListPresenter {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id other than 17 or 18 returns null.
        CursorLoader loader = null;
        if (id == 17) {
            StringBuilder selection = new StringBuilder();


            // Each ? is bound in order from selectionArgs: the user id, then the selected venue
            // id.
            selection
                    .append("user_id=?").append(" AND ")
                    .append("in_mall=?");
            String[] selectionArgs = {PreferencesManager.getUserId(carListView.getContext()), PreferencesManager.getCurrentSelectedVenueId(carListView.getContext())};
            loader = new CursorLoader(carListView.getContext(),
                    Contract.CarTable.contentUri,
                    CarDBSession.CarQuery.PROJECTION,
                    selection.toString(),
                    selectionArgs,
                    "car_id");
        } else if (id == 18) {
            StringBuilder selection = new StringBuilder();


            selection
                    .append("user_id=?").append(" AND ")
                    .append("in_mall=?").append(" AND ")
                    .append("name LIKE ? ");
            // The search text is wrapped in % for a substring match. Example: "van" becomes
            // "%van%", which matches "Blue van 2".
            String[] selectionArgs = {PreferencesManager.getUserId(carListView.getContext()), PreferencesManager.getCurrentSelectedVenueId(carListView.getContext()), "%" + searchText + "%"};
            loader = new CursorLoader(carListView.getContext(),
                    Contract.CarTable.contentUri,
                    CarDBSession.CarQuery.PROJECTION,
                    selection.toString(),
                    selectionArgs,
                    "car_id");
        }
        return loader;
    }

    @Override
    public boolean allProfileDataMode() {
        // This list always reports that it is not in all-profile-data mode.
        return false;
    }

    @Override
    public void itemViewHolderBind(View mView, Context context, Cursor cursor) {
        // Reads the holder stored under R.id.view_holder_id on the row view.
        CarViewHolder venueViewHolder = (CarViewHolder) mView.getTag(R.id.view_holder_id);

        // Column indexes 2, 3 and 5 are positions in CarDBSession.CarQuery.PROJECTION, so changing
        // that projection needs these indexes updated too.
        venueViewHolder.textViewName.setText(cursor.getString(2));
        String imageUrl = cursor.getString(5);
        // A non-empty URL is loaded at the list image dimensions. An empty or null URL clears the
        // image with an empty URI.
        if (!TextUtils.isEmpty(imageUrl)) {

            int w, h;

            w = mView.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            h = mView.getResources().getDimensionPixelSize(R.dimen.list_image_height);

            ImagesUtil.setImageWithSize(Uri.parse(imageUrl),
                    venueViewHolder.imageViewPhoto,
                    w,
                    h);

        } else {
            venueViewHolder.imageViewPhoto.setImageURI("");
        }
        // A null number clears the TextView's text.
        if (cursor.getString(3) != null) {
            venueViewHolder.textViewCarNumber.setText(cursor.getString(3));
        } else {
            venueViewHolder.textViewCarNumber.setText("");
        }
        // Delete and location controls are always hidden in this list.
        venueViewHolder.deleteButton.setVisibility(View.GONE);
        venueViewHolder.locationLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean searchModeNotEnabled() {
        // Search mode is off when searchText is null or empty.
        return TextUtils.isEmpty(searchText);
    }
}
