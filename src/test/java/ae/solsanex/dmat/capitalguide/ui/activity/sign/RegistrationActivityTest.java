/*
 * Drives sign-up end to end under Robolectric against a fresh set of stub servers for each test,
 * which tearDown stops. open() reaches the registration screen as a user would: through the
 * sign-type choice and its email button, building the screen from the intent that choice started.
 * The photo test answers each screen the registration starts for a result with a small JPEG
 * written to the expected path. It then fills the form and waits for the map, checking the stored
 * user and the saved token. The second test submits an email the stub store already holds and
 * polls for the error alert.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.registration.RegistrationActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import stubs.server.StubServers;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new set of servers for each test; tearDown stops it so the next test gets its own.
        servers = AppHost.startServers(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void registerWithEmailAndPhotoSignsInAndOpensTheMap() throws Exception {
        // Granted before the click so the photo button has no permission prompt to wait on before
        // it starts the picker that returnFrom expects.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegistrationActivity registration = open();
        // the photo: pick, a 16:9 crop, a 4:3 crop (the crop screen leaves its output in the given file)
        registration.findViewById(R.id.registration_take_photo).performClick();
        // Runs the work the click posted, so the picker's start is recorded before returnFrom
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the pick result carries data, the chosen file as a Uri; the two crop results carry
        // none. Each returnFrom takes the next recorded for-result start, so these calls must
        // follow the order in which the screen starts its requests.
        returnFrom(registration, ImagesUtil.TEMP_IMAGE_PATH, new Intent().setData(Uri.fromFile(new File(ImagesUtil.TEMP_IMAGE_PATH))));
        returnFrom(registration, ImagesUtil.LAND_IMAGE_PATH, null);
        returnFrom(registration, ImagesUtil.SQUARE_IMAGE_PATH, null);
        // Drops the starts recorded during the photo step, so awaitStarted's first intent with a
        // component comes from the sign-up.
        shadowOf(app).clearNextStartedActivities();

        fill(registration, "carol@example.com");
        // awaitStarted polls because the sign-up request finishes after performClick has returned.
        assertEquals(VenuesMapActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Store.User carol = servers.store().userByEmail("carol@example.com");
        assertEquals("Carol", carol.firstName);
        assertNotNull(carol.photoUrl);
        assertNotNull(carol.photoLandscapeUrl);
        // The token saved in preferences must resolve in the stub store to the user the sign-up
        // created, which shows the app signed in as that new user.
        assertEquals(carol.id, servers.store().userForToken(PreferencesManager.getUserToken(app)).id);
    }

    @Test
    public void aTakenEmailShowsItsError() throws Exception {
        fill(open(), "alice@example.com");
        // the progress dialog comes first; the error alert shows its text in a TextView
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView) break;
            Thread.sleep(50);
        }
        TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(app.getString(R.string.error_email_is_used), message.getText().toString());
    }

    private RegistrationActivity open() {
        // The REGISTRATION type is the extra under SIGN_TYPE; the intent the email button then
        // starts is used as is, so whatever extras the choice screen adds reach
        // RegistrationActivity.
        Intent choice = new Intent(app, SignSelectTypeActivity.class)
                .putExtra(BaseSignActivity.SIGN_TYPE, BaseSignActivity.Types.REGISTRATION);
        Robolectric.buildActivity(SignSelectTypeActivity.class, choice).setup().get()
                .findViewById(R.id.sing_select_type_button_email).performClick();
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Both passwords match and the terms box is ticked, leaving the email as the one input that
     * differs between tests; the sign-up click comes last because it submits what the fields hold.
     */
    private static void fill(RegistrationActivity registration, String email) {
        ((EditableInputLayout) registration.findViewById(R.id.registration_first_name)).setText("Carol");
        ((EditableInputLayout) registration.findViewById(R.id.registration_last_name)).setText("Demo");
        ((EditableInputLayout) registration.findViewById(R.id.registration_email)).setText(email);
        ((EditableInputLayout) registration.findViewById(R.id.registration_password)).setText("secret3");
        ((EditableInputLayout) registration.findViewById(R.id.registration_confirm_password)).setText("secret3");
        ((CheckBox) registration.findViewById(R.id.registration_accept_checkbox)).setChecked(true);
        registration.findViewById(R.id.registration_button_sign_up).performClick();
    }

    /** The screen started for a result leaves an image in file and returns. */
    private static void returnFrom(RegistrationActivity registration, String file, Intent data) throws IOException {
        // Takes the next activity this screen started for a result; the result below is delivered
        // against this same intent.
        Intent started = shadowOf(registration).getNextStartedActivityForResult().intent;
        // The parent folders are created first, since FileOutputStream throws when the directory
        // does not exist.
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 32 by 18 pixels is a 16:9 image; it is compressed as JPEG at quality 90 so the
            // screen finds a real image file at the path.
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK and the data to the request the activity made, as a returning screen
        // would.
        shadowOf(registration).receiveResult(started, Activity.RESULT_OK, data);
    }

    /**
     * Polls the main looper up to 200 times, 50 ms apart. Intents without a component are popped
     * and discarded. If none arrives, it throws AssertionError.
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
