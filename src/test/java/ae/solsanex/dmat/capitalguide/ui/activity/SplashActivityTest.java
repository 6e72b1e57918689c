/*
 * Checks that the splash screen opens the welcome screen when no user token is stored and the
 * venues map once one is saved.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void storedTokenDecidesTheFirstScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(WelcomeActivity.class.getName(), screenAfterSplash(app));
        // The same application is reused, so the second splash run reads this saved token.
        PreferencesManager.setUserToken(app, "token-1");
        assertEquals(VenuesMapActivity.class.getName(), screenAfterSplash(app));
    }

    private String screenAfterSplash(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the looper clock one second so work the splash posted with a delay runs and
        // starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
