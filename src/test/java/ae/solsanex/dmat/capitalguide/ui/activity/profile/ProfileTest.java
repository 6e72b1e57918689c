/*
 * Drives the profile screens under Robolectric against stub servers, signed in as alice before
 * each test, and checks each step twice: once in the UI (the alert text, the screen finishing) and
 * once in alice's record in the stub store. The single test runs one chain of steps that share
 * that record, so order matters. The second password change fails only because the first one has
 * already replaced "secret1" with "secret3". Each screen is built by hand from the intent the
 * screen before it started, and helpers read the latest alert and cast the form fields.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.profile;

import static ae.solsanex.dmat.capitalguide.host.AppHost.idleUntil;
import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.activity.settings.ChangePasswordActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.settings.ProfileSettingsActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;
    private StubServers servers;
    /**
     * The stub store's record for the signed-in user, which the server side updates; assertions
     * read it directly instead of going back through the app.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void viewEditNamesChangePasswordAndSettings() throws Exception {
        UserProfileViewActivity view = Robolectric.buildActivity(UserProfileViewActivity.class).setup().get();
        // The profile loads asynchronously, so this polls until the email field shows the server's
        // address before any click.
        waitFor(() -> "alice@example.com".equals(((InputLayout) view.findViewById(R.id.profile_view_email_input_layout)).getText()));

        // The click only records the start, so the edit screen is built next from the intent it
        // queued.
        view.findViewById(R.id.profile_view_edit_button).performClick();
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class,
                started(view)).setup().get();
        // The edit form is prefilled from the server's first name.
        assertEquals("Alice", field(edit, R.id.edit_profile_name_layout).getText());
        field(edit, R.id.edit_profile_name_layout).setText("Alicia");
        field(edit, R.id.edit_profile_surname_layout).setText("Doe");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor(() -> alertShows(R.string.changes_saved));
        ShadowDialog.getLatestDialog().dismiss();
        // The test expects the edit screen to finish once the saved alert is dismissed.
        waitFor(edit::isFinishing);
        // The names reach the server as separate first and last name fields.
        assertEquals("Alicia Doe", alice.firstName + " " + alice.lastName);
        // a phone number with letters is refused before anything is sent
        view.findViewById(R.id.profile_view_edit_button).performClick();
        UserProfileEditActivity refused = Robolectric.buildActivity(UserProfileEditActivity.class,
                started(view)).setup().get();
        ((PhoneEditLayout) refused.findViewById(R.id.edit_profile_phone_edit_layout)).setPhoneNumber("12345abc");
        shadowOf(refused).clickMenuItem(R.id.action_done);
        // The latest dialog is still the dismissed saved alert, so this idles for up to 3000 ms,
        // and a showing dialog would mean a new alert appeared; the assertion below expects none
        // did.
        idleUntil(3000, () -> ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The phone number stays at its seeded value because the refused form never reaches the
        // server.
        assertEquals("501234567", alice.phoneValue);

        changePassword("secret1", "secret3");
        waitFor(() -> alertShows(R.string.changes_saved));
        assertEquals("secret3", alice.password);
        // "secret1" is no longer the password, so the server refuses it and the stored password
        // stays "secret3".
        changePassword("secret1", "secret4");
        waitFor(() -> alertShows(R.string.error_old_password_is_wrong));
        assertEquals("secret3", alice.password);

        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        SwitchCompat push = settings.findViewById(R.id.profile_settings_switch_notification);
        // Push notifications start enabled for the seeded user.
        assertTrue(push.isChecked());
        push.setChecked(false);
        shadowOf(settings).clickMenuItem(R.id.action_done);
        waitFor(settings::isFinishing);
        // The server stores the switch as 0 when it is off.
        assertEquals(0, alice.sendPush);
        // A fresh settings screen reads the setting back, which shows it was saved and not just
        // left on the old screen.
        SwitchCompat readBack = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get()
                .findViewById(R.id.profile_settings_switch_notification);
        assertFalse(readBack.isChecked());
    }

    /**
     * Fills the old password, the new password and a matching confirmation, then submits. It does
     * not wait for the result, so callers poll for the alert.
     */
    private void changePassword(String old, String changed) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        field(screen, R.id.password_old_edit_layout).setText(old);
        field(screen, R.id.new_password_edit_layout).setText(changed);
        field(screen, R.id.confirm_password_edit_layout).setText(changed);
        shadowOf(screen).clickMenuItem(R.id.action_done);
    }

    /**
     * Null-safe before any dialog exists. It is true only while the latest dialog is showing and
     * its custom view is a TextView holding exactly the given string resource.
     */
    private boolean alertShows(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getView() instanceof TextView
                && app.getString(message).equals(((TextView) shadowOf(dialog).getView()).getText().toString());
    }

    /**
     * The generic findViewById infers the return type, so an id for some other kind of view fails
     * here with a ClassCastException.
     */
    private static EditableInputLayout field(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
