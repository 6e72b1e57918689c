/*
 * Screen for creating a child record from a name and an optional photo. Tapping the upload button
 * requests camera and storage permissions, then runs a pick, a 16:9 crop and a 4:3 crop, each step
 * started from the previous step's onActivityResult, leaving the images at fixed ImagesUtil paths.
 * Saving checks the name, posts it with both cropped images when both exist, stores the returned
 * child locally on a background thread, and deletes the image files before closing. The done menu
 * item and the back-press prompt both depend on dataChanged, which is re-evaluated after every
 * text change.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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

public class AddChildActivity extends BaseActivity implements EditableInputLayout.OnTextChangedCallback {
    private static final String TAG = "AddEditChildActivity";
    @BindView(R.id.add_child_photo_layout)
    protected ProfilePhotoView photoView;
    @BindView(R.id.add_child_name_layout)
    protected EditableInputLayout nameInputLayout;
    /**
     * Set when the crop chain finishes and cleared by saveChild; together with the name text it
     * decides whether there is anything to save.
     */
    boolean photoCaptured;
    boolean isEditMode = false;
    /**
     * The picked image, kept in a field because the second crop is started from a later
     * onActivityResult call and crops this same original again.
     */
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_add_child);

        ButterKnife.bind(this, rootView);
        setScreenTitle(R.string.add_child);
        photoView.hideTitle();
        nameInputLayout.setTextChangedCallback(this);

        RxPermissions rxPermissions = new RxPermissions(this);
        // ensureEach emits one Permission result per requested permission, so buffer(2) gathers
        // the camera and storage results of a single click into one list before deciding.
        RxView.clicks(findViewById(R.id.add_child_upload_photo_button))
                .compose(rxPermissions.ensureEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .buffer(2)
                .subscribe(permission -> {
                    hideSoftKeyboard();
                    // The pick starts only if both results are granted; each denied one still gets
                    // its own explanation, a toast when a rationale should be shown and a settings
                    // dialog otherwise.
                    boolean isGranted = true;
                    for (Permission item : permission) {

                        if (!item.granted) {
                            isGranted = false;

                            if (item.shouldShowRequestPermissionRationale) {

                                int msgId = R.string.permission_storage_not_granted;
                                if (item.name.equals(Manifest.permission.CAMERA))
                                    msgId = R.string.permission_camera_not_granted;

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
                    if(isGranted) {
                        Crop.pickImage(this);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // Results arrive in sequence: the pick starts the 16:9 crop with code 6710, that crop's
        // result starts the 4:3 crop, and a 6709 result ends the chain; any result without
        // RESULT_OK is ignored and the chain stops there.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {

            // With no data Uri in the result, the image is read from TEMP_IMAGE_PATH instead.
            if (result != null && result.getData() != null)
                source = result.getData();
            else
                source = Uri.fromFile(new File(ImagesUtil.TEMP_IMAGE_PATH));

            beginCropLand(source);

        } else if (requestCode == 6710 && resultCode == RESULT_OK) {

            // Crops the original source again rather than the landscape output, so both images
            // come from the same picked image.
            beginCropSquare(source);

        } else if (requestCode == 6709 && resultCode == RESULT_OK) {

            // The landscape path is the same on every capture, so its cached entry is cleared
            // before the preview shows it again.
            source = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));

            ImagesUtil.clearFrescoCache(source);

            photoView.displayImageWithUrl(source);

            photoCaptured = true;

            // Rebuilds the menu so the done item, which depends on dataChanged, appears now that a
            // photo exists.
            invalidateOptionsMenu();
        }
    }

    private void beginCropLand(Uri source) {

        Uri destination = Uri.fromFile(new File(ImagesUtil.LAND_IMAGE_PATH));

        Crop.of(source, destination).withAspect(16, 9).start(this, 6710);
    }

    private void beginCropSquare(Uri source) {

        Uri destination = Uri.fromFile(new File(ImagesUtil.SQUARE_IMAGE_PATH));

        // The 4:3 crop is written to SQUARE_IMAGE_PATH and, unlike the landscape crop, is started
        // without an explicit request code.
        Crop.of(source, destination).withAspect(4, 3).start(this);
    }

    @Override
    public void onBackPressed() {

        hideSoftKeyboard();
        // With unsaved input the user picks between saving, which closes only after a successful
        // upload, and discarding, which deletes the three image files and closes.
        if (dataChanged())
            DialogUtil.showYesNoAlert(this, null, getString(R.string.profile_save_changes), (dialogInterface, i) -> saveChild(), (dialogInterface, i) -> {
                Log.i("TAG", "Photo user temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                Log.i("TAG", "Photo user square delete status ---> " + new File(ImagesUtil.SQUARE_IMAGE_PATH).delete());
                Log.i("TAG", "Photo user landscape delete status ---> " + new File(ImagesUtil.LAND_IMAGE_PATH).delete());
                finish();
            }).show();
        else
            super.onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @OnTouch(R.id.add_child_content_layout)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    boolean verifyName(String childName) {

        // Only null or empty text fails, so a name of just spaces passes.
        return !TextUtils.isEmpty(childName);
    }

    void saveChild() {
        hideSoftKeyboard();

        // Cleared before the upload result is known, so after a failed upload dataChanged depends
        // on the name text alone.
        photoCaptured = false;

        uploadChildData(PreferencesManager.getUserToken(this), nameInputLayout.getText());
    }

    private void uploadChildData(String userToken, String childName) {

        // Progress is shown before validation, so the invalid-name branch has to hide it again.
        showProgress(getString(R.string.loading_wait));

        if (verifyName(childName)) {

            final TypedFile[] mTypedSquare = {null};
            final TypedFile[] mTypedLand = {null};

            final File photoSquare = new File(ImagesUtil.SQUARE_IMAGE_PATH);
            final File photoLandscape = new File(ImagesUtil.LAND_IMAGE_PATH);

            // Images are sent as a pair: if either file is missing, both parts are passed as null.
            if (photoSquare.exists() && photoLandscape.exists()) {

                mTypedSquare[0] = new TypedFile("multipart/form-data", photoSquare);
                mTypedLand[0] = new TypedFile("multipart/form-data", photoLandscape);
            }

            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("token", userToken);
            queryMap.put("name", childName);

            new RestClient().getApiService().postChildCreate(queryMap, mTypedSquare[0], mTypedLand[0], new MainRetrofitCallback<ChildObject>() {
                @Override
                public void success(ChildObject resultObject, Response response) {
                    super.success(resultObject, response);
                    Log.wtf(TAG, "SIZE ---> " + resultObject.isSuccess());

                    if (resultObject.isSuccess()) {

                        // The database write runs off the main thread; hiding progress, deleting
                        // the image files and finishing run in onPostExecute on the main thread,
                        // after the write completes.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                // The sync save takes a list, so the one created child is wrapped
                                // in a single-element ChildResponse and stored under the current
                                // user id.
                                ChildResponse childListObjects = new ChildResponse();

                                childListObjects.add(resultObject);

                                ChildDBSession.saveSyncChildList(AddChildActivity.this, childListObjects, PreferencesManager.getUserId(AddChildActivity.this));

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                AddChildActivity.this.hideProgressView();

                                Log.i("TAG", "Photo child temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                                Log.i("TAG", "Photo child square delete status ---> " + photoSquare.delete());
                                Log.i("TAG", "Photo child landscape delete status ---> " + photoLandscape.delete());

                                AddChildActivity.this.finish();
                            }
                        }.execute();
                    } else {
                        // A response that reports no success keeps the screen open with an alert,
                        // and the image files stay in place.
                        AddChildActivity.this.hideProgressView();
                        DialogUtil.getAlert(AddChildActivity.this, null, getString(R.string.error_status_failed)).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a transport failure only the progress view is hidden; the screen and its
                    // input remain.
                    AddChildActivity.this.hideProgressView();
                    error.getStackTrace();
                }
            });

        } else {
            nameInputLayout.showError(getString(R.string.error_name_is_required));
            hideProgressView();
        }
    }

    boolean dataChanged() {
        return !TextUtils.isEmpty(nameInputLayout.getText()) || photoCaptured;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);

        MenuItem doneItem = menu.findItem(R.id.action_done);

        if (isEditMode)
            doneItem.setTitle(R.string.menu_accept);
        else
            doneItem.setTitle(R.string.menu_save);

        // Visible only when there is a name or a new photo; textChanged and the crop result call
        // invalidateOptionsMenu so this is checked again.
        doneItem.setVisible(dataChanged());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_done:

                saveChild();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;

    }

    @Override
    public void textChanged(EditableInputLayout inputLayout, String text) {
        // Each edit rebuilds the menu so the done item's visibility follows the name field.
        invalidateOptionsMenu();
    }
}
