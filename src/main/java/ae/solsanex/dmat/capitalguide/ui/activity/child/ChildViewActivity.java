/*
 * Shows one child's profile: photo, name, code, and the child's location, either inside a known
 * venue or at a GPS point that is turned into an address in the background. onCreate reads the
 * mode and id extras, builds a ChildViewPresenter with the mode and registers itself as the view.
 * onResume asks the presenter to load the id, and the view callbacks bindView and
 * updateLocationData cast what they receive to ChildEntity. Main-menu mode shows the edit button
 * and hides the venue menu and navigation menu; the other mode does the reverse.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfilePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfileView;
import ae.solsanex.dmat.capitalguide.ui.activity.child.presenter.ChildViewPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChildViewActivity extends VenueWithMenuActivity implements IProfileView {

    /**
     * Optional boolean extra; when it is absent mainMenuMode keeps its default of false.
     */
    public static final String MAIN_MENU_MODE_EXTRA_KEY = "Main menu mode";
    /**
     * Optional string extra; when it is absent childId stays null and onResume requests nothing.
     */
    public static final String CHILD_ID_EXTRA_KEY = "Child Id";
    @BindView(R.id.child_view_location_indoor_layout)
    InputLayout locationIndoorLayout;
    @BindView(R.id.child_view_location_outdoor_layout)
    InputLayout locationOutdoorLayout;
    @BindView(R.id.child_view_code_input_layout)
    InputLayout codeInputLayout;
    @BindView(R.id.child_view_photo_layout)
    ProfilePhotoView photoView;
    @BindView(R.id.child_view_location_button)
    FloatingActionButton goToButton;
    @BindView(R.id.child_view_edit_button)
    FloatingActionButton editButton;
    @BindView(R.id.child_profile_venue_menu_layout)
    LinearLayout venueMenuLayout;
    IProfilePresenter presenter;
    /**
     * At most one address lookup is live at a time: updateInVenueStatus replaces it and onDestroy
     * cancels it.
     */
    private Subscription subscribeGetGpsAddress;
    private boolean mainMenuMode;
    private String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_child_view);
        ButterKnife.bind(this, rootView);
        setScreenTitle(getString(R.string.title_profile_details));
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(MAIN_MENU_MODE_EXTRA_KEY)) {
            mainMenuMode = getIntent().getExtras().getBoolean(MAIN_MENU_MODE_EXTRA_KEY);
        }
        // Built after mainMenuMode is read, so the presenter receives the extra's value rather
        // than the default.
        presenter = new ChildViewPresenter(mainMenuMode);
        presenter.setView(this);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(CHILD_ID_EXTRA_KEY)) {
            childId = getIntent().getExtras().getString(CHILD_ID_EXTRA_KEY);
        }

        // The two visibilities are complementary: main-menu mode shows edit and hides the venue
        // menu, otherwise the reverse.
        editButton.setVisibility(mainMenuMode ? View.VISIBLE : View.GONE);
        venueMenuLayout.setVisibility(!mainMenuMode ? View.VISIBLE : View.GONE);
        setSelectedBackground(R.id.venue_menu_button);
    }

    @Override
    protected void onResume() {
        // Reloads each time the activity returns to the foreground, so the profile is refreshed
        // after another screen closes; without an id nothing is loaded.
        if (childId != null) {
            presenter.loadData(childId);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        // Cancelling the pending lookup stops its main-thread callback from writing into the views
        // of a destroyed activity.
        if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
            subscribeGetGpsAddress.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than using the superclass's back handling.
        finish();
    }

    @Override
    protected boolean hideNavigationMenu() {
        // The navigation menu is hidden exactly when the screen runs in main-menu mode.
        return mainMenuMode;
    }

    @Override
    public void bindView(Object object) {
        // A null object leaves every view as it was.
        if (object != null) {
            ChildEntity childObject = (ChildEntity) object;
            photoView.setTitle(childObject.getName());
            // Prefers the landscape photo and falls back to the plain photo URL; if both are empty
            // the photo view is not changed.
            if (!TextUtils.isEmpty(childObject.getPhoto_url_landscape())) {
                photoView.displayImageWithUrl(childObject.getPhoto_url_landscape());
            } else if (!TextUtils.isEmpty(childObject.getPhoto_url())) {
                photoView.displayImageWithUrl(childObject.getPhoto_url());
            }
            codeInputLayout.setText(childObject.getCode());
            updateLocationData(object);
        }
    }

    @Override
    public void showProgressView() {
        showProgress(getString(R.string.loading_wait));
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void updateLocationData(Object object) {
        ChildEntity childObject = (ChildEntity) object;
        // The venue id and its time go to LocationUtil.isUserInVenue, and its result alone decides
        // whether the indoor row is shown.
        boolean inVenueArea = LocationUtil.isUserInVenue(childObject.getIn_mall(), childObject.getIn_mall_time());
        updateInVenueStatus(childObject.getIn_mall(), inVenueArea, childObject.getGps_latitude(), childObject.getGps_longitude());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the presenter keyed by request code; its launches go through
        // startIntentForResult.
        presenter.handleResultWithRequestCode(requestCode, data);
    }

    private void updateInVenueStatus(String venueId, boolean isCurrentlyInVenueArea, String gpsLatitude, String gpsLongitude) {
        // The outdoor position counts as known only when both coordinates are non-empty; one empty
        // value hides the outdoor row.
        boolean outdoorKnown = !TextUtils.isEmpty(gpsLatitude) && !TextUtils.isEmpty(gpsLongitude);
        locationIndoorLayout.setVisibility(isCurrentlyInVenueArea ? View.VISIBLE : View.GONE);
        locationOutdoorLayout.setVisibility(!outdoorKnown ? View.GONE : View.VISIBLE);
        if (isCurrentlyInVenueArea) {
            // Looks the venue name up in the local database; if no venue matches, the indoor row
            // stays visible with its previous text.
            Venue venue = VenueDBSession.getVenueById(this, venueId);
            if (venue != null) {
                locationIndoorLayout.setText(venue.getName());
            }
        }
        if (outdoorKnown) {
            // Both strings must parse as doubles; parseDouble throws NumberFormatException
            // otherwise, and this method does not catch it.
            LatLng latLng = new LatLng(Double.parseDouble(gpsLatitude), Double.parseDouble(gpsLongitude));
            // Raw coordinates are written only into an empty row, so on a reload an address
            // resolved earlier is not replaced by numbers. For example, 24.45 and 54.38 show as
            // "24.45, 54.38" until the lookup returns.
            if (TextUtils.isEmpty(locationOutdoorLayout.getText())) {
                locationOutdoorLayout.setText(String.format("%s, %s", latLng.latitude, latLng.longitude));
            }
            // Cancels the previous lookup so a slow result for an older position cannot overwrite
            // a newer one.
            if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed()) {
                subscribeGetGpsAddress.unsubscribe();
            }
            // Geocoding runs on the io scheduler and the result is applied on the main thread; a
            // null address keeps the coordinate text, and errors are only printed.
            subscribeGetGpsAddress = Observable.just(latLng)
                    .map(latLong -> LocationUtil.getAddressByGpsLocation(ChildViewActivity.this, latLong.latitude, latLong.longitude))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        if (address != null) {
                            locationOutdoorLayout.setText(address);
                        }
                    }, Throwable::printStackTrace);
        }
        // The go-to button appears when there is either a venue or an outdoor point to go to, and
        // is hidden when there is neither.
        goToButton.setVisibility(isCurrentlyInVenueArea || outdoorKnown ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.child_view_location_button)
    protected void onLocationButtonClicked() {
        presenter.goToProfileLocation();
    }

    @OnClick(R.id.child_view_edit_button)
    protected void onEditProfileClick() {
        presenter.openEditMode();
    }

}
