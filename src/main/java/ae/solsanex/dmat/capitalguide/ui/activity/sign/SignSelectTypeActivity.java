/*
 * Lets the user choose email or phone as the key field for either login or registration. The Types
 * value in the SIGN_TYPE extra, which WelcomeActivity sets, decides the toolbar title. It also
 * decides whether the buttons open LoginActivity or RegistrationActivity. The chosen KeyFieldTypes
 * value is passed on in KEY_FIELD_TYPE. The extra is required, because switching on a null enum
 * throws NullPointerException.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.login.LoginActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.registration.RegistrationActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class SignSelectTypeActivity extends BaseSignActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.activity_sign_select_type);
        ButterKnife.bind(this, rootView);

        Types type = (Types) getIntent().getSerializableExtra(SIGN_TYPE);
        switch (type){
            case LOGIN:
                // The title is set only when an action bar is present.
                if(getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.login));
                break;
            case REGISTRATION:
                if(getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.title_activity_registration));
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Outside guest mode, back restarts WelcomeActivity as the root of a new, cleared task. In
        // guest mode it only finishes this screen.
        if(!PreferencesManager.isGuestMode(this)){
            startActivityWithTransition(new Intent(this, WelcomeActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        } else {
            finish();
        }
    }

    @OnClick(R.id.sing_select_type_button_email)
    public void emailTypeSelected(){
        // The sign type is read again from the launching intent on every tap rather than stored in
        // a field.
        Types signType = (Types) getIntent().getSerializableExtra(SIGN_TYPE);
        switch (signType){
            case LOGIN:
                // For example, a LOGIN intent with the email button opens LoginActivity with
                // KeyFieldTypes.EMAIL.
                startActivityWithTransition(new Intent(this, LoginActivity.class).putExtra(KEY_FIELD_TYPE, KeyFieldTypes.EMAIL));
                break;
            case REGISTRATION:
                startActivityWithTransition(new Intent(this, RegistrationActivity.class).putExtra(KEY_FIELD_TYPE, KeyFieldTypes.EMAIL));
                break;
        }
    }

    @OnClick(R.id.sing_select_type_button_phone)
    public void phoneTypeSelected(){
        // Mirrors emailTypeSelected, but passes KeyFieldTypes.PHONE.
        Types signType = (Types) getIntent().getSerializableExtra(SIGN_TYPE);
        switch (signType){
            case LOGIN:
                startActivityWithTransition(new Intent(this, LoginActivity.class).putExtra(KEY_FIELD_TYPE, KeyFieldTypes.PHONE));
                break;
            case REGISTRATION:
                startActivityWithTransition(new Intent(this, RegistrationActivity.class).putExtra(KEY_FIELD_TYPE, KeyFieldTypes.PHONE));
                break;
        }
    }

}
