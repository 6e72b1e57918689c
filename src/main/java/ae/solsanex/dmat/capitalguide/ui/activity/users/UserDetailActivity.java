/*
 * Shows another user's profile as a read-only screen. onCreate inflates the profile layout through
 * the base class, binds its views and hides the edit button. It then reads the UserObject passed
 * as a serializable extra under USER_EXTRA, and displayUserData fills in the phone, email, photo
 * and title from it. Phone and email rows are hidden when their data is missing, and without the
 * extra the bound views keep their layout defaults.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.users;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

public class UserDetailActivity extends BaseActivity {

    /**
     * Key the users list uses with putExtra, and that onCreate reads back with
     * getSerializableExtra and casts to UserObject.
     */
    public static final String USER_EXTRA = "User";

    @BindView(R.id.profile_view_email_input_layout)
    protected InputLayout emailLayout;

    @BindView(R.id.profile_view_phone_input_layout)
    protected InputLayout phoneLayout;

    @BindView(R.id.user_profile_photo_view)
    ProfilePhotoView photoView;

    @BindView(R.id.profile_view_edit_button)
    FloatingActionButton editProfileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = this.inflateLayoutResource(R.layout.activity_profile);
        ButterKnife.bind(this, v);
        this.setScreenTitle(getString(R.string.title_profile_details));
        // The shared profile layout carries an edit button, but this screen only views a user, so
        // the button is removed from the layout.
        editProfileButton.setVisibility(View.GONE);

        UserObject userObject = (UserObject) getIntent().getSerializableExtra(USER_EXTRA);
        if (userObject != null) {
            displayUserData(userObject);
        }
    }

    private void displayUserData(UserObject userObject) {
        if (userObject != null) {
            // Only the first name is trimmed before the space is added, and null parts become
            // empty. So "Ann " and "Lee" give "Ann Lee", and two nulls give a single space as the
            // title.
            String fullName = (userObject.getFirstName() != null ? userObject.getFirstName() : "").trim() + " "
                    + (userObject.getLastName() != null ? userObject.getLastName() : "");

            // Code "971" and value "555" give "(971) 555". Either part alone still builds some
            // text, but the next line shows the row only when both parts are present.
            String phone = (!TextUtils.isEmpty(userObject.getPhone_code()) ? "(" + userObject.getPhone_code() + ")" : "")
                    + (!TextUtils.isEmpty(userObject.getPhone_value()) ? " " + userObject.getPhone_value() : "");

            phoneLayout.setText(phone);
            phoneLayout.setVisibility(!TextUtils.isEmpty(userObject.getPhone_code()) && !TextUtils.isEmpty(userObject.getPhone_value()) ? View.VISIBLE : View.GONE);

            String email = userObject.getEmail() != null ? userObject.getEmail() : "";
            emailLayout.setText(email);
            emailLayout.setVisibility(!TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);

            // The landscape photo is preferred over the regular one. With neither, no image call
            // is made and the view keeps whatever it already showed.
            if (!TextUtils.isEmpty(userObject.getPhoto_landscape_url())) {
                photoView.displayImageWithUrl(userObject.getPhoto_landscape_url());
            } else if (!TextUtils.isEmpty(userObject.getPhoto_url())) {
                photoView.displayImageWithUrl(userObject.getPhoto_url());
            }
            photoView.setTitle(fullName);
        }
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }
}
