/*
 * Shows one car's profile (name, number, description, photo, indoor and outdoor location) and
 * hands user actions and lifecycle events to an ICarDetailsPresenter, which calls back into the
 * ICarDetailView methods here to fill views and to show progress or errors. Two intent extras set
 * its state in onCreate. The main-menu flag chooses between the floating action menu and the venue
 * menu layout. The car id is read as an int and kept as a string for presenter.loadData on each
 * onResume. The presenter is created and given this view before any lifecycle call reaches it, and
 * onDestroy releases it together with the input layouts.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.CarDetailPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.ICarDetailsPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarDetailView;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenu;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.ProgressDialog;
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

public class CarViewActivity extends VenueWithMenuActivity implements ICarDetailView {

    /**
     * Read with getInt, so the caller must put an int under this key; 42 becomes carId "42".
     */
    public static final String EXTRA_CAR_ID_KEY = "CAR_ID";
    /**
     * Read with getBoolean; when the key is missing, mainMenuMode keeps its default of false.
     */
    public static final String MAIN_MENU_MODE_EXTRA_KEY = "Main menu mode";

    @BindView(R.id.car_profile_photo_layout)
    ProfilePhotoView photoView;
    @BindView(R.id.car_profile_number_input_layout)
    InputLayout numberInputLayout;
    @BindView(R.id.car_profile_description_input_layout)
    InputLayout descriptionInputLayout;
    @BindView(R.id.car_profile_go_to_button)
    FloatingActionButton carGoToButton;
    @BindView(R.id.car_profile_floating_action_menu)
    FloatingActionMenu carFloatingActionMenu;
    @BindView(R.id.car_profile_venue_menu_layout)
    LinearLayout venueMenuLayout;
    @BindView(R.id.car_profile_location_outdoor)
    protected InputLayout locationOutLayout;
    @BindView(R.id.car_profile_location_indoor)
    protected InputLayout locationIndoorLayout;
    /**
     * Stays null when the intent lacks EXTRA_CAR_ID_KEY, and null is then what onResume passes to
     * presenter.loadData.
     */
    String carId;
    /**
     * True shows the floating action menu, hides the venue menu layout and also hides the
     * navigation menu through hideNavigationMenu.
     */
    boolean mainMenuMode;
    /**
     * Created once in onCreate and shown or dismissed only through showProgressDetectingLocation
     * and hideProgressDetectingLocation.
     */
    ProgressDialog progressDialogDetectingLocation;
    ICarDetailsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View contentView = inflateLayoutResource(R.layout.activity_car_profile);
        ButterKnife.bind(this, contentView);
        // The mode must be known before the presenter is built, because CarDetailPresenter takes
        // it as a constructor argument.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(MAIN_MENU_MODE_EXTRA_KEY)) {
            this.mainMenuMode = getIntent().getExtras().getBoolean(MAIN_MENU_MODE_EXTRA_KEY);
        }
        presenter = new CarDetailPresenter(mainMenuMode);
        presenter.setView(this);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_CAR_ID_KEY)) {
            this.carId = String.valueOf(getIntent().getExtras().getInt(EXTRA_CAR_ID_KEY));
        }
        progressDialogDetectingLocation = new ProgressDialog(this);
        progressDialogDetectingLocation.setMessage(getString(R.string.msg_detecting_location));

        // When the user cancels the dialog, for example with the back key, the presenter is told
        // to dismiss its location detection task.
        progressDialogDetectingLocation.setOnCancelListener(dialogInterface -> presenter.dismissTaskForDetectLocation());
        setScreenTitle(getString(R.string.title_profile_details));
        carFloatingActionMenu.setVisibility(mainMenuMode ? View.VISIBLE : View.GONE);
        venueMenuLayout.setVisibility(mainMenuMode ? View.GONE : View.VISIBLE);

        // The string tag picks which menu button gets the listener: the first edits the location,
        // the second edits the info, and both close the menu afterwards.
        carFloatingActionMenu.setOnClickListener(view -> {
            presenter.editLocation();
            carFloatingActionMenu.closeMenu();
        }, "first_button");
        carFloatingActionMenu.setOnClickListener(view -> {
            presenter.editInfo();
            carFloatingActionMenu.closeMenu();
        }, "second_button");
        setSelectedBackground(R.id.venue_menu_button);
    }

    @Override
    protected void onResume() {
        // Data is reloaded on every resume, including after returning from an activity started
        // with startIntentForResult; loadData runs before presenter.resume.
        presenter.loadData(carId);
        presenter.resume();
        super.onResume();
    }

    @Override
    protected boolean hideNavigationMenu() {
        return mainMenuMode;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is released first, then each InputLayout, and only then the base class.
        presenter.destroy();
        locationIndoorLayout.destroy();
        locationOutLayout.destroy();
        numberInputLayout.destroy();
        descriptionInputLayout.destroy();
        super.onDestroy();
    }

    @OnClick(R.id.car_profile_go_to_button)
    void goToClicked() {
        presenter.goTo();
    }

    @Override
    public void bindView(CarObject car) {
        // A null car leaves every view unchanged.
        if (car != null) {
            photoView.setTitle(car.getName());
            numberInputLayout.setText(car.getNumber());
            // TextUtils.isEmpty treats null and "" alike, so either hides the description field.
            if (TextUtils.isEmpty(car.getDescription())) {
                descriptionInputLayout.setVisibility(View.GONE);
            } else {
                descriptionInputLayout.setText(car.getDescription());
            }
            // The landscape photo wins; photo_url is used only when it is empty, and with both
            // empty the photo view is left as it was.
            if (!TextUtils.isEmpty(car.getPhoto_landscape_url())) {
                photoView.displayImageWithUrl(car.getPhoto_landscape_url());
            } else if (!TextUtils.isEmpty(car.getPhoto_url())) {
                photoView.displayImageWithUrl(car.getPhoto_url());
            }
            // After the car fields are set, the presenter is asked to refresh the location part
            // separately.
            presenter.updateLocationView();
        }
    }

    @Override
    public void bindIndoorLocation(String locationName) {
        // A null or empty name hides the indoor row; any other name is written and the row shown.
        boolean isIndoor = !TextUtils.isEmpty(locationName);
        if (isIndoor) {
            locationIndoorLayout.setText(locationName);
        }
        locationIndoorLayout.setVisibility(isIndoor ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindOutdoorLocationAddress(String address) {
        // Unlike bindOutdoorLocation, this always overwrites the outdoor text when the address is
        // non-empty.
        boolean isOutdoor = !TextUtils.isEmpty(address);
        if (isOutdoor) {
            locationOutLayout.setText(address);
        }
        locationOutLayout.setVisibility(isOutdoor ? View.VISIBLE : View.GONE);

    }

    @Override
    public void bindOutdoorLocation(String address) {
        boolean isOutdoor = !TextUtils.isEmpty(address);
        // Text is written only into an empty field, so an address set earlier is kept: with "Main
        // St" shown, a call with "x" leaves "Main St" visible. Visibility still follows the
        // argument.
        if (isOutdoor && TextUtils.isEmpty(locationOutLayout.getText())) {
            locationOutLayout.setText(address);
        }
        locationOutLayout.setVisibility(isOutdoor ? View.VISIBLE : View.GONE);

    }

    @Override
    public void enableGoToButton(boolean isEnable) {
        // The button is hidden rather than disabled, so a false value removes it from the layout.
        carGoToButton.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressView() {
        super.showProgress(getString(R.string.loading_wait));
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String message) {
        DialogUtil.getAlert(this, "Error", message).show();
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onNewGpsLocation() {
        // Each new GPS fix makes the presenter refresh the location rows.
        presenter.updateLocationView();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgressDetectingLocation() {
        progressDialogDetectingLocation.show();
    }

    @Override
    public void hideProgressDetectingLocation() {
        progressDialogDetectingLocation.dismiss();
    }

    @Override
    public void updateSyncProgress(Integer progress) {
        updateLoadingProgress(progress);
    }

    @Override
    public void showSyncProgress() {
        showLoadingProgressDialog();
    }

    @Override
    public void hideSyncProgress() {
        hideLoadingProgressDialog();
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with its request code and data; resultCode is not passed on.
        presenter.handleResultWithRequestCode(requestCode, data);
    }


}
