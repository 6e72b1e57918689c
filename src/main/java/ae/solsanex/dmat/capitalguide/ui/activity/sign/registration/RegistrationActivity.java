/*
 * Runs the sign-up screen: it collects names, a password and either a phone number or an email,
 * chosen by the KeyFieldTypes extra read under "Key field type", and sends them through
 * AuthInteractor. The user can add a profile photo. A take-photo click passes camera and storage
 * permission checks, then the image picker, a 16:9 landscape crop and a second crop, each step
 * started from onActivityResult. The two cropped files at fixed ImagesUtil paths are the state
 * shared with doRegister, which uploads them only if both exist. doRegister validates every field
 * before starting one sign-up subscription, which onDestroy cancels.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.registration;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.domain.auth.AuthInteractor;
import ae.solsanex.dmat.capitalguide.domain.auth.ValidateInteractor;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.BaseSignActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.SignSelectTypeActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.jakewharton.rxbinding.view.RxView;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registration Activity
 */
public class RegistrationActivity extends BaseSignActivity {

    @BindView(R.id.registration_scroll_view)
    protected ScrollView scrollView;

    @BindView(R.id.registration_phone_number_layout)
    protected PhoneEditLayout phoneLayout;

    @BindView(R.id.registration_password)
    protected EditableInputLayout editTextPassword;

    @BindView(R.id.registration_confirm_password)
    protected EditableInputLayout editTextConfirmPassword;

    @BindView(R.id.registration_first_name)
    protected EditableInputLayout editTextFirstName;

    @BindView(R.id.registration_last_name)
    protected EditableInputLayout editTextLastName;

    @BindView(R.id.registration_email)
    protected EditableInputLayout editTextEmail;

    @BindView(R.id.error_accept)
    protected TextView errorTextViewAccept;

    @BindView(R.id.registration_accept_checkbox)
    protected CheckBox checkBoxAcceptTerms;

    @BindView(R.id.tvTos)
    protected TextView tvTos;

    @BindView(R.id.edit_profile_photo_view)
    protected ProfilePhotoView photoView;

    /**
     * Returns an error text per field; an empty result means the value passed.
     */
    private ValidateInteractor validateInteractor;

    private Unbinder unbinder;
    /**
     * Holds the running sign-up request so a new submit or onDestroy can cancel it before its
     * callback touches views.
     */
    private Subscription signUpSubscription;
    /**
     * Picked image Uri, kept between activity results because the second crop, started only after
     * the landscape crop returns, must read the same source.
     */
    private Uri source;

    //==============================================================================================
    // Life cycle
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflateLayoutResource(R.layout.activity_register);
        unbinder = ButterKnife.bind(this, view);

