/*
 * Screen where the signed-in user changes their password by entering the current password, a new
 * one and a confirmation. Every edit in any field rebuilds the options menu, whose save item shows
 * only while some field holds text. Pressing save, or accepting the prompt on back, validates all
 * three fields and then sends a profile update carrying the two passwords. The stored user record,
 * loaded once in onCreate, supplies the privacy and navigation flags so the request sends them
 * back unchanged.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.settings;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.domain.auth.ValidateInteractor;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordActivity extends BaseActivity implements EditableInputLayout.OnTextChangedCallback {

    /**
     * Stored record of the signed-in user, read in onCreate; doChangePassword copies its flags
     * into the request, so it has to be loaded before any save.
     */
    UserObject userObject;
    private ValidateInteractor validateInteractor;

    @BindView(R.id.confirm_password_edit_layout)
    EditableInputLayout confirmPasswordTextInput;

    @BindView(R.id.new_password_edit_layout)
    EditableInputLayout newPasswordTextInput;

    @BindView(R.id.password_old_edit_layout)
    EditableInputLayout passwordTextInput;

    @BindView(R.id.change_password_error_text)
    protected TextView textViewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_change_password);
        ButterKnife.bind(this, rootView);

        validateInteractor = new ValidateInteractor(this);

        setScreenTitle(R.string.change_password);

        // Registering this activity on all three fields makes every edit call textChanged, which
        // keeps the save item's visibility current.
        passwordTextInput.setTextChangedCallback(this);
        newPasswordTextInput.setTextChangedCallback(this);
        confirmPasswordTextInput.setTextChangedCallback(this);

        userObject = UserDBSession.getUserById(this, PreferencesManager.getUserId(this));

    }

    @Override
    public void onBackPressed() {
        // With any text entered, back asks whether to save: yes runs doChangePassword, which
        // leaves the screen only after a successful save, and no closes it without saving.
        if (isDataChanged()) {
            DialogUtil.showYesNoAlert(this, null, getString(R.string.profile_save_changes), (dialog, which) -> doChangePassword(), (dialog, which) -> finish()).show();
        } else {
            super.onBackPressed();
        }
    }

    @OnTouch(R.id.change_password_scroll_view)
    boolean onFreeSpaceTaped() {
        // Touches on the scroll view hide the keyboard; returning true tells Android the listener
        // has handled the event.
        hideSoftKeyboard();
        return true;
    }

    void doChangePassword() {
        // Counts fields that failed validation; all three checks run so every faulty field shows
        // its error at once, and the request goes out only when the count stays zero.
        int count = 0;

        // The current password is checked with the same rule as the new one.
        if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPassword(passwordTextInput.getText()))) {
            passwordTextInput.showError(validateInteractor.errorDescriptionForPassword(passwordTextInput.getText()));
            count++;
        }

        if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPassword(newPasswordTextInput.getText()))) {
            newPasswordTextInput.showError(validateInteractor.errorDescriptionForPassword(newPasswordTextInput.getText()));
            count++;
        }

        if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForConfirmPassword(newPasswordTextInput.getText(), confirmPasswordTextInput.getText()))) {
            confirmPasswordTextInput.showError(validateInteractor.errorDescriptionForConfirmPassword(newPasswordTextInput.getText(), confirmPasswordTextInput.getText()));
            count++;
        }

        // The connection check comes before the count, so with no network the dialog appears
        // whether or not a field failed.
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else if (count == 0) {
            // Name, email and phone go as null and only the passwords change; the four flags come
            // from the stored record as 1 or 0, e.g. location access true becomes "1".
            Map<String, String> params = new HashMap<>();
            params.put("token", PreferencesManager.getUserToken(this));
            params.put("email", null);
            params.put("last_name", null);
            params.put("first_name", null);
            params.put("phone_code", null);
            params.put("phone_value", null);
            params.put("password", newPasswordTextInput.getText().trim());
            params.put("current_password", passwordTextInput.getText().trim());
            params.put("location_access", String.valueOf(userObject.isLocation_access() ? 1 : 0));
            params.put("accept_ads", String.valueOf(userObject.isAccept_ads() ? 1 : 0));
            params.put("profile_visible", String.valueOf(userObject.isProfile_visible() ? 1 : 0));
            params.put("voice_nav", String.valueOf(userObject.isVoice_nav() ? 1 : 0));

            showProgress(getString(R.string.loading_wait));

            new RestClient().getApiService().putUserData(PreferencesManager.getUserId(this), params, null, null, new MainRetrofitCallback<UserResponse>() {
                @Override
                public void success(UserResponse userResponse, Response response) {
                    hideProgressView();
                    super.success(userResponse, response);
                    // A non-null response without errors counts as success; the confirmation alert
                    // closes the screen when dismissed.
                    if (userResponse!=null && userResponse.getErrors() == null) {
                        DialogUtil.getAlert(ChangePasswordActivity.this, null, getString(R.string.changes_saved), dialog -> finish()).show();
                    } else {
                        // Otherwise the server's error code is mapped to a string resource through
                        // APIConstants.errorMessagesMap; a null response, a missing code or an
                        // unmapped code all fall back to the wrong old password message in the
                        // inline error text.
                        Integer errorMessageRes = APIConstants.errorMessagesMap.get(userResponse!=null && userResponse.getErrors() != null ? userResponse.getErrors().getError() : null);
                        textViewError.setText(getString(errorMessageRes != null ? errorMessageRes : R.string.error_old_password_is_wrong));
                        textViewError.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgressView();
                    // Any Retrofit failure is reported as a wrong old password in an alert, posted
                    // through runOnUiThread.
                    runOnUiThread(() -> DialogUtil.getAlert(ChangePasswordActivity.this, null, getString(R.string.error_old_password_is_wrong)).show());
                }
            });

        }
    }

    /**
     * True when at least one of the three fields holds text; drives both the save item's
     * visibility and the back-press prompt.
     */
    private boolean isDataChanged() {
        return !TextUtils.isEmpty(newPasswordTextInput.getText()) || !TextUtils.isEmpty(passwordTextInput.getText())
                || !TextUtils.isEmpty(confirmPasswordTextInput.getText());
    }


    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call, so the save item appears as soon as a
        // field gets text and hides when all are emptied.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.done_menu, menu);

        MenuItem doneItem = menu.findItem(R.id.action_done);
        doneItem.setTitle(R.string.menu_save);

        doneItem.setVisible(isDataChanged());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                doChangePassword();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void textChanged(EditableInputLayout editText, String value) {
        // The value is ignored; invalidating the menu makes onCreateOptionsMenu re-check
        // isDataChanged.
        invalidateOptionsMenu();
    }

}
