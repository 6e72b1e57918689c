/*
 * Signs in through the type-choice screen and LoginActivity against freshly started stub servers,
 * with no user signed in beforehand. logIn builds SignSelectTypeActivity with the LOGIN type and
 * clicks the email or phone button. It then builds LoginActivity from the intent that click
 * queued, fills the key and password fields, and presses log in. Server replies arrive
 * asynchronously, so awaitStarted and awaitAlertText poll the main looper up to 200 times with 50
 * ms sleeps, about 10 s, before failing. Assertions compare what the app stored (token, user id,
 * local user row) with the stub store's records.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.login.LoginActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.login.RecoverActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.PhoneEditLayout;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void signInWithEmailStoresTheUserAndOpensTheMap() throws Exception {
        logIn("alice@example.com", "secret1");
        assertEquals(VenuesMapActivity.class.getName(), awaitStarted().getComponent().getClassName());
        long aliceId = servers.store().userByEmail("alice@example.com").id;
        // The stored token is one the server maps back to alice.
        assertEquals(aliceId, servers.store().userForToken(PreferencesManager.getUserToken(app)).id);
        // The user id is saved in preferences as the decimal string of the server id.
        assertEquals(String.valueOf(aliceId), PreferencesManager.getUserId(app));
        // The signed-in user is also written to the local database under that id.
        assertEquals("alice@example.com", UserDBSession.getUserById(app, String.valueOf(aliceId)).getEmail());
    }

    @Test
    public void badFieldsAreRefusedHereAndAWrongPasswordGetsTheServersMessage() throws Exception {
        // An empty email gets the required-field error.
        LoginActivity login = logIn("", "secret1");
        assertEquals(app.getString(R.string.error_email_is_required), error(login, R.id.login_email_layout));
        // "alice" has no domain, so it gets the not-valid error; the empty password also gets its
        // own error in the same pass.
        login = logIn("alice", "");
        assertEquals(app.getString(R.string.error_email_is_not_valid), error(login, R.id.login_email_layout));
        assertEquals(app.getString(R.string.error_password_required), error(login, R.id.login_password_layout));
        // No alert has appeared, so these refusals stay on the form fields.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        logIn("alice@example.com", "wrong1");
        // A wrong password for a valid email gets the server's login-failure text in an alert.
        assertEquals(app.getString(R.string.error_login_pass_data), awaitAlertText());
        // A failed sign-in leaves no token stored.
        assertNull(PreferencesManager.getUserToken(app));
    }

    @Test
    public void recoveredPasswordSignsIn() throws Exception {
        LoginActivity login = logIn("alice@example.com", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The recover screen is reached from the login screen's forgot-password link.
        login.findViewById(R.id.login_forgot_password).performClick();
        Intent recoverIntent = awaitStarted();
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class, recoverIntent).setup().get();
        // The recovery code is read straight from the stub store, as a user would get it from
        // outside the app.
        String code = servers.store().userByEmail("alice@example.com").recoverCode;
        ((EditableInputLayout) recover.findViewById(R.id.recover_code)).setText(code);
        ((EditableInputLayout) recover.findViewById(R.id.recover_password)).setText("fresh7");
        ((EditableInputLayout) recover.findViewById(R.id.recover_confirm_password)).setText("fresh7");
        shadowOf(recover).clickMenuItem(R.id.action_done);
        // the success alert leads to Welcome when it goes
        assertEquals(app.getString(R.string.sign_password_changed), awaitAlertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(WelcomeActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // The new password works for a normal sign-in afterwards.
        logIn("alice@example.com", "fresh7");
        assertEquals(VenuesMapActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void signInWithPhoneGetsThePhoneTextForAWrongPassword() throws Exception {
        // The phone key gets its own wrong-password text, different from the email one.
        logIn(R.id.sing_select_type_button_phone, "501234567", "wrong1");
        assertEquals(app.getString(R.string.error_login_phone_pass_data), awaitAlertText());
        logIn(R.id.sing_select_type_button_phone, "501234567", "secret1");
        assertEquals(VenuesMapActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aRefusedTokenLeadsToWelcomeAndSigningInAgainWorks() throws Exception {
        logIn("alice@example.com", "secret1");
        assertEquals(VenuesMapActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // the session ends on the server; the app's next call with the stored token is refused
        servers.store().revokeToken(PreferencesManager.getUserToken(app));
        Robolectric.buildService(MainSyncService.class, new Intent(app, MainSyncService.class)
                .putExtra(MainSyncService.KEY_COMMAND, MainSyncService.COMMAND_SYNC_ALL)).create().startCommand(0, 1);
        // The refused call sends the app to Welcome and clears the stored token.
        assertEquals(WelcomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertNull(PreferencesManager.getUserToken(app));

        logIn("alice@example.com", "secret1");
        assertEquals(VenuesMapActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // A new token is issued on signing in again, and the server maps it to alice.
        assertEquals("alice@example.com", servers.store().userForToken(PreferencesManager.getUserToken(app)).email);
    }

    private LoginActivity logIn(String email, String password) {
        return logIn(R.id.sing_select_type_button_email, email, password);
    }

    /** Sign in from the type choice: its email or phone button, then the key field and the password. */
    private LoginActivity logIn(int typeButton, String key, String password) {
        Intent choice = new Intent(app, SignSelectTypeActivity.class)
                .putExtra(BaseSignActivity.SIGN_TYPE, BaseSignActivity.Types.LOGIN);
        Robolectric.buildActivity(SignSelectTypeActivity.class, choice).setup().get()
                .findViewById(typeButton).performClick();
        // Robolectric records activity starts in one shared queue, so the application's shadow
        // returns the intent the type button started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Phone sign-in uses the phone layout for the key; any other button falls back to the
        // email field.
        if (typeButton == R.id.sing_select_type_button_phone) {
            ((PhoneEditLayout) login.findViewById(R.id.login_phone_number_layout)).setPhoneNumber(key);
        } else {
            ((EditableInputLayout) login.findViewById(R.id.login_email_layout)).setText(key);
        }
        ((EditableInputLayout) login.findViewById(R.id.login_password_layout)).setText(password);
        login.findViewById(R.id.login_log_in).performClick();
        return login;
    }

    /**
     * Reads the error set on the TextInputLayout inside the field layout, and returns null when
     * there is none.
     */
    private static String error(LoginActivity login, int fieldId) {
        CharSequence error = ((TextInputLayout) login.findViewById(fieldId)
                .findViewById(R.id.editable_layout_text_input_field)).getError();
        return error == null ? null : error.toString();
    }

    /** The text of the next alert (the app's alerts show it in a TextView). */
    private static String awaitAlertText() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView) {
                return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert");
    }

    /**
     * Consumes the next queued activity start, skipping intents that have no component, and fails
     * the test after about 10 s.
     */
    private Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }
}
