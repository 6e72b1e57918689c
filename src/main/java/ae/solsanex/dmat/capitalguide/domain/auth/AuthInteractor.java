/*
 * Runs login, sign-up and guest registration against the REST API and turns each outcome into a
 * Pair of success flag and localized error message. Each public entry point builds a parameter map
 * and hands it to a private builder that posts the request. On success it stores the token, id and
 * email in preferences, and for login and sign-up it also saves the user record to the database.
 * Sign-up sends a guest id saved by an earlier guest registration when one is present. For login
 * and sign-up, onErrorReturn turns a thrown request error into a false Pair instead of passing it
 * to onError.
 */
package ae.solsanex.dmat.capitalguide.domain.auth;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.ErrorObject;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

import rx.Observable;

public class AuthInteractor {
    /**
     * Tells getLoginObservable which credential was used, so that an AUTH_FAILED rejection of a
     * phone login can be mapped to its own message.
     */
    private final int AUTH_WITH_EMAIL = 1;
    private final int AUTH_WITH_PHONE = 2;
    private Context context;

    public AuthInteractor(Context context) {
        this.context = context;
    }

    public Observable<Pair<Boolean, String>> loginWithEmail(String email, String password) {
        // The phone fields are passed as null, so prepareLoginParamMap leaves them out and only
        // email, password and exclude are sent.
        return getLoginObservable(prepareLoginParamMap(email, null, null, password), AUTH_WITH_EMAIL);
    }

    public Observable<Pair<Boolean, String>> loginWithPhone(String phoneCode, String phoneNumber, String password) {
        return getLoginObservable(prepareLoginParamMap(null, phoneCode, phoneNumber, password), AUTH_WITH_PHONE);
    }

    public Observable<Pair<Boolean, String>> signUpWithEmail(String email, String name, String surname,
                                                             String password, TypedFile imageFile, TypedFile landImageFile) {
        // prepareSignUpParamMap leaves a guest id of 0 out of the request; any other value is sent
        // as the id field.
        long guestId = PreferencesManager.getGuestId(context);
        return getSignUpObservable(prepareSignUpParamMap(guestId, email, null, null, password, name, surname),
                imageFile, landImageFile);
    }

    public Observable<Pair<Boolean, String>> signUpWithPhone(String phoneCode, String phoneValue,
                                                             String name, String surname, String password,
                                                             TypedFile imageFile, TypedFile landImageFile) {
        long guestId = PreferencesManager.getGuestId(context);
        return getSignUpObservable(prepareSignUpParamMap(guestId, null, phoneCode, phoneValue, password, name, surname),
                imageFile, landImageFile);
    }

    public Observable<Pair<Boolean, String>> loginWithGuestRole(Long userId) {
        // A null userId is sent as 0. Preferences are written only when the response reports
        // success, and the Pair's message is always null. There is no onErrorReturn here, so
        // request errors reach the subscriber's onError.
        return new RestClient().getApiService().postRegisterGuest(userId == null ? 0 : userId)
                .flatMap(guestRegisterModel -> {
                    if (guestRegisterModel.isSuccess()) {
                        PreferencesManager.saveGuestId(context, guestRegisterModel.getId());
                        PreferencesManager.setUserToken(context, guestRegisterModel.getToken());
                        // The stored user id is the string form of the same id passed to
                        // saveGuestId.
                        PreferencesManager.setUserId(context, String.valueOf(guestRegisterModel.getId()));
                    }
                    return Observable.just(new Pair<>(guestRegisterModel.isSuccess(), null));
                });
    }

