/*
 * Shows the signed-in user's profile from a locally stored row while refreshing that row from the
 * server. onCreate sends a user-data request, if a network connection exists, and starts a cursor
 * loader that queries the users table for the saved user id. A successful response is written to
 * the database and to preferences, and a loaded cursor fills the name, phone, email and photo
 * views. Both paths set userObject, which the edit button passes to the edit screen.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.profile;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileViewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra key under which openEditMode hands userObject to the edit screen.
     */
    protected static final String USER_DATA_EXTRA = "User data";

    @BindView(R.id.profile_view_phone_input_layout)
    protected InputLayout phoneLayout;

    @BindView(R.id.profile_view_email_input_layout)
    protected InputLayout emailLayout;

    @BindView(R.id.user_profile_photo_view)
    ProfilePhotoView photoView;

    @BindView(R.id.profile_view_edit_button)
    FloatingActionButton editProfileButton;

    /**
     * Set from the loaded cursor and again after a successful save; it stays null until one of
     * them has run, and in that case openEditMode passes null.
     */
    protected UserObject userObject;

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflateLayoutResource(R.layout.activity_profile);
        ButterKnife.bind(this, view);
        setScreenTitle(getString(R.string.title_profile_details));
        getUserData();
        // Loader id 2 must match the check in onCreateLoader, which returns no loader for any
        // other id.
        getSupportLoaderManager().initLoader(2, null, this);
    }

    @OnClick(R.id.profile_view_edit_button)
    protected void openEditProfileScreen() {
        openEditMode();
    }

    private void getUserData() {
        // When offline, only the dialog is shown and no request is made. The loader is still
        // started afterwards, so stored data can fill the screen.
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
            return;
        }
        new RestClient().getApiService().getUserData(PreferencesManager.getUserToken(this),
                PreferencesManager.getUserId(this), new MainRetrofitCallback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        super.success(userResponse, response);
                        // Responses without an id are dropped because saveUserData stores the user
                        // and the preferences under that id.
                        if (userResponse != null && userResponse.getId() != null) {
                            saveUserData(userResponse);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DialogUtil.getAlert(UserProfileViewActivity.this, getString(R.string.error),
                                getString(R.string.error_out_of_service)).show();
                    }
                });
    }

    // Column indices follow UserDBSession.UserQuery.PROJECTION
    private void initUserFields(Cursor data) {
        // A null or empty cursor leaves every view unchanged. Only the first row is read.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            // firstname & last name display
            String fname = "";
            if (data.getString(2) != null) {
                fname = data.getString(2);
            }
            String lname = "";
            if (data.getString(3) != null) {
                lname = data.getString(3);
            }
            // Only the first name is trimmed. For example, " Ann " and "Lee" give "Ann Lee", and
            // two null names give a single space.
            String fullName = fname.trim() + " " + lname;
            // Column 6 is wrapped in parentheses and column 7 follows after a space. For example,
            // "971" and "501234567" give "(971) 501234567"; an empty column 6 gives " 501234567".
            String phone = (data.getString(6) != null &&
                    !data.getString(6).isEmpty() ?
                    "(" + data.getString(6) + ")" : "") +
                    (data.getString(7) != null ?
                            " " + data.getString(7) : "");
            phoneLayout.setText(phone);
            // The text is always set, but the field is visible only when both parts are non-empty.
            phoneLayout.setVisibility(TextUtils.isEmpty(data.getString(6)) ||
                    TextUtils.isEmpty(data.getString(7)) ? View.GONE : View.VISIBLE);

            String email = data.getString(5) != null ? data.getString(5) : "";
            emailLayout.setText(email);
            emailLayout.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
            userObject = UserDBSession.getUserObject(data);
            // Column 8 is preferred and column 4 is the fallback. If both are empty, the photo
            // view keeps whatever it showed before.
            if (!TextUtils.isEmpty(data.getString(8))) {
                photoView.displayImageWithUrl(data.getString(8));
            } else if (!TextUtils.isEmpty(data.getString(4))) {
                photoView.displayImageWithUrl(data.getString(4));
            }
            photoView.setTitle(fullName);
        }
    }

    protected void openEditMode() {
        Intent intent = new Intent(this, UserProfileEditActivity.class);
        intent.putExtra(USER_DATA_EXTRA, userObject);
        startActivityWithTransition(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows whose user_id equals the id saved in preferences.
        if (id == 2) {
            return new CursorLoader(this, Contract.UsersTable.contentUri,
                    UserDBSession.UserQuery.PROJECTION, "user_id=?",
                    new String[]{PreferencesManager.getUserId(this)}, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        initUserFields(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The user is saved to the database first, then the token, id and email in preferences are
     * overwritten with the server values. Last, userObject is reread from the database by the new
     * id.
     */
    protected void saveUserData(UserResponse userResponse) {
        UserDBSession.saveUser(this, userResponse);
        PreferencesManager.setUserToken(this, userResponse.getToken());
        PreferencesManager.setUserId(this, userResponse.getId());
        PreferencesManager.setUserEmail(this, userResponse.getEmail());
        userObject = UserDBSession.getUserById(this, userResponse.getId());
    }

}
