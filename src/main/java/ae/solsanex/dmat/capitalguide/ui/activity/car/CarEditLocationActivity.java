/*
 * Shows a map screen where the user saves a car's location and toggles a "leave here" switch, with
 * the logic held in a presenter created in onCreate. The activity passes itself to the presenter
 * as the view and asks it to load the car when the intent carries an id. It forwards resume,
 * pause, save clicks and switch changes to the presenter. The presenter calls back through the
 * view methods to fill the texts, title, switch state, progress views and info dialogs. The map
 * arrives asynchronously, so googleMap stays null until onMapReady, and camera moves requested
 * before then are skipped.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.CarLocationPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.ICarLocationPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarLocationView;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CarEditLocationActivity extends BaseActivity implements OnMapReadyCallback, ICarLocationView {
    /**
     * Intent extra holding the car id; it is read with getInt, so callers must store an int, which
     * is then passed to the presenter as a String.
     */
    public static final String CAR_ID_EXTRA_KEY = "CAR_ID";
    /**
     * Camera settings used for every zoom: zoom level 17, bearing 90 degrees so the view faces
     * east, and a 40 degree tilt.
     */
    private static final int BASE_ZOOM = 17;
    private static final int BASE_MAP_CAMERA_ORIENTATION = 90;
    private static final int BASE_MAP_CAMERA_TILT = 40;

    /**
     * Null until onMapReady and again after onDestroy; every use checks for null.
     */
    private GoogleMap googleMap;

    ICarLocationPresenter presenter;
    /**
     * Separate from the base class progress view; cancelling it tells the presenter to drop its
     * location task.
     */
    ProgressDialog progressDialogDetectingLocation;

    @BindView(R.id.edit_car_location_status_text)
    protected TextView carSavedLocationText;
    @BindView(R.id.edit_car_current_location_text)
    protected TextView currentLocationText;
    @BindView(R.id.edit_car_leave_here_switch)
    protected SwitchCompat leaveHereSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_edit_car_location);
        ButterKnife.bind(this, rootView);
        // The fragment must exist in the inflated layout; getMapAsync delivers the map later
        // through onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.edit_car_location_map_fragment);
        mapFragment.getMapAsync(this);

        presenter = new CarLocationPresenter();
        // The view is set before loadData so the presenter has somewhere to send its results.
        presenter.setView(this);

        // Without the extra no car is loaded and only the map is shown; with getInt returning 42,
        // loadData receives "42".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(CAR_ID_EXTRA_KEY)) {
            presenter.loadData(String.valueOf(getIntent().getExtras().getInt(CAR_ID_EXTRA_KEY)));
        }

        progressDialogDetectingLocation = new ProgressDialog(this);
        progressDialogDetectingLocation.setMessage(getString(R.string.msg_detecting_location));
        // A ProgressDialog is cancelable by default, so the back key ends the detection through
        // this listener.
        progressDialogDetectingLocation.setOnCancelListener(dialogInterface -> presenter.dismissTaskForDetectLocation());
    }

    @Override
    protected void onResume() {
        presenter.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map may never have arrived before destruction, hence the null check before clearing
        // it.
        if (googleMap != null) {
            googleMap.clear();
        }
        googleMap = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The location layer needs location permission at this point; the Maps call throws
        // SecurityException without it, so without it the layer stays off.
        if (PermissionManager.checkIsLocationPermissionGranted(this)) {
            this.googleMap.setMyLocationEnabled(true);
        }
        // The stored coordinates are floats from preferences and are widened to double when passed
        // on.
        float lat = PreferencesManager.getLastLatitude(this);
        float lng = PreferencesManager.getLastLongitude(this);
        // -200 marks a coordinate that was never stored
        if (lat != -200.0F && lng != -200.0F) {
            zoomToCurrentLocation(lat, lng);
        }
    }

    @Override
    public void zoomToCurrentLocation(double latitude, double longitude) {
        // Calls made before the map is ready are dropped, not queued; onMapReady makes up for this
        // by zooming to the stored position once the map exists.
        if (googleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(BASE_ZOOM)
                    .bearing(BASE_MAP_CAMERA_ORIENTATION)
                    .tilt(BASE_MAP_CAMERA_TILT)
                    .build();
            // The camera is animated to the target rather than moved in one jump.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @OnClick(R.id.edit_car_save_location)
    protected void saveLocation() {
        // The presenter is called only with a network connection; otherwise a dialog explains why
        // nothing is saved.
        if (ConnectionUtil.isNetworkConnected(this)) {
            presenter.saveLocation();
        } else {
            showDialogNoInternetConnection();
        }
    }

    @OnCheckedChanged(R.id.edit_car_leave_here_switch)
    protected void leaveHereSwitched(boolean switched) {
        // Runs for user taps and for setChecked calls that change the state, including the one in
        // updateCarSavedStatus.
        presenter.setLeaveHearAndSave(switched);
    }

    @Override
    public void bindCurrentLocation(String locationText) {
        currentLocationText.setText(locationText);
    }

    @Override
    public void bindCarSavedLocation(String locationText) {
        carSavedLocationText.setText(locationText);
    }

    @Override
    public void updateCarName(String name) {
        setScreenTitle(name);
    }

    @Override
    public void updateCarSavedStatus(boolean saved, boolean leaveHere) {
        // The switch can be used only once the car's location is saved; setting its position here
        // also runs leaveHereSwitched if the state changes.
        leaveHereSwitch.setEnabled(saved);
        leaveHereSwitch.setChecked(leaveHere);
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
    public void showInfo(String errorMessage) {
        // Shown in a dialog with the fixed title "Info" and the message as given.
        DialogUtil.getAlert(this, "Info", errorMessage).show();
    }

    @Override
    public Context getContext() {
        // Gives the presenter the activity itself as its Android context.
        return this;
    }

    @Override
    public void showProgressDetectingLocation() {
        progressDialogDetectingLocation.show();
    }

    @Override
    public void hideProgressDetectingLocation() {
        // Hides only the location dialog; the general progress view is handled by
        // hideProgressView.
        progressDialogDetectingLocation.dismiss();
    }

}
