/*
 * Completes a password reset. The user enters the recovery code and the new password twice, and
 * the Save item in the action bar validates all three fields. It then posts them together with the
 * email and phone values that LoginActivity put in the intent. On success, an alert confirms the
 * change and its callback restarts at WelcomeActivity in a new task. On failure, an error message
 * is shown only when the response names an error code.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.login;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignRequest;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignResponse;
import ae.solsanex.dmat.capitalguide.domain.auth.ValidateInteractor;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.BaseSignActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.WelcomeActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecoverActivity extends BaseSignActivity {

    @BindView(R.id.recover_code)
    protected EditableInputLayout editTextCode;
    @BindView(R.id.recover_password)
    protected EditableInputLayout editTextPassword;
    @BindView(R.id.recover_confirm_password)
    protected EditableInputLayout editTextConfPassword;
    /**
     * Created in onCreate; its errorDescription methods return empty or null text for a valid
     * value.
     */
    private ValidateInteractor validateInteractor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = inflateLayoutResource(R.layout.activity_recover_password);
        ButterKnife.bind(this, contentView);

        validateInteractor = new ValidateInteractor(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.sign_forgot_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        // Reuses the shared done menu and retitles its item as save.
        menu.findItem(R.id.action_done).setTitle(R.string.menu_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home calls onBackPressed and then falls through into default, which returns the
        // superclass result. Cases still match by id even though default comes before action_done.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
            case R.id.action_done:
                // The Save item is handled here and consumed by returning true.
                hideSoftKeyboard();
                doRecoverPassword();
                return true;
        }
    }

    @OnTouch(R.id.recover_pass_scroll_view)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    void doRecoverPassword() {
        // Counts failing checks, so 0 means all three passed. Every check runs, so each bad field
        // shows its error at once. For example, a valid code with mismatched passwords gives 1 and
        // nothing is sent.
        int verifyCount = 0;

        if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPassword(editTextPassword.getText()))) {
            editTextPassword.showError(validateInteractor.errorDescriptionForPassword(editTextPassword.getText()));
            verifyCount += 1;
        }
        if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForConfirmPassword(editTextPassword.getText(), editTextConfPassword.getText()))) {
            editTextConfPassword.showError(validateInteractor
                                               .errorDescriptionForConfirmPassword(editTextPassword.getText(), editTextConfPassword.getText()));
            verifyCount += 1;
        }
        // The code is trimmed both for this check and for the request.
        if (!validateInteractor.verifyRecoverCode(editTextCode.getText().trim())) {
            editTextCode.showError(getString(R.string.error_recover_code));
            verifyCount += 1;
        }
        if (verifyCount == 0) {
            showProgress(getString(R.string.loading_wait));
            // Sends the trimmed code, the email and phone extras set by LoginActivity, and the
            // trimmed new password.
            new RestClient().getApiService().postRecoverCode(
                    new SignRequest(
                            editTextCode.getText().trim(),
                            getIntent().getStringExtra("Email value"),
                            getIntent().getStringExtra("Phone code value"),
                            getIntent().getStringExtra("Phone value"),
                            editTextPassword.getText().trim()
                    ).convertToParamsMap(), new MainRetrofitCallback<SignResponse>() {
                        @Override
                        public void success(SignResponse signResponse, Response response) {
                            hideProgressView();
                            setAllComponentsEnabled(true);

                            // The dialog callback opens WelcomeActivity with NEW_TASK and
                            // CLEAR_TASK, which empties the back stack, and then finishes this
                            // screen.
                            DialogUtil.getAlert(RecoverActivity.this, getString(R.string.sign_success),
                                                getString(R.string.sign_password_changed),
                                                dialog -> {
                                                    startActivity(new Intent(RecoverActivity.this, WelcomeActivity.class)
                                                                      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                    finish();
                                                }).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressView();
                            setAllComponentsEnabled(true);

                            // With no body or no error code no dialog appears. The user stays on the
                            // form with the controls re-enabled.
                            SignResponse body = error != null ? (SignResponse) error.getBody() : null;
                            if (body != null && body.getErrors() != null && body.getErrors().getError() != null) {
                                String errorStr = getString(APIConstants.errorMessagesMap
                                                                    .get(body.getErrors().getError()));
                                DialogUtil.getAlert(RecoverActivity.this, getString(R.string.error), errorStr).show();
                            }
                        }
                    });
        }
    }

    /**
     * Toggles only the code and new-password fields; the confirm field is left as it is.
     */
    private void setAllComponentsEnabled(boolean isEnabled) {
        editTextCode.setEnabled(isEnabled);
        editTextPassword.setEnabled(isEnabled);
    }

    /**
     * Returns the same string that onCreate sets as the action bar title.
     */
    protected String getScreenTitle() {
        return getString(R.string.sign_forgot_password);
    }
}
