/*
 * Presents the signed-in user's cars as a cursor-backed list. It queries the car content provider
 * with either a full-list loader or a name-search loader, opens the view and add screens, and
 * deletes a car after a confirmation dialog. setView must run first, since every other method uses
 * the view, the data manager or the adapter it sets up. Through the IListItemPresenter methods it
 * also supplies the row layout, creates row holders and binds cursor rows. Both loaders share the
 * same callbacks, and activeLoaderId records which one was started last so results from the other
 * are dropped.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.car.CarDataManager;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseProfileListsAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListItemPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarAddEditActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarViewActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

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
import android.util.Log;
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

public class CarListPresenter implements IListPresenter, LoaderManager.LoaderCallbacks<Cursor>, IListItemPresenter {

    private static final String TAG = "FriendListPresenter";

    /**
     * Loader ids for the full list and the search; onLoadFinished compares a finished loader's id
     * against activeLoaderId.
     */
    private static final int CAR_LOADER_ID = 17;
    private static final int CAR_SEARCH_LOADER_ID = 18;

    CarDataManager carDataManager;
    IListView carListView;

    CursorAdapter adapter;

    /**
     * editMode controls whether rows show their delete button. searchText fills the search LIKE
     * pattern, and while it is null or empty, searchModeNotEnabled reports true.
     */
    protected boolean editMode;
    protected String searchText;
    /**
     * Starts on the full-list loader, so its first results are accepted before any search.
     */
    private int activeLoaderId = CAR_LOADER_ID;

    /**
     * Creates the data manager, starts a profile sync for the view's context, and installs a fresh
     * adapter that receives this presenter for its rows.
     */
    @Override
    public void setView(IListView view) {
        carListView = view;
        carDataManager = new CarDataManager();
        MainSyncService.startSyncProfile(view.getContext());

        adapter = new BaseProfileListsAdapter(view.getContext(), this);
        view.setAdapter(adapter);
    }

    /**
     * Destroys the full-list loader if a loader manager is still available, then drops the view;
     * after this the delete subscriber returns early because carListView is null.
     */
    @Override
    public void unbindView() {
        if (carListView.getLoaderManagerObject() != null) {
            carListView.getLoaderManagerObject().destroyLoader(CAR_LOADER_ID);
        }
        carListView = null;
        carDataManager = null;
    }

    /**
     * Setting activeLoaderId back lets full-list results be accepted again after a search.
     * initLoader reuses an existing loader with this id, and the progress view is hidden in
     * onLoadFinished.
     */
    @Override
    public void loadData(Context context) {
        carListView.showProgressWithText(context.getString(R.string.loading_wait));
        activeLoaderId = CAR_LOADER_ID;
        carListView.getLoaderManagerObject().initLoader(CAR_LOADER_ID, null, this);
    }

    /**
     * restartLoader replaces any earlier search loader, so each new text is queried afresh;
     * switching activeLoaderId makes any pending full-list result be ignored.
     */
    @Override
    public void searchStart(String searchText) {
        this.searchText = searchText;
        Log.d(TAG, "onTextChanged -----> " + searchText);
        activeLoaderId = CAR_SEARCH_LOADER_ID;
        carListView.getLoaderManagerObject().restartLoader(CAR_SEARCH_LOADER_ID, null, this);
    }

    @Override
    public void onItemListClicked(int position) {
        // The cursor is moved to the clicked row first, and column 1 of the projection is read as
        // the car id.
        adapter.getCursor().moveToPosition(position);
        Intent viewChildIntent = new Intent(carListView.getContext(), CarViewActivity.class);
        viewChildIntent.putExtra("CAR_ID", adapter.getCursor().getInt(1));
        viewChildIntent.putExtra("Main menu mode", allProfileDataMode());
        carListView.getContext().startActivity(viewChildIntent);
    }

    @Override
    public void addItem() {
        Intent intent = new Intent(carListView.getContext(), CarAddEditActivity.class);
        carListView.getContext().startActivity(intent);
    }

    /**
     * notifyDataSetChanged rebinds the rows, so each delete button's visibility follows the new
     * editMode.
     */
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

    /**
     * Both queries are limited to the stored user id and ordered by car_id, and the search adds a
     * name LIKE match; for example, searchText "ab" gives the pattern "%ab%". Any other id returns
     * null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader = null;
        if (id == CAR_LOADER_ID) {
            String selection = "user_id =?";
            String[] selectionArgs = {PreferencesManager.getUserId(carListView.getContext())};
            loader = new CursorLoader(carListView.getContext(), Contract.CarTable.contentUri
                    , CarDBSession.CarQuery.PROJECTION, selection, selectionArgs,
                    "car_id");

        } else if (id == CAR_SEARCH_LOADER_ID) {

            String selection = "user_id='" + PreferencesManager.getUserId(carListView.getContext())
                    + "' AND name Like ?";
            String[] selectionArgs = {"%" + searchText + "%"};

            loader = new CursorLoader(carListView.getContext(), Contract.CarTable.contentUri
                    , CarDBSession.CarQuery.PROJECTION, selection, selectionArgs,
                    "car_id");
        }

        return loader;
    }

    /**
     * Results from the loader that is not active are dropped before the swap, so a late full-list
     * result cannot replace search results. Zero rows or a null cursor both show the no-data
     * state.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != activeLoaderId) {
            return;
        }
        adapter.swapCursor(data);

        carListView.hideProgressView();
        if (data != null) {
            if (data.getCount() == 0) {
                carListView.showNoData();
            } else {
                carListView.showList();
            }

        } else {
            carListView.showNoData();
        }
    }

    /**
     * Drops the adapter's cursor reference when the loader's data becomes unavailable.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public int itemLayoutResource() {
        return R.layout.item_profile_cars_list;
    }

    @Override
    public BaseViewHolder itemViewHolder(View view) {
        return new CarViewHolder(view);
    }

    /**
     * Always true; passed with the view intent under "Main menu mode".
     */
    @Override
    public boolean allProfileDataMode() {
        return true;
    }

    /**
     * The car is looked up only to put its name in the dialog text. The delete runs on the IO
     * scheduler and reports on the main thread, and the "no" choice has a null listener. Nothing
     * here touches the adapter.
     */
    @Override
    public void deleteItem(int itemID) {
        final CarObject carObject = CarDBSession.getCarById(carListView.getContext(), String.valueOf(itemID));
        DialogUtil.showYesNoAlert(carListView.getContext()
                , carListView.getContext().getString(R.string.delete_car)
                , String.format(carListView.getContext().getString(R.string.delete_object_dialog), carObject.getName())
                , (dialogInterface, which) -> {
                    carListView.showProgressWithText(carListView.getContext().getString(R.string.loading_wait));
                    carDataManager.delete(carListView.getContext(), String.valueOf(itemID))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CarObject>() {
                        @Override
                        public void onCompleted() {
                            // The view may have been unbound while the delete ran.
                            if (carListView == null) return;
                            carListView.hideProgressView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (carListView == null) return;
                            carListView.hideProgressView();
                            // The default message is the car_cant_delete text followed by the car
                            // name; whenever e is non-null, its message replaces it.
                            String errorMsg = carListView.getContext().getString(R.string.car_cant_delete) + carObject.getName();
                            if (e != null) {
                                e.printStackTrace();
                                errorMsg = e.getMessage();
                            }
                            carListView.showError(errorMsg);
                        }

                        // The emitted car is ignored; only completion or an error changes the UI.
                        @Override
                        public void onNext(CarObject result) {

                        }
                    });
                }, null).show();
    }

    /**
     * The holder is stored as the row's tag under view_holder_id. The placeholder is set when the
     * row view is set up, not on every bind.
     */
    @Override
    public void itemViewHolderInit(View view) {
        CarViewHolder venueViewHolder = (CarViewHolder) view.getTag(R.id.view_holder_id);
        venueViewHolder.imageViewPhoto.getHierarchy().setPlaceholderImage(R.drawable.def_car_image);
    }

    /**
     * Reads cursor columns by position: 1 car id, 2 name, 3 number, 5 image URL, 6 venue id, 7 and
     * 8 latitude and longitude strings, and 9 and 10 further indoor values.
     */
    @Override
    public void itemViewHolderBind(View view, Context context, Cursor cursor) {
        CarViewHolder venueViewHolder = (CarViewHolder) view.getTag(R.id.view_holder_id);

        venueViewHolder.textViewName.setText(cursor.getString(2));

        int carId = cursor.getInt(1);

        String imageUrl = cursor.getString(5);
        // An empty URL sets an empty URI, so a reused row does not keep the previous car's photo.
        if (!TextUtils.isEmpty(imageUrl)) {
            int width = view.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int height = view.getResources().getDimensionPixelSize(R.dimen.list_image_height);

            ImagesUtil.setImageWithSize(Uri.parse(imageUrl), venueViewHolder.imageViewPhoto, width, height);
        } else {
            venueViewHolder.imageViewPhoto.setImageURI("");
        }


        if (cursor.getString(3) != null)
            venueViewHolder.textViewCarNumber.setText(cursor.getString(3));
        else
            venueViewHolder.textViewCarNumber.setText("");

        // Indoor coordinates count only when the venue id and columns 9 and 10 are all zero or
        // more.
        int inVenue = cursor.getInt(6);
        boolean isCarHaveIndoorsCoordinates = inVenue > -1
                && cursor.getInt(9) > -1 && cursor.getInt(10) > -1;

        String locationTitle;
        // Tagged with the car id that deleteOnClickListener reads back.
        venueViewHolder.deleteButton.setTag(carId);
        venueViewHolder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);


        // Default title, kept unless the checks below find a venue or GPS position.
        locationTitle = view.getContext().getString(R.string.location_undefined);

        // -200 marks a missing coordinate
        String stringLat = cursor.getString(7);
        String stringLong = cursor.getString(8);
        // For example, latitude "25.2" with a null longitude gives lon -200, so isGpsAvailable is
        // false.
        float lat;
        if (stringLat != null)
            lat = Float.parseFloat(stringLat);
        else {
            lat = -200;
        }

        float lon;
        if (stringLong != null)
            lon = Float.parseFloat(stringLong);
        else {
            lon = -200;
        }

        boolean isGpsAvailable = lat != -200 && lon != -200;

        // Precedence is venue name, then the GPS-only text, then undefined; for example, indoor
        // coordinates with no matching venue row but a GPS position show GPS-only.
        if (isCarHaveIndoorsCoordinates) {
            Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(inVenue));

            if (venue != null) {
                locationTitle = venue.getName();
            } else if (isGpsAvailable) {
                locationTitle = view.getContext().getString(R.string.location_gps_only);
            }
        } else {
            if (isGpsAvailable) {
                locationTitle = view.getContext().getString(R.string.location_gps_only);
            }
        }

        venueViewHolder.textViewVenue.setText(locationTitle);
    }

    /**
     * deleteButton is used right after super(view), so the fields must already be bound when the
     * base constructor returns.
     */
    protected class CarViewHolder extends BaseViewHolder {

        @BindView(R.id.item_list_title_text)
        public TextView textViewName;

        @BindView(R.id.item_list_description_text)
        public TextView textViewCarNumber;

        @BindView(R.id.item_list_location_text)
        public TextView textViewVenue;

        @BindView(R.id.item_list_location_icon)
        public ImageView imageLocationStatus;

        @BindView(R.id.item_list_photo)
        public SimpleDraweeView imageViewPhoto;

        @BindView(R.id.item_list_delete_button)
        public AppCompatButton deleteButton;

        @BindView(R.id.item_list_location_layout)
        public LinearLayout locationLayout;

        public CarViewHolder(View view) {
            super(view);
            deleteButton.setOnClickListener(deleteOnClickListener);
        }

        /**
         * As a field initializer this runs after super(view) and before the constructor body, so
         * the listener exists when it is attached. The tag is the Integer set in
         * itemViewHolderBind.
         */
        View.OnClickListener deleteOnClickListener = (View v) -> {
            Integer itemId = (Integer) v.getTag();
            CarListPresenter.this.deleteItem(itemId);
        };
    }
}
