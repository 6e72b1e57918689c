package ae.solsanex.dmat.capitalguide.api.model.sign;

import ae.solsanex.dmat.capitalguide.api.APIConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a password recovery: the recovery code (only when confirming), email or phone
 * code and value, and the new password.
 */
public class SignRequest
{
    private String code;

    private String email;

    private String phoneCode;

    private String phoneValue;

    private String password;

    public SignRequest(String email, String phoneCode, String phoneValue, String password) {
        this(null, email, phoneCode, phoneValue, password);
    }

    public SignRequest(String code, String email, String phoneCode, String phoneValue, String password) {
        this.code = code;
        this.email = email;
        this.phoneCode = phoneCode;
        this.phoneValue = phoneValue;
        this.password = password;
    }

    /**
     * Null values are left out of the map.
     */
    public Map<String, String> convertToParamsMap() {
        Map<String, String> params = new HashMap<>();
        if (code != null) {
            params.put(APIConstants.CODE_PARAM, code);
        }
        if (email != null) {
            params.put(APIConstants.EMAIL_PARAM, email);
        }
        if (phoneCode != null) {
            params.put(APIConstants.PHONE_CODE_PARAM, phoneCode);
        }
        if (phoneValue != null) {
            params.put(APIConstants.PHONE_VALUE_PARAM, phoneValue);
        }
        if (password != null) {
            params.put(APIConstants.PASSWORD_PARAM, password);
        }
        return params;
    }
}
