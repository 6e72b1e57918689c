/*
 * Drives the child profile list. setView starts a profile sync and creates a
 * BaseProfileListsAdapter, which calls back into this presenter for the row layout, the holders
 * and the binding. Rows come from a CursorLoader on the child table, filtered to the current user
 * and, while a search is active, to names containing the search text. The resulting cursor is
 * swapped into the adapter and switches the view between the list and the no-data state. Deleting
 * asks for confirmation, sends the request on the io scheduler, and then removes the local row and
 * posts a ChildDeleteEvent. The other methods go through view, so setView has to run first.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.ChildDeleteEvent;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseProfileListsAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListItemPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.child.AddChildActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.child.ChildViewActivity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;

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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for child list.
 */
public class ChildListPresenter implements IListPresenter, LoaderManager.LoaderCallbacks<Cursor>, IListItemPresenter {

    private static final String TAG = "ChildListPresenter";

    protected IListView view;
    protected CursorAdapter adapter;
    /**
     * Set by enableEditMode and read in itemViewHolderBind to show or hide the delete button on
     * each row.
     */
    protected boolean editMode;
    /**
     * A null or empty value means no name filter. The value is set by searchStart.
     */
    protected String searchText;
    /**
     * Held so that unbindView can cancel a delete request that is still running.
     */
    private Subscription deleteSubscription;

    @Override
    public void setView(IListView view) {
        this.view = view;
        // A sync is started each time a view is attached, before any data is loaded.
        MainSyncService.startSyncProfile(view.getContext());
        adapter = new BaseProfileListsAdapter(view.getContext(), this);
        view.setAdapter(adapter);
    }

    @Override
    public void unbindView() {
        // Destroys the loader with id 8, the same id that loadData and searchStart use, so no load
        // callback reaches the presenter after view is nulled.
        if (view.getLoaderManagerObject() != null)
            view.getLoaderManagerObject().destroyLoader(8);
        if (deleteSubscription != null)
            deleteSubscription.unsubscribe();
        view = null;
    }

    @Override
    public void loadData(Context context) {
        view.showProgressWithText(context.getString(R.string.loading_wait));
        // initLoader reuses an existing loader with this id and delivers its last cursor.
        // Otherwise it calls onCreateLoader.
        view.getLoaderManagerObject().initLoader(8, null, this);
    }

    @Override
    public void searchStart(String searchText) {
        this.searchText = searchText;
        // restartLoader drops the current query and calls onCreateLoader again, which reads the
        // new searchText.
        view.getLoaderManagerObject().restartLoader(8, null, this);
    }

    @Override
    public void onItemListClicked(int position) {
        // Moves the adapter's shared cursor to the tapped row. Column 1 of that row is passed on
        // as the child id.
        adapter.getCursor().moveToPosition(position);
        Intent intent = new Intent(view.getContext(), ChildViewActivity.class);
        intent.putExtra("Child Id", adapter.getCursor().getString(1));
        intent.putExtra("Main menu mode", allProfileDataMode());
        view.getContext().startActivity(intent);
    }

    @Override
    public void addItem() {
        Intent intent = new Intent(view.getContext(), AddChildActivity.class);
        view.getContext().startActivity(intent);
    }

