/*
 * Shows the splash layout for one second, then finishes itself. Before finishing, it opens the
 * venues map when a user token is stored and the welcome screen when none is. onDestroy drops the
 * pending redirect and releases the view bindings.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.WelcomeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the redirect runs.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1000;

    private Unbinder unbinder;

    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra("IGNORE_NETWORK", true);

        View rootView = inflateLayoutResource(R.layout.activity_splash);
        unbinder = ButterKnife.bind(this, rootView);
        hideToolBar();

        handler.postDelayed(() -> {
            Intent mainIntent = new Intent();
            // A non-null stored token goes to the map; a null token, as on a first run, goes to
            // the welcome screen.
            if (PreferencesManager.getUserToken(SplashActivity.this) != null) {
                mainIntent = new Intent(SplashActivity.this, VenuesMapActivity.class);
            } else {
                mainIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
            }

            startActivity(mainIntent);
            // Finishing right after startActivity keeps the splash out of the back stack.
            finish();
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback, so a splash closed within the second never
        // starts the next screen.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        super.onDestroy();
    }
}