        // Needs the launching intent to carry a KeyFieldTypes under "Key field type"; switching on
        // a null value throws NullPointerException.
        checkKeyDataType();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_registration);
        }

        validateInteractor = new ValidateInteractor(this);

        editTextConfirmPassword.requestFocus();
        editTextConfirmPassword.clearFocus();

        // Deletes crop output left from an earlier session, so doRegister, which attaches the
        // files whenever both exist, does not upload a photo the user never chose here.
        File photoSquare = new File(ImagesUtil.SQUARE_IMAGE_PATH);
        photoSquare.delete();
        File photoLandscape = new File(ImagesUtil.LAND_IMAGE_PATH);
        photoLandscape.delete();

        RxPermissions rxPermissions = new RxPermissions(this);
        // ensureEach emits one Permission per requested permission on every click, so buffer(2)
        // gathers the camera and storage results of a single click into one list; the image picker
        // opens only when both are granted.
        RxView.clicks(findViewById(R.id.registration_take_photo))
                .compose(rxPermissions.ensureEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .buffer(2)
                .subscribe(permissions -> {
                    hideSoftKeyboard();
                    boolean hasAllPermissions = true;
                    for (Permission permission : permissions) {
                        if (!permission.granted) {
                            hasAllPermissions = false;
                            // A denial the system can still explain gets a short toast; a denial
                            // with the rationale flag false is treated as permanent and gets a
                            // dialog pointing to system settings.
                            if (permission.shouldShowRequestPermissionRationale) {
                                int msgId = R.string.permission_storage_not_granted;
                                if (permission.name.equals(Manifest.permission.CAMERA)) {
                                    msgId = R.string.permission_camera_not_granted;
                                }
                                Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
                            } else {
                                if (permission.name.equals(Manifest.permission.CAMERA)) {
                                    DialogUtil.showDialogCameraPermissionSettings(this);
                                } else {
                                    DialogUtil.showDialogStoragePermissionSettings(this);
                                }
                            }
                        }
                    }

                    if (hasAllPermissions) {
                        Crop.pickImage(this);
                    }
                }, Throwable::printStackTrace);

        final String url = getString(R.string.url_tos);
        tvTos.setClickable(true);
        tvTos.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        // Any typed text in a phone, email, name or password field triggers a confirm dialog; a
        // checked box or a cropped photo alone does not, and then the captured images are deleted
        // without asking.
        if (!TextUtils.isEmpty(phoneLayout.getPhoneNumber())
                || editTextEmail.getText().length() > 0
                || editTextFirstName.getText().length() > 0
                || editTextLastName.getText().length() > 0
                || editTextPassword.getText().length() > 0
                || editTextConfirmPassword.getText().length() > 0) {
            DialogUtil.showYesNoAlert(this,
                    getString(R.string.warning),
                    getString(R.string.warning_all_data_will_be_removed),
                    (dialog, which) -> {
                        dialog.dismiss();

                        removeCapturedImages();

                        finish();
                    },
                    (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            removeCapturedImages();

            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unbinding sets the view fields to null, so the sign-up subscription is cancelled here
        // too; otherwise a late result would call setAllComponentsEnabled on cleared fields.
        unbinder.unbind();

        if(signUpSubscription != null) {
            signUpSubscription.unsubscribe();
            signUpSubscription = null;
        }

        super.onDestroy();
    }

    /**
     * Shows either the phone field or the email field; doRegister validates and sends only the
     * shown one.
     */
    private void checkKeyDataType() {
        switch ((KeyFieldTypes) getIntent().getSerializableExtra("Key field type")) {
            case PHONE:
                phoneLayout.setVisibility(View.VISIBLE);
                editTextEmail.setVisibility(View.GONE);
                break;
            case EMAIL:
                phoneLayout.setVisibility(View.GONE);
                editTextEmail.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick(R.id.registration_button_sign_up)
    void handleSubmitClick() {
        hideSoftKeyboard();
        doRegister();
    }

    @OnTouch(R.id.registration_main_view)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Routes the toolbar Up button through onBackPressed so it gets the same discard
            // confirmation.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //==============================================================================================
    // Registration request
    //==============================================================================================
    void doRegister() {
        // Counts failed checks; every check runs even after a failure so all errors show at once.
        // Example: a rejected password plus an unchecked terms box gives 2, and no request is
        // sent.
        int errorFieldsCount = 0;

        // Without a network connection only the no-connection dialog shows and nothing is
        // validated.
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else {
            // Each validator is called twice, once to test for a message and once to show it; an
            // empty message means valid.
            if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPassword(editTextPassword.getText()))) {
                editTextPassword.showError(validateInteractor.errorDescriptionForPassword(editTextPassword.getText()));
                errorFieldsCount++;
            }

            if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForConfirmPassword(editTextPassword.getText(), editTextConfirmPassword.getText()))) {
                editTextConfirmPassword.showError(validateInteractor.errorDescriptionForConfirmPassword(editTextPassword.getText(), editTextConfirmPassword.getText()));
                errorFieldsCount++;
            }

            if (!checkBoxAcceptTerms.isChecked()) {
                showErrorMessage(errorTextViewAccept, getString(R.string.error_accept_terms));
                errorFieldsCount++;
            } else {
                // Hides an earlier terms error once the box is checked; INVISIBLE keeps its space
                // so the layout does not shift.
                errorTextViewAccept.setVisibility(View.INVISIBLE);
            }

            // Names and email are trimmed before validation and again before sending, so
            // surrounding spaces never reach the request.
            if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForFirstName(editTextFirstName.getText().trim()))) {
                editTextFirstName.showError(validateInteractor.errorDescriptionForFirstName(editTextFirstName.getText().trim()));
                errorFieldsCount++;
            }


            if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForLastName(editTextLastName.getText().trim()))) {
                editTextLastName.showError(validateInteractor.errorDescriptionForLastName(editTextLastName.getText().trim()));
                errorFieldsCount++;
            }

            // Only the field chosen by the intent extra is validated; the hidden one is ignored.
            switch ((KeyFieldTypes) getIntent().getSerializableExtra("Key field type")) {
                case PHONE:
                    if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()))) {
                        phoneLayout.showError(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()));
                        errorFieldsCount++;
                    }
                    break;
                case EMAIL:
                    if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForEmail(editTextEmail.getText().trim()))) {
                        editTextEmail.showError(validateInteractor.errorDescriptionForEmail(editTextEmail.getText().trim()));
                        errorFieldsCount++;
                    }
                    break;
            }

            if (errorFieldsCount == 0) {
                showProgress(getString(R.string.loading_wait));

                // Locks the inputs while the request runs; the result callback re-enables them.
                setAllComponentsEnabled(false);

                TypedFile photo = null;
                TypedFile photold = null;
                File photoSquare = new File(ImagesUtil.SQUARE_IMAGE_PATH);
                File photoLandscape = new File(ImagesUtil.LAND_IMAGE_PATH);
                // Photos go up as multipart files only when both crops exist and storage is still
                // granted; otherwise both are passed as null and sign-up proceeds without a photo.
                if (photoSquare.exists() && photoLandscape.exists()) {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    boolean storageIsGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (storageIsGranted) {
                        photo = new TypedFile("multipart/form-data", photoSquare);
                        photold = new TypedFile("multipart/form-data", photoLandscape);
                    }
                }


                Observable<Pair<Boolean, String>> signUpObservable;
                // Enum constants are single instances, so == compares the extra correctly; EMAIL
                // or any other value takes the email path.
                if (getIntent().getSerializableExtra("Key field type") == KeyFieldTypes.PHONE) {
                    signUpObservable = new AuthInteractor(this).signUpWithPhone(phoneLayout.getPhoneCode(), phoneLayout.getPhoneNumber(), editTextFirstName.getText().trim(), editTextLastName.getText().trim(), editTextPassword.getText().trim(), photo, photold);
                } else {
                    signUpObservable = new AuthInteractor(this).signUpWithEmail(editTextEmail.getText().trim(), editTextFirstName.getText().trim(), editTextLastName.getText().trim(), editTextPassword.getText().trim(), photo, photold);
                }

                // Cancels a previous request still in flight so only one callback can act.
                if (signUpSubscription != null) {
                    signUpSubscription.unsubscribe();
                    signUpSubscription = null;
                }

                // The request runs on an io thread and its result is delivered on the main thread,
                // which the view updates below require.
                signUpSubscription = signUpObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(signUpResult -> {
                            hideProgressView();
                            setAllComponentsEnabled(true);

                            // first reports success; second carries the error message shown on
                            // failure.
                            if (signUpResult.first) {
                                // Clears any stored guest id now that a real account exists.
                                PreferencesManager.saveGuestId(this, 0L);
                                // In guest mode the bus event closes the select-type and
                                // registration screens, leaving whatever is below them in place;
                                // otherwise the map starts as the root of a fresh task, dropping
                                // every screen in the current one.
                                if (PreferencesManager.isGuestMode(this)) {
                                    PreferencesManager.enableGuestMode(this, false);
                                    List<String> finishActivitiesNames = new ArrayList<>();
                                    finishActivitiesNames.add(SignSelectTypeActivity.class.getSimpleName());
                                    finishActivitiesNames.add(RegistrationActivity.class.getSimpleName());
                                    BusProvider.getInstance().post(new FinishActivitiesEvent(finishActivitiesNames));
                                }else {
                                    startActivity(new Intent(this, VenuesMapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            } else {
                                DialogUtil.getAlert(this, getString(R.string.error), signUpResult.second)
                                        .show();
                            }
                        });
            }
        }
    }

    //==============================================================================================
    // Errors
    //==============================================================================================
    private void showErrorMessage(TextView textView, String errorMessage) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(errorMessage);
    }

    private void setAllComponentsEnabled(boolean enabled) {
        editTextEmail.setEnabled(enabled);
        phoneLayout.setEnabled(enabled);
        editTextPassword.setEnabled(enabled);
        editTextConfirmPassword.setEnabled(enabled);
        checkBoxAcceptTerms.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Handles the photo flow in order: pick, then the landscape crop under request 6710, then
        // the second crop, whose result arrives under Crop.REQUEST_CROP.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            if (result != null && result.getData() != null) {
                source = result.getData();
            } else {
                // When the picker returns no Uri, the image is read from the file at
                // ImagesUtil.TEMP_IMAGE_PATH instead.
                source = Uri.fromFile(new File(ImagesUtil.TEMP_IMAGE_PATH));
            }
            beginCropLand(source);
        } else if (requestCode == 6710 && resultCode == RESULT_OK) {
            // landscape crop finished, continue with the square crop
            beginCropSquare(source);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Shows the landscape crop as the preview; the Fresco cache entry for that path is
            // evicted first because the file name stays the same across crops and the old bitmap
            // would otherwise be reused.
            source = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));
            ImagesUtil.clearFrescoCache(source);
            photoView.displayImageWithUrl(source);
        }
    }

    /**
     * Starts crop land
     */
    private void beginCropLand(Uri source) {
        Uri destination = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));
        // The custom request code 6710 lets onActivityResult tell this crop apart from the second
        // one, which reports under the library's crop code.
        Crop.of(source, destination).withAspect(16, 9).start(this, 6710);
    }

    /**
     * Starts crop square
     */
    private void beginCropSquare(Uri source) {
        Uri destination = Uri.fromFile(new File(ImagesUtil.SQUARE_IMAGE_PATH));
        // Crops from the same source into the square-image path; start without a code reports back
        // under Crop.REQUEST_CROP.
        Crop.of(source, destination).withAspect(4, 3).start(this);
    }

    /**
     * Deletes both crop outputs if present and logs each result; called whenever the user leaves
     * without registering.
     */
    private void removeCapturedImages(){
        File photoSquare = new File(ImagesUtil.SQUARE_IMAGE_PATH);
        File photoLandscape = new File(ImagesUtil.LAND_IMAGE_PATH);
        if (photoSquare.exists()) {
            boolean deleted = photoSquare.delete();
            Log.i("TAG", "Photo square deleted " + deleted);
        }
        if (photoLandscape.exists()) {
            boolean deleted = photoLandscape.delete();
            Log.i("TAG", "Photo square deleted " + deleted);
        }
    }
}
