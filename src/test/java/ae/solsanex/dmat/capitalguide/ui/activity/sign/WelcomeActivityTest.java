/*
 * Checks the welcome screen's ways forward under Robolectric with stub servers made for each test.
 * The sign-in and sign-up buttons must open the type choice with the matching sign type, and the
 * contact line must hold a link that starts a mail chooser. Continuing as a guest must sign in a
 * guest user and open the map. That test then syncs subscriptions and venues, opens venue "1", and
 * expects the friends button to start the notification service with the guest-registration
 * command.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.SubscriptionsSync;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesSync;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.dialogs.presentor.NotificationDialogPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import stubs.server.StubServers;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Servers are per test and stopped in tearDown.
        servers = AppHost.startServers(app);
    }

    @After
    public void tearDown() {
        // ButterKnife's click debouncing is re-enabled by a main-looper task; run it before the next test
        shadowOf(Looper.getMainLooper()).idle();
        servers.stop();
    }

    @Test
    public void signInAndSignUpButtonsOpenTheTypeChoice() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_button_sign_in).performClick();
        // getNextStartedActivity pops the intent from Robolectric's queue, so the later call sees
        // the sign-up intent rather than this one again.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignSelectTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BaseSignActivity.Types.LOGIN, next.getSerializableExtra(BaseSignActivity.SIGN_TYPE));
        // Needed between the two clicks: as tearDown notes, the re-enabling of clicks is a
        // main-looper task, and without it the sign-up click is ignored.
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.welcome_button_sign_up).performClick();
        assertEquals(BaseSignActivity.Types.REGISTRATION,
                shadowOf(app).getNextStartedActivity().getSerializableExtra(BaseSignActivity.SIGN_TYPE));
    }

    @Test
    public void theContactLineOpensAnEmailToThePartnersAddress() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView contact = welcome.findViewById(R.id.welcome_text_view_contact_us);
        String email = app.getString(R.string.contact_email);
        // partner_info_label is formatted with the address as its argument; the whole visible text
        // must equal that result.
        assertEquals(app.getString(R.string.partner_info_label, email), contact.getText().toString());
        // Collects every ClickableSpan over the full text; the test uses the first, so the mail
        // link must be the first span.
        ClickableSpan[] links = ((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class);
        links[0].onClick(contact);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The mail intent is wrapped in a chooser; the inner intent under EXTRA_INTENT must list
        // the contact address as its first recipient.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void continueAsGuestSignsInAGuestAndOpensTheMap() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.text_view_continue_without_login).performClick();
        // awaitStarted skips intents with no component, which the guest sign-in can start before
        // the map.
        Intent next = awaitStarted();
        assertEquals(VenuesMapActivity.class.getName(), next.getComponent().getClassName());
        // The guest flag, the saved token and the saved user id must all point at the same guest
        // record; the id is stored as a string, hence String.valueOf.
        assertTrue(PreferencesManager.isGuestMode(app));
        Store.User guest = servers.store().userForToken(PreferencesManager.getUserToken(app));
        assertTrue(guest.guest);
        assertEquals(String.valueOf(guest.id), PreferencesManager.getUserId(app));

        // in a venue, a guest asking for friends gets the registration prompt
        new SubscriptionsSync(app).getObserverSync(0).toBlocking().first();
        new VenuesSync(app).getObserverSync(0).toBlocking().first();
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
        Robolectric.buildActivity(VenueActivity.class).setup().get().findViewById(R.id.venue_module_myfriends_button).performClick();
        Intent prompt;
        // The loop body is empty: the condition pops the next started service and stops at the
        // first one whose component is ServiceNotification, or at null when the queue runs out.
        while ((prompt = shadowOf(app).getNextStartedService()) != null
                && !prompt.getComponent().getClassName().equals(ServiceNotification.class.getName())) {
        }
        // The command is read from the "key_command" extra, with 0 when the extra is missing.
        assertEquals(NotificationDialogPresenter.GUEST_REGISTRATION, prompt.getIntExtra("key_command", 0));
    }

    /** The next screen started (a permission request is not one). */
    private Intent awaitStarted() throws InterruptedException {
        // Up to 200 rounds of idling and a 50 ms sleep, about ten seconds, before it throws
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }
}
