/*
 * Reuses the add-child screen to edit an existing child. onCreate loads the child from the local
 * database by the id in the intent and pre-fills the name field and photo. saveChild checks for
 * changes and calls updateChild, which posts the name, the id and any freshly cropped square and
 * landscape images to the server. Only after the server accepts the request is the name set on the
 * in-memory entity, the database row rewritten off the main thread, the temporary image files
 * deleted and the screen closed.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class EditChildActivity extends AddChildActivity {
    private ChildEntity childObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditMode = true;
        setScreenTitle(R.string.edit_child);

        // for Edit Mode we have to fill view by data from DB
        String childID = getIntent().getStringExtra("ChildId");
        // Without the extra no lookup is made and childObject stays null, so the name and photo
        // views are left as the base screen set them.
        if (childID != null) {
            childObject = ChildDBSession.getChildById(this,childID);
        }

        if (childObject != null) {
            nameInputLayout.setText(childObject.getName());
            // we need use photo_landscape  in crop view, not photo_url
            if (!TextUtils.isEmpty(childObject.getPhoto_url_landscape())) {
                photoView.displayImageWithUrl(childObject.getPhoto_url_landscape());
            } else if (!TextUtils.isEmpty(childObject.getPhoto_url())){
                photoView.displayImageWithUrl(childObject.getPhoto_url());
            }
        }
    }

    @Override
    void saveChild() {
        if(dataChanged()) {
            // The edited name is sent in the request; the entity takes the new name only after
            // the server accepts it.
            updateChild(nameInputLayout.getText(), childObject.getId());
        }else if(photoCaptured){
            // in case when we change only photo
            updateChild(childObject.getName(), childObject.getId());
        }
    }

    @Override
    protected boolean dataChanged() {
        // The stored name and the field text are compared exactly, so a change of case or spacing
        // counts as an edit; a captured photo alone also counts.
        return !childObject.getName().equals(nameInputLayout.getText()) || photoCaptured;
    }

    /**
     * Updating child
     *
     * @param childName - child name
     * @param childId   - child id
     */
    private void updateChild(String childName, String childId) {

        // Progress is shown before the name is checked, so the invalid-name branch below has to
        // hide it again.
        showProgress(getString(R.string.loading_wait));

        if (verifyName(childName)) {

            TypedFile photoSquareTypedFile = null;
            TypedFile photoLandscapeTypedFile = null;
            //Add square and landscape images
            final File photoSquareFile = new File(ImagesUtil.SQUARE_IMAGE_PATH);
            final File photoLandscapeFile = new File(ImagesUtil.LAND_IMAGE_PATH);
            // Images are attached only when both cropped files exist; if either one is missing,
            // both parts stay null and the request carries only the form fields.
            if (photoSquareFile.exists() && photoLandscapeFile.exists()) {
                photoSquareTypedFile = new TypedFile("multipart/form-data", photoSquareFile);
                photoLandscapeTypedFile = new TypedFile("multipart/form-data", photoLandscapeFile);
            }
            // Form fields for the request: the stored user token, the name to save and the id of
            // the child being edited.
            Map<String, String> options = new HashMap<>();
            options.put("token",PreferencesManager.getUserToken(this));
            options.put("name",childName);
            options.put("id", childId);

            new RestClient().getApiService().postChildUpdate(options, photoSquareTypedFile, photoLandscapeTypedFile, new MainRetrofitCallback<ChildObject>() {
                @Override
                public void success(final ChildObject resultObject, Response response) {
                    super.success(resultObject, response);
                    // The entity takes the new name only here, so after a failed request
                    // dataChanged still reports the edit and the user can retry.
                    childObject.setName(childName);
                    // save child to database
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The object returned by the server is written under the original
                            // child id.
                            ChildDBSession.updateChild(EditChildActivity.this, resultObject, childId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // The temporary, square and landscape files are deleted only after the
                            // database write. Each delete result is only logged, so a failed
                            // delete does not stop finish.
                            hideProgressView();
                            // remove photo after adding on server
                            Log.i("TAG","Photo child temp delete status ---> "+new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                            Log.i("TAG","Photo child square delete status ---> "+photoSquareFile.delete());
                            Log.i("TAG","Photo child landscape delete status ---> "+photoLandscapeFile.delete());
                            finish();
                        }
                    }.execute();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the progress view is hidden, an error is shown and the screen
                    // stays open with the entered data.
                    super.failure(error);
                    hideProgressView();
                    DialogUtil.getAlert(EditChildActivity.this, null, getString(R.string.error_status_failed)).show();
                }
            });
        } else {
            // No request is made for an invalid name; the field shows the error and the progress
            // shown above is removed.
            nameInputLayout.showError(getString(R.string.error_name_is_required));
            hideProgressView();
        }
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }
}
