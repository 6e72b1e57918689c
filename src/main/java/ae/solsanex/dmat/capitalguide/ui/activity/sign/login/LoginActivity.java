/*
 * Runs the sign-in screen for a phone or an email account, chosen by the key field type extra in
 * the launching intent, along with its forgot-password step. onCreate binds the views, shows the
 * matching key field and makes Enter on the password field call doLogIn. doLogIn validates the
 * active key field and the password, then subscribes to an AuthInteractor login observable on an
 * IO thread and handles the result on the main thread. doPasswordRecover validates the key field,
 * posts a recovery request and hands the entered email and phone values to RecoverActivity. While
 * a request runs, setAllComponentsEnabled(false) locks the form and the progress bar shows, and
 * the success and failure handlers unlock it again.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.login;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignRequest;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignResponse;
import ae.solsanex.dmat.capitalguide.domain.auth.AuthInteractor;
import ae.solsanex.dmat.capitalguide.domain.auth.ValidateInteractor;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.BaseSignActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.SignSelectTypeActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Expects the intent extra named "Key field type" to hold a KeyFieldTypes value; the PHONE or
 * EMAIL choice is read from the intent each time it is needed and is never stored in a field.
 */
public class LoginActivity extends BaseSignActivity {

    @BindView(R.id.login_email_layout)
    protected EditableInputLayout editTextEmail;
    @BindView(R.id.login_password_layout)
    protected EditableInputLayout editTextPassword;
    @BindView(R.id.login_forgot_password)
    protected TextView buttonForgotPassword;
    @BindView(R.id.login_log_in)
    protected AppCompatButton buttonLogin;
    @BindView(R.id.login_or_sign_up)
    protected TextView buttonOrSignUp;
    @BindView(R.id.login_error_text)
    protected TextView textViewError;
    @BindView(R.id.login_progress)
    protected ProgressBar progressRequest;
    @BindView(R.id.login_phone_number_layout)
    PhoneEditLayout phoneLayout;
    @BindView(R.id.logo_mall_app)
    ImageView logoImageView;
    /**
     * Holds the login request in flight, so a new login can cancel the previous one and onDestroy
     * can cancel it too.
     */
    Subscription signSubscription;
    /**
     * Created in onCreate; its errorDescription methods return text that is empty or null when the
     * value passes, which is what the TextUtils.isEmpty checks below rely on.
     */
    private ValidateInteractor validateInteractor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class inflates the layout and binding runs against the returned view, so the
        // bound fields can be used only after this step.
        View contentView = inflateLayoutResource(R.layout.activity_login);
        ButterKnife.bind(this, contentView);
        // Must run after binding because it toggles the bound phone and email fields.
        checkKeyDataType();

        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.login);
        validateInteractor = new ValidateInteractor(this);
        // Enter on the password field submits only on key-down, so the key-up of the same press
        // does not submit again. Returning true consumes the key. It also requires the text of the
        // active key field, phone or email, to be non-empty.
        editTextPassword.setOnEditKeListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER
                    && !TextUtils.isEmpty(getIntent().getSerializableExtra(KEY_FIELD_TYPE) == KeyFieldTypes.PHONE
                    ? phoneLayout.getPhoneNumber() : editTextEmail.getText())) {
                doLogIn();
                return true;
            } else {
                return false;
            }
        });

        // Asks for the logo bitmap sized to a square of login_logo_size pixels on each side.
        int size = getResources().getDimensionPixelSize(R.dimen.login_logo_size);
        Bitmap logoBitmap = ImagesUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.logo_capital_guide, size, size);
        logoImageView.setImageBitmap(logoBitmap);
    }

    @Override
    public void onDestroy() {
        // Removes the key listener and cancels any login still running, so its result handler does
        // not touch the views of a destroyed activity.
        editTextPassword.setOnEditKeListener(null);
        if (signSubscription != null && !signSubscription.isUnsubscribed())
            signSubscription.unsubscribe();

        super.onDestroy();
    }

    /**
     * Shows only the field for the account type. A missing extra makes the enum switch throw
     * NullPointerException. A value other than PHONE or EMAIL leaves both fields as the layout set
     * them.
     */
    private void checkKeyDataType() {
        switch ((KeyFieldTypes) getIntent().getSerializableExtra("Key field type")) {
            case PHONE:
                editTextEmail.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                phoneLayout.requestFocus();
                phoneLayout.clearFocus();
                break;
            case EMAIL:
                editTextEmail.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                editTextEmail.requestFocus();
                editTextEmail.clearFocus();
                break;
        }
    }

    /**
     * Hides the keyboard on any touch of the background and returns true, so that touch is
     * consumed.
     */
    @OnTouch(R.id.login_main_view)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    @OnClick(R.id.login_log_in)
    void doLogIn() {
        hideSoftKeyboard();

        // The network check comes first, so with no connection nothing is validated and the error
        // text keeps its current state.
        if (!ConnectionUtil.isNetworkConnected(getApplicationContext())) {
            showDialogNoInternetConnection();
            return;
        }
        textViewError.setVisibility(View.INVISIBLE);

        // Counts the checks that pass, one for the key field and one for the password, so 2 means
        // both are valid. Both fields are always checked, so each shows its own error. For
        // example, a bad phone number with a good password gives 1 and nothing is sent.
        int verifyCount = 0;

        // Read again from the intent, so validation follows the same field that checkKeyDataType
        // made visible.
        KeyFieldTypes type = (KeyFieldTypes) getIntent().getSerializableExtra("Key field type");

        switch (type) {
            case PHONE:
                if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()))) {
                    phoneLayout.showError(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()));
                } else verifyCount += 1;
                break;
            case EMAIL:
                if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForEmail(editTextEmail.getText().trim()))) {
                    editTextEmail.showError(validateInteractor.errorDescriptionForEmail(editTextEmail.getText().trim()));
                } else verifyCount += 1;
                break;
        }

        if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPassword(editTextPassword.getText()))) {
            editTextPassword.showError(validateInteractor.errorDescriptionForPassword(editTextPassword.getText()));
        } else
            verifyCount += 1;
        if (verifyCount == 2) {
            showProgress();
            // Locks the inputs and buttons before the request so the user cannot edit or resubmit
            // while it runs.
            setAllComponentsEnabled(false);

            // The request sends the trimmed password, while the check above validated the password
            // as typed.
            Observable<Pair<Boolean, String>> authRequest;
            if (getIntent().getSerializableExtra("Key field type") == KeyFieldTypes.PHONE) {
                authRequest = new AuthInteractor(this)
                    .loginWithPhone(phoneLayout.getPhoneCode(), phoneLayout.getPhoneNumber(), editTextPassword.getText().trim());
            } else {
                authRequest = new AuthInteractor(this).loginWithEmail(editTextEmail.getText().trim(), editTextPassword.getText().trim());
            }
            // Cancels an earlier login that is still running, so only the newest response updates
            // the screen.
            if (signSubscription != null) {
                signSubscription.unsubscribe();
                signSubscription = null;
            }
            // The request runs on an IO thread and the result is delivered on the main thread,
            // where views may be changed.
            signSubscription = authRequest
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(resultPair -> {
                        hideProgress();
                        setAllComponentsEnabled(true);
                        // first is the success flag; when it is false, second carries the message
                        // shown in the alert.
                        if (resultPair.first) {
                            // NEW_TASK together with CLEAR_TASK removes this screen and the rest
                            // of the back stack, so Back from the map does not return here.
                            startActivity(new Intent(getApplicationContext(), VenuesMapActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else {
                            DialogUtil.getAlert(this, getString(R.string.error), resultPair.second).show();
                            // Only the password is cleared, so the key field stays filled for a
                            // retry.
                            editTextPassword.setText("");
                        }
                    }
                );
        }

    }

    private void hideProgress() {
        progressRequest.setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        progressRequest.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.login_forgot_password)
    void doPasswordRecover() {
        if (!ConnectionUtil.isNetworkConnected(getApplicationContext())) {
            showDialogNoInternetConnection();
            return;
        }
        // Only the active key field is checked; the password is not needed to ask for recovery.
        // The email branch uses the boolean verifyEmail and a fixed message instead of an error
        // description.
        KeyFieldTypes type = (KeyFieldTypes) getIntent().getSerializableExtra("Key field type");
        switch (type) {
            case PHONE:
                if (!TextUtils.isEmpty(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()))) {
                    phoneLayout.showError(validateInteractor.errorDescriptionForPhone(phoneLayout.getPhoneNumber()));
                    return;
                }
                break;
            case EMAIL:
                if (!validateInteractor.verifyEmail(editTextEmail.getText().trim())) {
                    editTextEmail.showError(getString(R.string.error_email_is_not_valid));
                    return;
                }
                break;
        }

        showProgress();
        setAllComponentsEnabled(false);

        // Sends the trimmed email and both phone values whatever the account type, with null as
        // the fourth argument.
        new RestClient().getApiService().postPasswordRecover(
                new SignRequest(
                        editTextEmail.getText().trim(),
                        phoneLayout.getPhoneCode(),
                        phoneLayout.getPhoneNumber(),
                        null).convertToParamsMap(),
                new MainRetrofitCallback<SignResponse>() {
                    @Override
                    public void success(SignResponse signResponse, Response response) {
                        hideProgress();
                        setAllComponentsEnabled(true);
                        // Uses the extra names that RecoverActivity reads back when it posts the
                        // code.
                        startActivity(new Intent(LoginActivity.this, RecoverActivity.class)
                                .putExtra("Email value", editTextEmail.getText().trim())
                                .putExtra("Phone code value", phoneLayout.getPhoneCode())
                                .putExtra("Phone value", phoneLayout.getPhoneNumber())
                        );
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        setAllComponentsEnabled(true);

                        // When there is no error, or the error has no body, no dialog appears and
                        // the form is only unlocked.
                        if (error != null) {
                            // Any exception while reading the body or looking up the message, such
                            // as a failed cast to SignResponse, falls back to the generic
                            // server-response dialog.
                            try {
                                if (error.getBody() != null) {
                                    String errorCode = ((SignResponse) error.getBody()).getErrors().getError();
                                    // A generic auth failure on a phone account is looked up under
                                    // the phone-specific key, so the phone version of the message
                                    // is shown.
                                    if (errorCode.equals("AUTH_FAILED") && type == KeyFieldTypes.PHONE) {
                                        errorCode = "AUTH_FAILED_PHONE";
                                    }
                                    String errorStr = getString(APIConstants.errorMessagesMap.get(errorCode));
                                    DialogUtil.getAlert(LoginActivity.this, getString(R.string.error), errorStr).show();
                                }
                            } catch (Exception e1) {
                                DialogUtil.getAlert(LoginActivity.this,
                                        getString(R.string.dialog_server_response),
                                        getString(R.string.dialog_server_response_msg)).show();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.login_or_sign_up)
    void goToSign() {
        // Opens the account-type chooser in registration mode.
        startActivity(new Intent(this, SignSelectTypeActivity.class)
                .putExtra("Sign type", Types.REGISTRATION));
    }

    /**
     * Leaves the error text and the progress bar alone; callers pair it with showProgress and
     * hideProgress.
     */
    private void setAllComponentsEnabled(boolean isEnabled) {
        editTextEmail.setEnabled(isEnabled);
        phoneLayout.setEnabled(isEnabled);
        editTextPassword.setEnabled(isEnabled);
        buttonForgotPassword.setEnabled(isEnabled);
        buttonLogin.setEnabled(isEnabled);
        buttonOrSignUp.setEnabled(isEnabled);
    }
}
