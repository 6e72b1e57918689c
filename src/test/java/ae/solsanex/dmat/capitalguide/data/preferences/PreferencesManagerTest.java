/*
 * Checks under Robolectric that PreferencesManager reports no sign-in on a fresh application, and
 * that storing a token both signs the user in and returns that token unchanged.
 */
package ae.solsanex.dmat.capitalguide.data.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ae.solsanex.dmat.capitalguide.R;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    @Test
    public void storedTokenMakesTheUserSignedIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms the app's own resources are loaded before the preference checks run.
        assertEquals("Capital Guide", context.getString(R.string.app_name));
        assertFalse(PreferencesManager.isUserLoggedIn(context));
        PreferencesManager.setUserToken(context, "token-1");
        assertTrue(PreferencesManager.isUserLoggedIn(context));
        assertEquals("token-1", PreferencesManager.getUserToken(context));
    }
}
