/*
 * Drives the friends list screen. It loads the signed-in user's friends from the local friends
 * table through a cursor loader, optionally filtered by search text. It feeds the results to a
 * cursor adapter, fills each row from fixed cursor column positions, and handles row clicks and
 * deletion. setView must run first, because it creates the adapter that every other method uses.
 * The view can be cleared by unbindView while a delete request is still running, so the
 * asynchronous callbacks check for null before touching it. Loader id 7 is used for creating,
 * restarting and destroying the same query.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseProfileListsAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListItemPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendProfileActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.users.UsersActivity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.Constants;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendListPresenter implements IListPresenter, LoaderManager.LoaderCallbacks<Cursor>, IListItemPresenter {

    private static final String TAG = FriendListPresenter.class.getSimpleName();

    protected IListView view;
    /**
     * Adapter created in setView with this presenter as its item presenter; it calls back into
     * itemLayoutResource, itemViewHolder and the bind methods.
     */
    protected CursorAdapter friendAdapter;
    /**
     * Null or empty means no filter; a non-empty value switches onCreateLoader to the search
     * selection.
     */
    protected String searchText;
    /**
     * Read in itemViewHolderBind to show or hide each row's delete button.
     */
    protected boolean editMode;

    @Override
    public void setView(IListView view) {
        this.view = view;
        MainSyncService.startSyncProfile(view.getContext());  // Start to sync profile data

        // The adapter starts with no cursor; rows appear only after onLoadFinished swaps one in.
        friendAdapter = new BaseProfileListsAdapter(view.getContext(), this);
        view.setAdapter(friendAdapter);
    }

    @Override
    public void unbindView() {
        // Destroys the loader before the view reference is dropped, so later loader callbacks do
        // not reach a cleared view.
        if (view.getLoaderManagerObject() != null)
            view.getLoaderManagerObject().destroyLoader(7);

        view = null;
    }

    @Override
    public void loadData(Context context) {
        view.showProgressWithText(context.getString(R.string.loading_wait));
        // initLoader reuses an existing loader with id 7 if there is one; searchStart uses
        // restartLoader instead so the new search text takes effect.
        view.getLoaderManagerObject().initLoader(7, null, this);
    }

    @Override
    public void searchStart(String searchText) {
        this.searchText = searchText;
        // restartLoader discards the current query and calls onCreateLoader again, which reads the
        // searchText stored just above.
        view.getLoaderManagerObject().restartLoader(7, null, this);
    }

    @Override
    public void onItemListClicked(int position) {
        // The cursor must be positioned on the clicked row before the column reads below.
        friendAdapter.getCursor().moveToPosition(position);
        // Column 7 is the profile visibility flag. Only the value 1 opens the profile; any other
        // value shows an access error naming the friend from column 2.
        int visibleFriendProfile = friendAdapter.getCursor().getInt(7);
        if (visibleFriendProfile == 1) {
            Intent intent = new Intent(view.getContext(), FriendProfileActivity.class);
            intent.putExtra("Friend Id", friendAdapter.getCursor().getString(1));
            intent.putExtra("Main menu mode", allProfileDataMode());
            view.getContext().startActivity(intent);
        } else {
            view.showError(view.getContext().getString(R.string.user_restricted_profile_access, friendAdapter.getCursor().getString(2)));
        }
    }

    @Override
    public void addItem() {
        Intent intent = new Intent(view.getContext(), UsersActivity.class);
        view.getContext().startActivity(intent);
    }

    @Override
    public void enableEditMode(boolean enable) {
        editMode = enable;
        // Rebinds the visible rows so itemViewHolderBind reapplies the delete button visibility
        // for the new mode.
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean editModeEnabled() {
        return editMode;
    }

    @Override
    public boolean searchModeNotEnabled() {
        // True for both null and empty text, matching the check in onCreateLoader.
        return TextUtils.isEmpty(searchText);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Only id 7 is handled; any other id returns null.
        if (id == 7) {
            String selection;
            String[] selectionArgs;
            if (searchText != null && !searchText.isEmpty()) {
                selection = "user_id=? AND " + FriendDBSession.AllFriendsQuery.SELECTION_BY_FULL_NAME_EMAIl_PHONE_CODE;
                // Five arguments: the user id, then the search text wrapped in percent signs four
                // times. For example, "ann" becomes "%ann%" in each of the four slots after the
                // user id.
                selectionArgs = new String[]{PreferencesManager.getUserId(view.getContext()), "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"};
            } else {
                selection = "user_id=?";
                selectionArgs = new String[]{PreferencesManager.getUserId(view.getContext())};
            }
            // Rows are ordered by first name, ignoring letter case.
            loader = new CursorLoader(view.getContext(), Contract.FriendsTable.contentUri, FriendDBSession.AllFriendsQuery.PROJECTION, selection, selectionArgs, "first_name COLLATE NOCASE");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        friendAdapter.swapCursor(data);
        view.hideProgressView();
        friendAdapter.swapCursor(data);
        // A null cursor and an empty cursor both show the no-data state.
        if (data != null) {
            if (data.getCount() == 0) {
                view.showNoData();
            } else
                view.showList();
        } else {
            view.showNoData();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor from the adapter so it no longer reads one the loader is about to
        // release.
        friendAdapter.swapCursor(null);
    }

    @Override
    public int itemLayoutResource() {
        return R.layout.item_profile_friend_list;
    }

    @Override
    public BaseViewHolder itemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public boolean allProfileDataMode() {
        // Always true. It is passed to the profile screen as the "Main menu mode" extra.
        return true;
    }

    @Override
    public void deleteItem(int itemID) {
        // itemID comes from the delete button's tag, which itemViewHolderBind sets to the friend
        // id from column 1.
        final Friend friendObject = FriendDBSession.getFriendById(view.getContext(), String.valueOf(itemID));

        DialogUtil.showYesNoAlert(view.getContext(), "",
                view.getContext().getResources().getString(R.string.delete_object_dialog, friendObject.getFirst_name()),
                (dialogInterface, which) -> {
                    // The application context and user id are captured before the request, so the
                    // database delete does not depend on the view, which may be cleared by the
                    // time the response arrives.
                    final Context appContext = view.getContext().getApplicationContext();
                    final String userId = PreferencesManager.getUserId(appContext);
                    view.showProgressWithText(view.getContext().getString(R.string.loading_wait));
                    // doOnNext deletes the local friend row on the io thread before onNext runs on
                    // the main thread. The local row is therefore removed only after the server
                    // returns a response.
                    new RestClient()
                            .getApiService()
                            .postDeleteFriend(PreferencesManager.getUserToken(view.getContext()), String.valueOf(friendObject.getFriend_id()))
                            .doOnNext(response -> FriendDBSession.deleteFriend(appContext,
                                    friendObject.getFriend_id(),
                                    userId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<FriendRequestObject>() {
                                @Override
                                public void onCompleted() {
                                    // Each callback returns early if unbindView has already
                                    // cleared the view.
                                    if (view == null) return;
                                    view.hideProgressView();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (view == null) return;
                                    view.hideProgressView();
                                    // The default text is used only when e is null; any non-null
                                    // throwable's message replaces it.
                                    String errorMsg = view.getContext().getString(R.string.friend_cant_delete) + friendObject.getFirst_name() + " " + friendObject.getLast_name();
                                    if (e != null) {
                                        e.printStackTrace();
                                        errorMsg = e.getMessage();
                                    }
                                    view.showError(errorMsg);
                                }

                                @Override
                                public void onNext(FriendRequestObject friendRequestObject) {
                                    if (view == null) return;
                                    String msg = String.format(view.getContext().getString(R.string.friend_delete_msg), friendObject.getFirst_name(), friendObject.getLast_name());
                                    view.showMessage(msg);
                                }
                            });
                },
                null)
                .show();
    }

    @Override
    public void itemViewHolderInit(View view) {
        // The holder is stored on the row view under R.id.view_holder_id. This runs once per new
        // row view, so the placeholder is set once instead of on every bind.
        ViewHolder venueViewHolder = (ViewHolder) view.getTag(R.id.view_holder_id);
        venueViewHolder.imageViewPhoto.getHierarchy().setPlaceholderImage(R.drawable.profile_def_image);
    }

    @Override
    public void itemViewHolderBind(View view, Context context, Cursor cursor) {
        // Column layout used below: 1 friend id, 2 first name, 3 last name, 4 photo URL, 5
        // check-in venue id, 6 check-in time, 8 location access flag, 9 email, 10 phone code, 11
        // phone number, 12 latitude, 13 longitude.
        ViewHolder venueViewHolder = (ViewHolder) view.getTag(R.id.view_holder_id);

        // Name title text
        String firstNameLastName = cursor.getString(2) + " " + cursor.getString(3);
        venueViewHolder.textViewName.setText(firstNameLastName);

        // Photo image view
        int friendId = cursor.getInt(1);
        String imageUrl = cursor.getString(4);
        // With a URL, the image is requested at the list image dimensions instead of its full
        // size.
        if (!TextUtils.isEmpty(imageUrl)) {
            int width = view.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int height = view.getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(imageUrl), venueViewHolder.imageViewPhoto, width, height);
        } else {
            venueViewHolder.imageViewPhoto.setImageURI("");
        }

        // Phone or email text fields
        boolean isMobileView = false;
        String phoneCode = cursor.getString(10);
        String phoneValue = cursor.getString(11);
        // The phone is shown only when both code and number are non-empty; for example, code "971"
        // and number "501234567" give "(971)501234567". Otherwise the email is shown. Only the
        // text of the shown field is updated, and exactly one of the two layouts is made visible.
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phoneValue)) {
            isMobileView = true;
            venueViewHolder.textPhone.setText("(" + phoneCode + ")" + phoneValue);
        } else {
            venueViewHolder.textEmail.setText(cursor.getString(9));
        }
        venueViewHolder.phoneLayout.setVisibility((isMobileView ? View.VISIBLE : View.GONE));
        venueViewHolder.emailLayout.setVisibility((!isMobileView ? View.VISIBLE : View.GONE));

        // Location status text field
        String locationTitle = view.getContext().getString(R.string.location_undefined);
        int accessToLocation = cursor.getInt(8);
        // Location details are computed only when the access flag is 1; otherwise the row keeps
        // the undefined location text.
        if (accessToLocation == 1) {
            String stringLat = cursor.getString(12);
            String stringLong = cursor.getString(13);
            // A missing coordinate becomes -200, which is outside the valid latitude and longitude
            // ranges. If either coordinate is missing, isGpsAvailable is false. A non-numeric
            // string makes parseFloat throw.
            float lat = (stringLat != null) ? Float.parseFloat(stringLat) : -200.0f;
            float lon = (stringLong != null) ? Float.parseFloat(stringLong) : -200.0f;
            boolean isGpsAvailable = (lat != -200.0f && lon != -200.0f);
            String inVenue = cursor.getString(5);
            long inVenueTime = cursor.getLong(6);
            boolean inVenueArea = false;
            // A check-in needs a non-empty venue id and a positive time. A check-in time later
            // than now gives a negative difference, which also passes the five-minute test.
            if (inVenue != null && !inVenue.isEmpty() && inVenueTime > 0) {
                long millisSinceCheckIn = TimeUtil.currentTimeInMillSeconds() - inVenueTime;
                // Check-in counts only within the last five minutes
                if (millisSinceCheckIn <= Constants.FIVE_MINUTES_MILLISECONDS) {
                    inVenueArea = true;
                }
            }
            if (inVenueArea) {
                // If the venue is not in the local venue table, the row falls back to the GPS-only
                // text when coordinates exist; otherwise it stays undefined.
                Venue venue = VenueDBSession.getVenueById(context, inVenue);
                if (venue != null) {
                    locationTitle = venue.getName();
                } else if (isGpsAvailable) {
                    locationTitle = view.getContext().getString(R.string.location_gps_only);
                }
            } else {
                if (isGpsAvailable)
                    locationTitle = view.getContext().getString(R.string.location_gps_only);
            }
        }
        if (locationTitle != null)
            venueViewHolder.textViewVenue.setText(locationTitle);

        // Visibility follows editMode, which enableEditMode changes before calling
        // notifyDataSetChanged.
        venueViewHolder.deleteButton.setVisibility((editMode ? View.VISIBLE : View.GONE));
        // The id is stored as an Integer, which deleteOnClickListener casts back and passes to
        // deleteItem.
        venueViewHolder.deleteButton.setTag(friendId);
    }

    /**
     * Non-static so its click listener can call the enclosing presenter's deleteItem.
     */
    protected class ViewHolder extends BaseViewHolder {
        @BindView(R.id.item_list_title_text)
        public TextView textViewName;
        @BindView(R.id.item_list_location_text)
        public TextView textViewVenue;
        @BindView(R.id.item_list_phone_text)
        public TextView textPhone;
        @BindView(R.id.item_list_email_text)
        public TextView textEmail;
        @BindView(R.id.item_list_location_icon)
        public ImageView imageLocationStatus;

        @BindView(R.id.item_list_photo)
        public SimpleDraweeView imageViewPhoto;
        @BindView(R.id.item_list_delete_button)
        public AppCompatButton deleteButton;

        @BindView(R.id.item_list_location_layout)
        public LinearLayout locationLayout;
        @BindView(R.id.item_list_email_layout)
        public LinearLayout emailLayout;
        @BindView(R.id.item_list_phone_layout)
        public LinearLayout phoneLayout;

        public ViewHolder(View view) {
            super(view);
            // deleteButton must already be bound when super returns, or this call fails.
            // deleteOnClickListener is already set here even though it is declared below, because
            // field initializers run right after the super call and before the rest of the
            // constructor.
            deleteButton.setOnClickListener(deleteOnClickListener);
        }

        View.OnClickListener deleteOnClickListener = v -> {
            // The tag is the friend id set in itemViewHolderBind, so a button is tied to whichever
            // row last bound it.
            Integer itemId = (Integer) v.getTag();
            deleteItem(itemId);
        };
    }
}