    @Override
    public void enableEditMode(boolean enable) {
        editMode = enable;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean editModeEnabled() {
        return editMode;
    }

    @Override
    public boolean searchModeNotEnabled() {
        return TextUtils.isEmpty(searchText);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case 8:
                // For the search text "an", the selection becomes "child_name LIKE ?  AND
                // user_id=?" with the arguments {"%an%", userId}. Without a search it is just
                // "user_id=?" with the user id. The argument order has to match the order of the
                // placeholders.
                StringBuilder where = new StringBuilder();
                if (searchText != null && !searchText.isEmpty()) {
                    where.append("child_name LIKE ? ");
                    where.append(" AND ");
                }
                where.append("user_id=?");
                String[] whereArgs;
                if (searchText != null && !searchText.isEmpty()) {
                    whereArgs = new String[]{"%" + searchText + "%",PreferencesManager.getUserId(view.getContext())};
                } else {
                    whereArgs = new String[]{PreferencesManager.getUserId(view.getContext())};
                }
                cursorLoader = new CursorLoader(view.getContext(), Contract.ChildTable.contentUri,
                        ChildDBSession.ChildQuery.PROJECTION, where.toString(), whereArgs, "child_name COLLATE NOCASE");
                break;
        }
        // An id other than 8 returns null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);

        view.hideProgressView();

        // A null cursor and an empty cursor both lead to the no-data state; any rows show the
        // list.
        if (cursor != null) {
            if (cursor.getCount() == 0)
                view.showNoData();
            else
                view.showList();
        } else {
            view.showNoData();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor when the loader resets, so it stops reading data the loader
        // is releasing.
        this.adapter.swapCursor(null);
    }

    // IListItemPresenter

    @Override
    public int itemLayoutResource() {
        return R.layout.item_profile_child_list;
    }

    @Override
    public BaseViewHolder itemViewHolder(View itemView) {
        return new ChildListPresenter.ViewHolder(itemView);
    }

    @Override
    public boolean allProfileDataMode() {
        // Always true, so ChildViewActivity is always opened with the main menu mode extra set.
        return true;
    }

    @Override
    public void deleteItem(final int itemID) {
        // The child is read from the local database before the dialog opens, because its name
        // fills the confirmation text and its id is used in the request.
        final ChildEntity childObject = ChildDBSession.getChildById(view.getContext(),String.valueOf(itemID));
        DialogUtil.showYesNoAlert(view.getContext(),
                "",
                view.getContext().getResources().getString(R.string.delete_object_dialog, childObject.getName()),
                (dialogInterface, i) -> {
                    view.showProgressWithText(view.getContext().getString(R.string.loading_wait));
                    // The context is captured once so that the io-scheduler step below does not go
                    // through view.
                    final Context context = view.getContext();
                    // sending request to delete child
                    deleteSubscription = new RestClient().getApiService().deleteChild(PreferencesManager.getUserToken(context), String.valueOf(childObject.getId())).doOnNext(obj -> {
                        ChildDBSession.deleteChild(context,childObject.getId());
                        BusProvider.getMainLoopInstance().post(new ChildDeleteEvent(Integer.valueOf(childObject.getId())));
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ChildObject>() {
                        @Override
                        public void onCompleted() {
                            view.hideProgressView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideProgressView();
                            // The message starts as the can't-delete text followed by the child's
                            // name. When a throwable is present, its message is shown instead.
                            String errorMsg = view.getContext().getString(R.string.child_cant_delete) + childObject.getName();
                            if (e != null) {
                                e.printStackTrace();
                                errorMsg = e.getMessage();
                            }
                            view.showError(errorMsg);
                        }

                        @Override
                        public void onNext(ChildObject childRequestObject) {

                        }
                    });

                }, null).show();
    }

    @Override
    public void itemViewHolderInit(View view) {
        // Reads the holder stored under the view_holder_id tag and sets the default profile
        // placeholder once for each created row.
        final ChildListPresenter.ViewHolder venueViewHolder = (ChildListPresenter.ViewHolder) view.getTag(R.id.view_holder_id);
        venueViewHolder.imageViewPhoto.getHierarchy().setPlaceholderImage(R.drawable.profile_def_image);
    }

    @Override
    public void itemViewHolderBind(View view, Context context, Cursor cursor) {
        final ChildListPresenter.ViewHolder venueViewHolder = (ChildListPresenter.ViewHolder) view.getTag(R.id.view_holder_id);
        // The column indices follow ChildDBSession.ChildQuery.PROJECTION: 1 id, 2 name, 3 code, 4
        // image URL, 5 venue code, 6 venue time, 10 latitude and 11 longitude.
        int childId = cursor.getInt(1);
        String childName = cursor.getString(2);
        String childCode = cursor.getString(3);

        // Setting child name to the list header.
        venueViewHolder.textViewName.setText(childName);

        final String imageUrl = cursor.getString(4);
        if (!TextUtils.isEmpty(imageUrl)) {
            final int width = view.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            final int height = view.getResources().getDimensionPixelSize(R.dimen.list_image_height);
            // The image is requested at the list image width and height, both read from dimension
            // resources.
            ImagesUtil.setImageWithSize(Uri.parse(imageUrl), venueViewHolder.imageViewPhoto, width, height);
        } else {
            venueViewHolder.imageViewPhoto.setImageURI("");
        }
        // Setting child code text in the second text view.
        venueViewHolder.textChildCode.setText(childCode);

        String locationTitle = view.getContext().getString(R.string.location_undefined);
        // Getting latitude and longitude of the user position.
        String stringLat = cursor.getString(10);
        String stringLong = cursor.getString(11);
        // -200 lies outside any valid latitude or longitude, so it marks a missing value. For
        // example, latitude "24.4" with a null longitude gives lon = -200, so isGpsAvailable is
        // false. A non-numeric string makes parseFloat throw NumberFormatException.
        float lat = stringLat != null ? Float.parseFloat(stringLat) : -200;
        float lon = stringLong != null ? Float.parseFloat(stringLong) : -200;
        boolean isGpsAvailable = lat != -200 && lon != -200;
        // Getting entered Venue code and time if it was set.
        long inVenueTime = cursor.getLong(6);
        String inVenue = cursor.getString(5);
        // Checking if this venue code is so old to skip it.
        boolean inVenueArea = LocationUtil.isUserInVenue(inVenue, inVenueTime);
        // The outcome is the venue's name when the venue code is still current and the venue
        // exists. Otherwise it is the GPS-only text when both coordinates are known, and the
        // undefined-location text when they are not.
        if (inVenueArea) {
            // Trying to get venue by entered code.
            Venue venue = VenueDBSession.getVenueById(context,inVenue);
            if (venue != null) {
                // If we find venue with this code in the database we will use its name in the list.
                locationTitle = venue.getName();
            } else {
                // If we can't find venue with this code we will use default text only if GPS is not available
                locationTitle = isGpsAvailable ?
                        view.getContext().getString(R.string.location_gps_only) : locationTitle;
            }
        } else {
            // Checking that GPS is available because we can only show only this information at all.
            locationTitle = isGpsAvailable ?
                    view.getContext().getString(R.string.location_gps_only) : locationTitle;
        }
        venueViewHolder.textViewVenue.setText(locationTitle);

        // Setting up button for removing this row from the list.
        venueViewHolder.deleteButton.setTag(childId);
        // Displaying button only in edit mode.
        venueViewHolder.deleteButton.setVisibility(editMode ? View.VISIBLE :View.GONE);
    }

    /**
     * The row holder created through itemViewHolder. It is an inner class so that its click
     * listener can call this presenter's deleteItem.
     */
    protected class ViewHolder extends BaseViewHolder {

        @BindView(R.id.item_list_location_layout)
        public LinearLayout locationLayout;

        @BindView(R.id.item_list_title_text)
        public TextView textViewName;

        @BindView(R.id.item_list_description_text)
        public TextView textChildCode;

        @BindView(R.id.item_list_location_text)
        public TextView textViewVenue;

        @BindView(R.id.item_list_location_icon)
        public ImageView imageLocationStatus;

        @BindView(R.id.item_list_photo)
        public SimpleDraweeView imageViewPhoto;

        @BindView(R.id.item_list_delete_button)
        public AppCompatButton deleteButton;

        /**
         * The lambda's view is the clicked delete button, not the row. Its tag holds the child id
         * set in itemViewHolderBind.
         */
        View.OnClickListener deleteOnClickListener = view -> {
            Integer itemId = (Integer) view.getTag();
            deleteItem(itemId);
        };

        public ViewHolder(View itemView) {
            super(itemView);
            // Relies on deleteButton being filled once super(itemView) returns. The listener is
            // attached once per holder, while the button's tag changes on every bind.
            deleteButton.setOnClickListener(deleteOnClickListener);
        }
    }
}
