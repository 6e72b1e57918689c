/*
 * Lets the signed-in user edit first name, last name, email, phone and profile photo, then sends
 * the changes to the server in one multipart PUT. onCreate loads the stored user by the saved id,
 * routes the photo button through camera and storage permission checks, and fills the fields.
 * Every text or phone change rebuilds the options menu, so the done item shows only while
 * isDataChanged is true. Picking an image starts a chain through onActivityResult: a 16:9 crop
 * into the landscape path, then a 4:3 crop into the square path, after which the preview updates
 * and photoCaptured is set. saveUserData validates the fields, uploads them, stores the response
 * and deletes the temporary image files.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.profile;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.domain.auth.ValidateInteractor;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.jakewharton.rxbinding.view.RxView;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Registers itself as the change listener of all four input layouts, so any edit can refresh the
 * done item.
 */
public class UserProfileEditActivity extends BaseActivity implements EditableInputLayout.OnTextChangedCallback,
    PhoneEditLayout.OnPhoneChangedCallback {
  public static final String DATA = "data";

  @BindView(R.id.edit_profile_name_layout) protected EditableInputLayout firstNameEditLayout;
  @BindView(R.id.edit_profile_surname_layout) protected EditableInputLayout lastNameEditLayout;
  @BindView(R.id.edit_profile_email_layout) protected EditableInputLayout emailNameEditLayout;
  @BindView(R.id.edit_profile_photo_view) ProfilePhotoView photoView;
  @BindView(R.id.edit_profile_phone_edit_layout) PhoneEditLayout phoneLayout;

  private File userImage;
  private ValidateInteractor validateInteractor;
  /**
   * Set when the last crop finishes and cleared in the save request's success callback, whatever
   * the body holds. On its own it makes isDataChanged true even when no text differs.
   */
  protected boolean photoCaptured;
  /**
   * Snapshot of the stored user. isDataChanged compares against it, and saveUserData reads the id
   * and preference flags from it. updateUserData replaces it after a successful save.
   */
  protected UserObject userObject;
  /**
   * Picked image, kept in a field because the square crop starts from the landscape crop's result
   * handler and reads it from here.
   */
  private Uri source;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View rootView = inflateLayoutResource(R.layout.activity_profile_edit);
    ButterKnife.bind(this, rootView);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.profile_edit));
    }

    validateInteractor = new ValidateInteractor(this);
    // initUserEditFields dereferences this object, so a user record must exist for the id held in
    // preferences.
    userObject = UserDBSession.getUserById(this, PreferencesManager.getUserId(this));
    RxPermissions rxPermissions = new RxPermissions(this);
    // Each click requests both permissions. ensureEach emits one Permission per requested name,
    // and buffer(2) joins those two into one list, so the loop judges them together. The picker
    // opens only when both are granted.
    RxView.clicks(findViewById(R.id.profile_edit_upload_photo_button)).compose(
            rxPermissions.ensureEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .buffer(2)
            .subscribe(permission -> {
              hideSoftKeyboard();
              boolean isGranted = true;
              for (Permission item : permission) {
                if (!item.granted) {
                  isGranted = false;

                  // A denial that may still show a rationale gets a short toast. A denial without
                  // one (the user chose not to be asked again) opens a dialog pointing to
                  // settings, picked by which permission failed.
                  if (item.shouldShowRequestPermissionRationale) {
                    int msgId = R.string.permission_storage_not_granted;
                    if (item.name.equals(Manifest.permission.CAMERA)) {
                      msgId = R.string.permission_camera_not_granted;
                    }
                    Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
                  } else {
                    if (item.name.equals(Manifest.permission.CAMERA)) {
                      DialogUtil.showDialogCameraPermissionSettings(this);
                    } else {
                      DialogUtil.showDialogStoragePermissionSettings(this);
                    }
                  }
                }
              }

              if (isGranted) {
                // Starts the picker with Crop.REQUEST_PICK. Its result enters the crop chain in
                // onActivityResult.
                Crop.pickImage(this);
              }
            }, Throwable::printStackTrace);

    initUserEditFields();
  }

  @Override public void onBackPressed() {
    hideSoftKeyboard();
    // With unsaved changes, "yes" runs saveUserData, which closes the screen only after a
    // successful save. "No" deletes the crop outputs before finishing, because saveUserData
    // uploads whatever files exist at those paths and would otherwise send a discarded photo
    // later.
    if (isDataChanged()) {
      DialogUtil.showYesNoAlert(this, null, getString(R.string.profile_save_changes), (dialog, which) -> {
        saveUserData();
      }, (dialog, which) -> {
        Log.i("TAG", "Photo user temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
        Log.i("TAG", "Photo user square delete status ---> " + new File(ImagesUtil.SQUARE_IMAGE_PATH).delete());
        Log.i("TAG", "Photo user landscape delete status ---> " + new File(ImagesUtil.LAND_IMAGE_PATH).delete());
        finish();
      }).show();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Null values become empty strings so that each field starts equal to what isDataChanged
   * compares through emptyIfNull. Otherwise a freshly loaded screen would already count as
   * changed.
   */
  private void initUserEditFields() {
    firstNameEditLayout.setTextChangedCallback(this);
    lastNameEditLayout.setTextChangedCallback(this);
    emailNameEditLayout.setTextChangedCallback(this);
    phoneLayout.setTextChangedCallback(this);

    firstNameEditLayout.setText(userObject.getFirstName() != null ? userObject.getFirstName() : "");
    lastNameEditLayout.setText(userObject.getLastName() != null ? userObject.getLastName() : "");
    phoneLayout.setPhoneNumber(userObject.getPhone_value() != null ? userObject.getPhone_value() : "");
    emailNameEditLayout.setText(userObject.getEmail() != null ? userObject.getEmail() : "");
    // With no stored code, the phone layout keeps whatever code it already has.
    if (userObject.getPhone_code() != null) {
      phoneLayout.setPhoneCode(userObject.getPhone_code());
    }

    // The landscape URL wins over the plain photo URL. With neither set, the view is left
    // untouched.
    if (!TextUtils.isEmpty(userObject.getPhoto_landscape_url())) {
      photoView.displayImageWithUrl(userObject.getPhoto_landscape_url());
    } else if (!TextUtils.isEmpty(userObject.getPhoto_url())) {
      photoView.displayImageWithUrl(userObject.getPhoto_url());
    }
  }

  @OnTouch(R.id.edit_profile_content_layout)
  boolean onFreeSpaceTaped() {
    // Returning true consumes the touch, so tapping empty space only dismisses the keyboard.
    hideSoftKeyboard();
    return true;
  }

  void saveUserData() {
    // Counts failures rather than stopping at the first one, so every invalid field shows its
    // error at once.
    int error = 0;
    // A stored phone may be cleared only if an email remains. If the user had a phone and both
    // fields are now empty, the phone field shows an error. The next check does the same for
    // email, so both fields can be flagged together.
    if (!TextUtils.isEmpty(userObject.getPhone_value()) && TextUtils.isEmpty(phoneLayout.getPhoneNumber()) &&
        TextUtils.isEmpty(emailNameEditLayout.getText())) {
      error++;
      phoneLayout.showError(getString(R.string.error_phone_is_required));
    }

    if (!TextUtils.isEmpty(userObject.getEmail()) && TextUtils.isEmpty(emailNameEditLayout.getText()) &&
        TextUtils.isEmpty(phoneLayout.getPhoneNumber())) {
      emailNameEditLayout.showError(getString(R.string.error_email_is_required));
      error++;
    }

    if (!TextUtils.isEmpty(phoneLayout.getPhoneNumber())) {
      // A number that passes the format check must also pass isNotCellPhone. Each failure shows
      // its own message.
      if (validateInteractor.verifyIsNotPhoneNumber(phoneLayout.getPhoneNumber())) {
        error++;
        phoneLayout.showError(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()));
      } else if (validateInteractor.isNotCellPhone(phoneLayout.getPhoneNumber())) {
        error++;
        phoneLayout.showError(getString(R.string.error_phone_not_number));
      }
    }

    if (!TextUtils.isEmpty(emailNameEditLayout.getText())) {
      if (!validateInteractor.verifyEmail(emailNameEditLayout.getText())) {
        emailNameEditLayout.showError(getString(R.string.error_email_is_not_valid));
        error++;
      }
    }

    // Names are checked every time, even when empty, unlike the optional phone and email.
    if (!validateInteractor.isValidFirstName(firstNameEditLayout.getText())) {
      firstNameEditLayout.showError(validateInteractor.errorDescriptionForFirstName(firstNameEditLayout.getText()));
      error++;
    }

    if (!validateInteractor.isValidLastName(lastNameEditLayout.getText())) {
      lastNameEditLayout.showError(validateInteractor.errorDescriptionForLastName(lastNameEditLayout.getText()));
      error++;
    }

    if (error == 0) {
      // With no errors and nothing changed, the screen just closes without a request.
      if (isDataChanged()) {
        showProgress(getString(R.string.loading_wait));
        TypedFile typedFileSquare;
        TypedFile typedFileLand;

        File photoSquare = new File(ImagesUtil.SQUARE_IMAGE_PATH);
        File photoLandscape = new File(ImagesUtil.LAND_IMAGE_PATH);

        typedFileSquare = typedFileLand = null;
        // Photos are attached only when both crop outputs exist. If either is missing, both parts
        // are sent as null, so a half-finished crop uploads no image.
        if (photoSquare.exists() && photoLandscape.exists()) {
          typedFileSquare = new TypedFile("multipart/form-data", photoSquare);
          typedFileLand = new TypedFile("multipart/form-data", photoLandscape);
        }

        // Every field is sent whether or not it changed. The five flags are copied from the stored
        // user as "1" or "0", so they are resent with their stored values.
        Map<String, String> queryMap = new HashMap<>();

        queryMap.put("token", PreferencesManager.getUserToken(this));
        queryMap.put("email", emailNameEditLayout.getText());
        queryMap.put("last_name", lastNameEditLayout.getText());
        queryMap.put("first_name", firstNameEditLayout.getText());
        queryMap.put("phone_code", phoneLayout.getPhoneCode());
        queryMap.put("phone_value", phoneLayout.getPhoneNumber());
        queryMap.put("password", null);
        queryMap.put("current_password", null);

        queryMap.put("location_access", String.valueOf(userObject.isLocation_access() ? 1 : 0));
        queryMap.put("profile_visible", String.valueOf(userObject.isProfile_visible() ? 1 : 0));
        queryMap.put("voice_nav", String.valueOf(userObject.isVoice_nav() ? 1 : 0));
        queryMap.put("send_push", String.valueOf(userObject.isSend_push() ? 1 : 0));
        queryMap.put("accept_ads", String.valueOf(userObject.isAccept_ads() ? 1 : 0));

        new RestClient().getApiService().putUserData(userObject.getId(), queryMap,
                typedFileSquare, typedFileLand, new MainRetrofitCallback<UserResponse>() {
                  @Override public void success(UserResponse userResponse, Response response) {
                    super.success(userResponse, response);
                    hideProgressView();
                    // A body with no errors is persisted, and the confirmation dialog closes the
                    // screen when dismissed. A known error code maps to its message through
                    // errorMessagesMap; a missing body or unknown code falls back to the
                    // out-of-service text.
                    if (userResponse != null && userResponse.getErrors() == null) {
                      UserProfileEditActivity.this.updateUserData(userResponse);
                      DialogUtil.getAlert(UserProfileEditActivity.this, null, getString(R.string.changes_saved), dialog -> {
                        UserProfileEditActivity.this.finish();
                      }).show();
                    } else {
                      Integer messageId = APIConstants.errorMessagesMap.get(userResponse != null && userResponse.getErrors() != null ? userResponse.getErrors().getError() : null);
                      DialogUtil.getAlert(UserProfileEditActivity.this, null, getString(messageId != null ? messageId : R.string.error_out_of_service)).show();
                    }
                    // Image files are removed after every response that reaches success, so a
                    // later save does not resend them.
                    Log.i("TAG", "Photo user temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                    Log.i("TAG", "Photo user square delete status ---> " + photoSquare.delete());
                    Log.i("TAG", "Photo user landscape delete status ---> " + photoLandscape.delete());
                    photoCaptured = false;
                  }

                  @Override public void failure(RetrofitError error) {
                    hideProgressView();
                    // A response with status 401, or with no body, shows nothing here. Uniqueness
                    // and email-format codes appear under the matching field; any other code opens
                    // an alert.
                    if (error.getResponse() != null) {
                      if (error.getResponse().getStatus() != 401) {
                        if (error.getBody() != null) {
                          UserResponse userResponse = (UserResponse) error.getBody();
                          // A missing code becomes "" because a switch on a null String throws
                          // NullPointerException. The empty code then falls to default.
                          String errorCode = userResponse.getErrors() != null && userResponse.getErrors().getError() != null
                              ? userResponse.getErrors().getError() : "";
                          switch (errorCode) {

                            case "EMAIL_UNIQUE":
                              UserProfileEditActivity.this.emailNameEditLayout.showError(
                                  getString(APIConstants.errorMessagesMap.get(userResponse.getErrors().getError())));
                              break;
                            case "PHONE_UNIQUE":
                              UserProfileEditActivity.this.phoneLayout.showError(
                                  getString(APIConstants.errorMessagesMap.get(userResponse.getErrors().getError())));
                              break;
                            case "EMAIL_FORMAT":
                              UserProfileEditActivity.this.emailNameEditLayout.showError(
                                  getString(APIConstants.errorMessagesMap.get(userResponse.getErrors().getError())));
                              break;

                            default:
                              runOnUiThread(() -> {
                                DialogUtil.getAlert(UserProfileEditActivity.this, null, getString(R.string.error_out_of_service)).show();
                              });
                              break;
                          }
                        }
                      }
                    }
                  }
                });
      } else {
        finish();
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent result) {

    // Uses the URI the picker returned, or the file at TEMP_IMAGE_PATH when the result carries
    // none. Either way, the landscape crop starts from it.
    if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
      if (result != null && result.getData() != null) {
        source = result.getData();
      } else {
        source = Uri.fromFile(new File(ImagesUtil.TEMP_IMAGE_PATH));
      }
      beginCropLand(source);
    } else if (requestCode == 6710 && resultCode == RESULT_OK) {
      // landscape crop finished, continue with the square one
      beginCropSquare(source);
    } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
      // The chain ends here after the square crop. The preview shows the landscape file.
      source = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));

      // Both crop paths are reused on every pick, so the cached image for this URI is cleared
      // first. Otherwise the view could keep showing the previous photo.
      ImagesUtil.clearFrescoCache(source);
      photoView.displayImageWithUrl(source);
      photoCaptured = true;
      // Rebuilds the menu so the done item reflects photoCaptured now being true.
      invalidateOptionsMenu();
    }
  }

  /**
   * Crops at 16:9 into LAND_IMAGE_PATH with request code 6710. onActivityResult matches that same
   * code to start the square crop from the field source.
   */
  private void beginCropLand(Uri source) {

    Uri destination = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));
    Crop.of(source, destination).withAspect(16, 9).start(this, 6710);
  }

  @Override protected boolean hideNavigationMenu() {
    return true;
  }

  /**
   * Crops at 4:3 into SQUARE_IMAGE_PATH without an explicit request code. onActivityResult treats
   * a Crop.REQUEST_CROP result as the end of the chain.
   */
  private void beginCropSquare(Uri source) {
    Uri destination = Uri.fromFile(new File(ImagesUtil.SQUARE_IMAGE_PATH));
    Crop.of(source, destination).withAspect(4, 3).start(this);
  }

  private void saveUserImage() {
    showProgress(getString(R.string.loading_wait));
    File photoSquare = new File(ImagesUtil.SQUARE_IMAGE_PATH);
    File photoLandscape = new File(ImagesUtil.LAND_IMAGE_PATH);

    TypedFile typedFileSquare;
    TypedFile typedFileLand;

    typedFileSquare = typedFileLand = null;
    if (photoSquare.exists() && photoLandscape.exists()) {
      typedFileSquare = new TypedFile("multipart/form-data", photoSquare);
      typedFileLand = new TypedFile("multipart/form-data", photoLandscape);
    }

    new RestClient().getApiService()
        .postUserPhoto(PreferencesManager.getUserToken(this), PreferencesManager.getUserId(this), typedFileSquare,
            typedFileLand, new MainRetrofitCallback<SignResponse>() {
              @Override public void success(SignResponse signResponse, Response response) {
                if (signResponse != null && signResponse.getErrors() == null) {
                  UserDBSession.updateUserImage(UserProfileEditActivity.this, signResponse.getPhoto_url(),
                      signResponse.getPhoto_landscape_url(), signResponse.getId());
                } else if (signResponse != null && signResponse.getErrors() != null) {
                  DialogUtil.getAlert(UserProfileEditActivity.this, null,
                      getString(APIConstants.errorMessagesMap.get(signResponse.getErrors().getError()))).show();
                }
                Log.i("TAG", "Photo user temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                Log.i("TAG", "Photo user square delete status ---> " + photoSquare.delete());
                Log.i("TAG", "Photo user landscape delete status ---> " + photoLandscape.delete());
                hideProgressView();
              }

              @Override public void failure(RetrofitError error) {
                hideProgressView();
                runOnUiThread(() -> {
                  DialogUtil.getAlert(UserProfileEditActivity.this, null, getString(R.string.error_out_of_service)).show();
                });
              }
            });
  }

  private void showErrorMessage(TextInputLayout inputLayout, String message) {
    inputLayout.setErrorEnabled(true);
    inputLayout.setError(message);
  }

  /**
   * A phone-code change counts only when a number is entered. For example, a stored code of "+1"
   * with the layout showing "+44" and an empty number is not a change. A null stored code never
   * equals the layout's code, so it counts as changed whenever a number is present.
   */
  private boolean isDataChanged() {
    return !firstNameEditLayout.getText().equals(emptyIfNull(userObject.getFirstName())) ||
        !lastNameEditLayout.getText().equals(emptyIfNull(userObject.getLastName())) ||
        !emailNameEditLayout.getText().equals(emptyIfNull(userObject.getEmail())) ||
        !phoneLayout.getPhoneNumber().equals(emptyIfNull(userObject.getPhone_value())) ||
        (!phoneLayout.getPhoneCode().equals(userObject.getPhone_code()) &&
            !phoneLayout.getPhoneNumber().isEmpty()) ||
        photoCaptured;
  }

  private static String emptyIfNull(String value) {
    return value != null ? value : "";
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.done_menu, menu);

    MenuItem doneItem = menu.findItem(R.id.action_done);
    doneItem.setTitle(R.string.menu_accept);
    // Recomputed on every invalidateOptionsMenu call, which each text change, phone change and
    // finished crop triggers.
    doneItem.setVisible(isDataChanged());

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_done:
        hideSoftKeyboard();
        // saveUserData closes the screen only on success or when nothing changed; a validation
        // failure leaves it open with field errors.
        saveUserData();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void textChanged(EditableInputLayout inputLayout, String text) {
    invalidateOptionsMenu();
  }

  @Override public void phoneChanged() {
    invalidateOptionsMenu();
  }

  /**
   * Saves the response to the database, refreshes the token, id and email in preferences, then
   * reloads userObject. After that, isDataChanged compares against the saved values.
   */
  protected void updateUserData(UserResponse userResponse) {
    UserDBSession.saveUser(this, userResponse);
    PreferencesManager.setUserToken(this, userResponse.getToken());
    PreferencesManager.setUserId(this, userResponse.getId());
    PreferencesManager.setUserEmail(this, userResponse.getEmail());
    userObject = UserDBSession.getUserById(this, userResponse.getId());
  }
}