    //private methods
    private Observable<Pair<Boolean, String>> getSignUpObservable(Map<String, String> params, TypedFile imageFile, TypedFile imageLandFile) {
        // Both image files go out in the same request as the parameter map.
        return new RestClient().getApiService().postSignUpRequest(params, imageFile, imageLandFile)
                .flatMap(signResponse -> {
                    String error = null;
                    if (!signResponse.isSuccess()) {
                        // A failed response with no errors object yields a false Pair with a null
                        // message, because the fallback text is applied only in onErrorReturn.
                        if (signResponse.getErrors() != null) {
                            // The server's error code is looked up in
                            // APIConstants.errorMessagesMap to get a string resource id, which is
                            // then resolved through the context.
                            error = context.getString(APIConstants.errorMessagesMap.get(signResponse.getErrors().getError()));
                        }
                    } else {
                        saveUserData(signResponse);
                    }
                    return Observable.just(new Pair<>(signResponse.isSuccess(), error));
                })
                .onErrorReturn(throwable -> {
                    throwable.printStackTrace();
                    String error = null;
                    if (throwable instanceof RetrofitError) {
                        RetrofitError retrofitError = (RetrofitError) throwable;
                        SignResponse signResponse = null;
                        // getBody is wrapped in a try block, so a body that cannot be read as a
                        // SignResponse leaves signResponse null and the generic message is used.
                        try {
                            signResponse = (SignResponse) retrofitError.getBody();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (signResponse != null  && signResponse.getErrors() != null) {
                            error = context.getString(APIConstants.errorMessagesMap.get(signResponse.getErrors().getError()));
                        }
                    }
                    if (error == null) {
                        error = context.getString(R.string.error_out_of_service);
                    }
                    return new Pair<>(false, error);
                });
    }

    /**
     * Follows the same flow as getSignUpObservable but posts to the sign-in endpoint; authType
     * only affects the error mapping in onErrorReturn.
     */
    private Observable<Pair<Boolean, String>> getLoginObservable(Map<String, String> params, int authType) {
        return new RestClient().getApiService().postSignRequest(params)
                .flatMap(signResponse -> {
                    String error = null;
                    if (!signResponse.isSuccess()) {
                        ErrorObject errors = signResponse.getErrors();
                        // Unlike sign-up, this also checks that the error code itself is non-null
                        // before the lookup.
                        if (errors != null && errors.getError() != null) {
                            String errorType = errors.getError();
                            error = context.getString(APIConstants.errorMessagesMap.get(errorType));
                        }
                    } else {
                        saveUserData(signResponse);
                    }
                    return Observable.just(new Pair<>(signResponse.isSuccess(), error));
                })
                .onErrorReturn(throwable -> {
                    throwable.printStackTrace();
                    String error = null;
                    if (throwable instanceof RetrofitError) {
                        RetrofitError retrofitError = (RetrofitError) throwable;
                        String errorType;
                        SignResponse body = (SignResponse) retrofitError.getBody();
                        if (body != null && body.getErrors() != null && body.getErrors().getError() != null) {
                            errorType = body.getErrors().getError();
                            // For example, a phone login rejected with AUTH_FAILED is looked up as
                            // AUTH_FAILED_PHONE, while an email login keeps AUTH_FAILED.
                            if (authType == AUTH_WITH_PHONE && errorType.equals("AUTH_FAILED")) {
                                errorType = "AUTH_FAILED_PHONE";
                            }
                            error = context.getString(APIConstants.errorMessagesMap.get(errorType));
                        }
                    }
                    if (error == null) {
                        // Login falls back to dialog_server_response_msg, whereas sign-up uses
                        // error_out_of_service.
                        error = context.getString(R.string.dialog_server_response_msg);
                    }
                    return new Pair<>(false, error);
                });
    }

    private Map<String, String> prepareLoginParamMap(String email, String phone_code, String phone_value, String password) {
        // Each null argument is left out, so email and phone logins send different sets of keys.
        Map<String, String> result = new HashMap<>();

        if (email != null) {
            result.put("email", email);
        }
        if (phone_code != null) {
            result.put("phone_code", phone_code);
        }
        if (phone_value != null) {
            result.put("phone_value", phone_value);
        }
        if (password != null) {
            result.put("password", password);
        }

        // exclude=admins is added to every login request, whatever the credential type.
        result.put("exclude", "admins");

        return result;
    }

    private Map<String, String> prepareSignUpParamMap(long userId, String email, String phoneCode, String phoneValue,
                                                      String password, String name, String surname) {
        Map<String, String> queryMap = new HashMap<>();
        // 0 is treated as "no guest id"; any other value is sent as id.
        if (userId != 0) {
            queryMap.put("id", String.valueOf(userId));
        }
        // The phone fields are added only as a pair: if either part is null, neither is sent.
        if (phoneCode != null && phoneValue != null) {
            queryMap.put("phone_code", phoneCode);
            queryMap.put("phone_value", phoneValue);
        }
        if (email != null) {
            queryMap.put("email", email.trim());
        }
        // name, surname and password must be non-null here because trim is called on them without
        // a check; email is trimmed only when present.
        queryMap.put("first_name", name.trim());
        queryMap.put("last_name", surname.trim());
        queryMap.put("password", password.trim());

        return queryMap;
    }

    private void saveUserData(SignResponse signResponse) {
        // Stores the whole response in the user database, then copies its token, id and email into
        // preferences.
        UserDBSession.saveUser(context, signResponse);
        PreferencesManager.setUserToken(context, signResponse.getToken());
        PreferencesManager.setUserId(context, signResponse.getId());
        PreferencesManager.setUserEmail(context, signResponse.getEmail());
    }

}
