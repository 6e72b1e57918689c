/*
 * Screen for adding a car or editing an existing one, with name, number, description and a photo.
 * A CarAddEditPresenter loads the car in edit mode and pushes it back through bindData. It later
 * saves the edited object together with the square and landscape image files. Picking a photo runs
 * a chain: click, camera and storage permissions, Crop.pickImage, a 16:9 crop into
 * LAND_IMAGE_PATH, a 4:3 crop into SQUARE_IMAGE_PATH, then display of the landscape file. In edit
 * mode each text change rebuilds the menu, so the done action shows only while isDataChanged is
 * true. Back with changes offers save or discard.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.domain.auth.ValidateInteractor;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.CarAddEditPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.ICarAddEditPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarAddEditView;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.jakewharton.rxbinding.view.RxView;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CarAddEditActivity extends BaseActivity implements ICarAddEditView, EditableInputLayout.OnTextChangedCallback
{
    public static final String CAR_ID_KEY = "carID";
    public static final String IS_EDIT_MODE_KEY = "is_edit";

    /**
     * Released in onDestroy; the bound view fields below are unusable after that.
     */
    private Unbinder unbinder;

    @BindView(R.id.add_car_photo_layout) ProfilePhotoView photoView;
    @BindView(R.id.add_car_name_layout) EditableInputLayout carNameEditText;
    @BindView(R.id.add_car_number_layout) EditableInputLayout carNumberEditText;
    @BindView(R.id.add_car_description_layout) EditableInputLayout carDescriptionEditText;

    /**
     * Decimal text of the int extra. It stays null in add mode, which is what skips the initial
     * load.
     */
    String carId;
    private boolean editMode;

    ICarAddEditPresenter carAddEditPresenter;
    /**
     * Set when the final crop lands and cleared after a valid save request; it counts as a change
     * in isDataChanged.
     */
    boolean photoCaptured;
    private ValidateInteractor validateInteractor;
    /**
     * Kept across activity results because both the landscape crop and the 4:3 crop start from the
     * picked image.
     */
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_car_add);
        unbinder = ButterKnife.bind(this, rootView);
        setScreenTitle(R.string.title_activity_friend_profile);

        validateInteractor = new ValidateInteractor(this);

        carAddEditPresenter = new CarAddEditPresenter();
        carAddEditPresenter.setView(this);
        
        int titleText = R.string.add_car;

        if (getIntent().getExtras() != null) {
            // Edit mode depends only on the key being present, not on its value. A missing car id
            // makes getInt return 0, so carId becomes "0".
            if (getIntent().getExtras().containsKey(IS_EDIT_MODE_KEY)) {
                titleText = R.string.edit_car;
                carId = String.valueOf(getIntent().getExtras().getInt(CAR_ID_KEY));
                editMode = true;
            }
        }

        if (carId != null) {
            carAddEditPresenter.loadData(carId);
        }

        RxPermissions rxPermissions = new RxPermissions(CarAddEditActivity.this);
        // Each click requests both permissions. ensureEach emits one Permission per permission,
        // and buffer(2) gathers the pair from one click into a single list.
        RxView.clicks(findViewById(R.id.add_car_upload_photo_button))
                .compose(rxPermissions.ensureEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .buffer(2)
                .subscribe(permission -> {
                    hideSoftKeyboard();
                    boolean allPermission = true;
                    for (Permission item : permission) {
                        if (!item.granted) {
                            allPermission = false;
                            // If the system would still show a rationale, a short toast names the
                            // missing permission; otherwise DialogUtil's settings dialog for that
                            // permission opens. Each denied permission gets its own message, so
                            // two denials give two.
                            if (item.shouldShowRequestPermissionRationale) {
                                int msg = R.string.permission_storage_not_granted;
                                if (item.name.equals(Manifest.permission.CAMERA)) {
                                    msg = R.string.permission_camera_not_granted;
                                }
                                Toast.makeText(CarAddEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                if (item.name.equals(Manifest.permission.CAMERA)) {
                                    DialogUtil.showDialogCameraPermissionSettings(CarAddEditActivity.this);
                                } else {
                                    DialogUtil.showDialogStoragePermissionSettings(CarAddEditActivity.this);
                                }
                            }
                        }
                    }

                    // The picker opens only when both permissions were granted, and its result
                    // returns to onActivityResult under Crop.REQUEST_PICK.
                    if (allPermission) {
                        Crop.pickImage(CarAddEditActivity.this);;
                    }
                }, Throwable::printStackTrace);

        // Replaces the title set near the start of onCreate with the add or edit title.
        setScreenTitle(titleText);
        configInputLayouts();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        carAddEditPresenter.destroy();
        unbinder.unbind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Results other than RESULT_OK are ignored, so cancelling any step ends the chain and
        // leaves the shown photo unchanged.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {

            // A picker that returns no data URI is treated as having written to TEMP_IMAGE_PATH.
            if (result != null && result.getData() != null) {
                source = result.getData();
            } else {
                source = Uri.fromFile(new File(ImagesUtil.TEMP_IMAGE_PATH));
            }

            this.beginCropLand(source);
        } else if (requestCode == 6710 && resultCode == Activity.RESULT_OK) {
            // landscape crop finished, continue with the square one
            beginCropSquare(source);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // source now points at the landscape file, which is the one displayed.
            source = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));
            // The image paths are fixed, so without clearing Fresco's cache for this URI a second
            // pick could show the earlier cached picture.
            ImagesUtil.clearFrescoCache(source);
            photoView.displayImageWithUrl(source);
            photoCaptured = true;
            // Rebuilds the menu so the done action in edit mode reflects the new photo.
            invalidateOptionsMenu();
        }
    }

    private void beginCropLand(Uri source) {
        // Request code 6710 separates this first crop's result from the final crop, which comes
        // back under Crop.REQUEST_CROP.
        Uri landChipped = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));
        Crop.of(source, landChipped).withAspect(16, 9).start(this, 6710);
    }

    private void beginCropSquare() {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(new File(ImagesUtil.SQUARE_IMAGE_PATH));
            Bitmap cropedImage = ImagesUtil.crop(0.5f, 0.5f);
            cropedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void beginCropSquare(Uri source) {
        // Crops the original picked image, not the landscape output, at 4:3 into
        // SQUARE_IMAGE_PATH. start without a code reports back under Crop.REQUEST_CROP.
        Uri squareChipped = Uri.fromFile(new File(ImagesUtil.SQUARE_IMAGE_PATH));
        Crop.of(source, squareChipped).withAspect(4, 3).start(this);
    }

    private void configInputLayouts() {
        // Every field reports edits to textChanged, so edit mode can refresh the menu.
        this.carNameEditText.setTextChangedCallback(this);
        this.carNumberEditText.setTextChangedCallback(this);
        this.carDescriptionEditText.setTextChangedCallback(this);
    }

    void saveCar() {
        // Errors from a previous attempt are cleared so only the current ones show.
        this.hideErrorText();

        File squareFileToUpdload = new File(ImagesUtil.SQUARE_IMAGE_PATH);
        File landscapeFileToUpdload = new File(ImagesUtil.LAND_IMAGE_PATH);
        // Both paths are passed, square first, whether or not a photo was captured in this
        // session.
        File[] filesToUpdated = {squareFileToUpdload, landscapeFileToUpdload};
        boolean dataValid = true;

        // ValidateInteractor returns a message for invalid input and null when the input is valid.
        // Name and number are both checked so both errors can show at once; the description is not
        // validated.
        if (this.validateInteractor.errorDescriptionForCarTitle(this.carNameEditText.getText()) != null){
            this.carNameEditText.showError(this.validateInteractor.errorDescriptionForCarTitle(this.carNameEditText.getText()));
            dataValid = false;
        }
        if (this.validateInteractor.errorDescriptionForCarNumber(this.carNumberEditText.getText()) != null){
            this.carNumberEditText.showError(this.validateInteractor.errorDescriptionForCarNumber(this.carNumberEditText.getText()));
            dataValid = false;
        }

        if (dataValid) {
            // Mutates the presenter's current object in place, so that object must be non-null
            // whenever a save is requested.
            CarObject carObject = carAddEditPresenter.getCurrentCarObject();
            carObject.setName(this.carNameEditText.getText());
            carObject.setNumber(this.carNumberEditText.getText());
            carObject.setDescription(this.carDescriptionEditText.getText());
            carAddEditPresenter.saveObject(carObject, filesToUpdated);
            // Cleared only after the save is handed to the presenter; an invalid form leaves it
            // set.
            photoCaptured = false;
            hideSoftKeyboard();
        }
    }

    @OnTouch(R.id.add_car_container)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    private void hideErrorText() {
        this.carDescriptionEditText.hideError();
        this.carNumberEditText.hideError();
        this.carNameEditText.hideError();
    }

    @Override
    public void bindData(CarObject carObject) {
        this.carNameEditText.setText(carObject.getName());
        this.carNumberEditText.setText(carObject.getNumber());
        this.carDescriptionEditText.setText(carObject.getDescription());

        // The landscape URL wins and photo_url is the fallback; with neither, the photo view keeps
        // whatever it showed.
        if (!TextUtils.isEmpty(carObject.getPhoto_landscape_url())) {
            this.photoView.displayImageWithUrl(carObject.getPhoto_landscape_url());
        } else if (!TextUtils.isEmpty(carObject.getPhoto_url())) {
            this.photoView.displayImageWithUrl(carObject.getPhoto_url());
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
    public void showError(String error) {
        DialogUtil.getAlert(this,null, error).show();
    }

    @Override
    public void showLoadError(String error) {
        // Unlike showError, this alert gets a callback that finishes the activity.
        DialogUtil.getAlert(this, null, error, dialog -> finish()).show();
    }

    @Override
    public void showErrorTitle(String error) {
        this.carNameEditText.showError(error);
    }

    @Override
    public void showErrorNumber(String error) {
        this.carNumberEditText.showError(error);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishAddEdit() {
        finish();
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        MenuItem shareAction = menu.findItem(R.id.action_done);
        // In edit mode the action reads accept and is visible only while isDataChanged holds. In
        // add mode it reads save and is always visible.
        if (editMode) {
            shareAction.setTitle(R.string.menu_accept);
            shareAction.setVisible(isDataChanged());
        } else {
            shareAction.setTitle(R.string.menu_save);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_done:
                hideSoftKeyboard();
                // saveCar keeps the screen open with field errors when validation fails.
                saveCar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void textChanged(EditableInputLayout targetView, String text) {
        // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which
        // recomputes the done action's visibility. Add mode always shows it, so no refresh is
        // needed there.
        if (editMode) {
            invalidateOptionsMenu();
        }
    }

    private boolean isDataChanged() {
        boolean changed = false;
        CarObject carObject = carAddEditPresenter.getCurrentCarObject();

        // With no loaded object or an empty name the data counts as unchanged. Clearing the name
        // therefore hides the done action in edit mode and lets back leave without asking.
        if (carObject != null && !TextUtils.isEmpty(carNameEditText.getText())){

            // Any difference counts. A loaded number 124 edited to 123 gives true even with name
            // and description unchanged, and so does a newly cropped photo.
            changed = (!carNameEditText.getText().equals(carObject.getName()) ||
                    !carNumberEditText.getText().equals(carObject.getNumber()) ||
                    !carDescriptionEditText.getText().equals(carObject.getDescription()) ||
                    photoCaptured);
        }

        return changed;
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        // Yes runs saveCar, which stays on screen if validation fails. No deletes the three
        // working image files, logs each delete result, and finishes without saving.
        if (isDataChanged()){
            DialogUtil.showYesNoAlert(
                    this,
                    null,
                    getString(R.string.profile_save_changes),
                    (dialogInterface, i) -> {
                        saveCar();
                    },
                    (dialogInterface, i) -> {
                        Log.i("TAG", "Photo user temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                        Log.i("TAG", "Photo user square delete status ---> " + new File(ImagesUtil.SQUARE_IMAGE_PATH).delete());
                        Log.i("TAG", "Photo user landscape delete status ---> " + new File(ImagesUtil.LAND_IMAGE_PATH).delete());

                        finish();
                    }
            ).show();
        } else {
            super.onBackPressed();
        }
    }
}
