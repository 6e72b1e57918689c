/*
 * Lists the user's friends seen in the currently selected venue within the last five minutes, as a
 * cursor-backed list reused from FriendListPresenter. onCreateLoader builds a CursorLoader query
 * over the friends table, optionally narrowed by the inherited searchText, and itemViewHolderBind
 * fills each row from the query's projection.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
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

public class OnlineFriendsPresenter extends FriendListPresenter {

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader = null;

        // Only loader id 7 is served, and any other id returns null.
        if (i == 7) {
            String selection;
            String[] selectionArgs;

            if (searchText != null && !searchText.isEmpty()) {
                // The placeholder order must match selectionArgs: the four search patterns first,
                // then user id, venue id and the cutoff time.
                selection = FriendDBSession.AllFriendsQuery.SELECTION_BY_FULL_NAME_EMAIl_PHONE_CODE
                        + " AND user_id=?"
                        + " AND in_mall=?"
                        + " AND in_mall_time>=?";
                // The search text is wrapped for LIKE on each of the four matched fields; for
                // example, "ann" becomes "%ann%" four times.
                selectionArgs = new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%",
                        PreferencesManager.getUserId(view.getContext()),
                        PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
                        String.valueOf(TimeUtil.getFiveMinutesAgo())};
            } else
            {
                selection = "user_id=?" +
                        " AND " + "in_mall=?" +
                        " AND " + "in_mall_time>=?";
                selectionArgs = new String[]{PreferencesManager.getUserId(view.getContext()),
                        PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
                        String.valueOf(TimeUtil.getFiveMinutesAgo())};
            }

            cursorLoader = new CursorLoader(view.getContext(),
                    Contract.FriendsTable.contentUri,
                    FriendDBSession.AllFriendsQuery.PROJECTION,
                    selection,
                    selectionArgs,
                    "first_name COLLATE NOCASE");
        }
        return cursorLoader;
    }

    @Override
    public boolean allProfileDataMode() {
        // Returning false marks this list as not showing full profile data.
        return false;
    }

    @Override
    public void itemViewHolderBind(View rowView, Context context, Cursor cursor) {
        ViewHolder venueViewHolder = (ViewHolder) rowView.getTag(R.id.view_holder_id);
        // column indices refer to FriendDBSession.AllFriendsQuery.PROJECTION
        String name = cursor.getString(2)
                + " " + cursor.getString(3);
        venueViewHolder.textViewName.setText(name);
        String photoUrl = cursor.getString(4);
        if (!TextUtils.isEmpty(photoUrl)) {
            int width = rowView.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int height = rowView.getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(photoUrl), venueViewHolder.imageViewPhoto, width, height);
        } else {
            venueViewHolder.imageViewPhoto.setImageURI("");
        }

        String phoneCode = cursor.getString(10);
        String phoneValue = cursor.getString(11);
        boolean isPhone = false;
        // A phone number is shown only when both code and number are present, as in
        // "(971)501234567"; otherwise the email from column 9 is shown instead.
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phoneValue)) {
            isPhone = true;
            String phone = "(" + phoneCode + ")" + phoneValue;
            venueViewHolder.textPhone.setText(phone);
        } else
        {
            venueViewHolder.textEmail.setText(cursor.getString(9));
        }
        venueViewHolder.phoneLayout.setVisibility(isPhone ? View.VISIBLE : View.GONE);
        venueViewHolder.emailLayout.setVisibility(!isPhone ? View.VISIBLE : View.GONE);
        // Online rows hide the location block and the delete button.
        venueViewHolder.locationLayout.setVisibility(View.GONE);
        venueViewHolder.deleteButton.setVisibility(View.GONE);
    }
}
