/*
 * Shared base for the sign screens. It holds the intent extra keys and the two enums that the
 * welcome, type-selection, login and registration screens pass to each other.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;

import android.os.Bundle;

public abstract class BaseSignActivity extends BaseActivity {

    public static final String SIGN_TYPE = "Sign type";
    public static final String KEY_FIELD_TYPE = "Key field type";
    protected static final String PHONE_VALUE = "Phone value";
    protected static final String EMAIL_VALUE = "Email value";
    protected static final String PHONE_CODE_VALUE = "Phone code value";

    /**
     * Types picks login or registration. KeyFieldTypes picks whether the user signs in by phone or
     * by email.
     */
    public enum Types { LOGIN, REGISTRATION }
    public enum KeyFieldTypes { PHONE, EMAIL }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hideNavigationMenu() {
        // Returning true keeps the base activity's navigation menu hidden on every sign screen.
        return true;
    }
}
