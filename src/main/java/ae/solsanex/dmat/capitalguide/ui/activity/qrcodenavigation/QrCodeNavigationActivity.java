/*
 * Handles an incoming link URI by reading its mallId, id and type query parameters and storing
 * them in the shared QRModelSingleton instance. With no saved token or user id, it opens the
 * welcome screen; otherwise it opens the venues map. In both cases the values are stored before
 * the next screen starts, and this activity finishes one second later.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEventExclude;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation.model.QRModelSingleton;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.InviteActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.WelcomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;

public class QrCodeNavigationActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Drops any earlier stored target before this link is parsed.
        QRModelSingleton.destroy();
        // -1 marks a parameter that is missing or not a valid long. For example, mallId=abc gives
        // -1.
        long mallId = -1, id = -1;
        Uri uri = getIntent().getData();
        String mallIdString = uri.getQueryParameter(QRModelSingleton.KEY_MALLID);
        try {
            mallId = TextUtils.isEmpty(mallIdString) ? -1 : Long.parseLong(mallIdString);
        } catch (NumberFormatException ignored) {
        }
        try {
            id = TextUtils.isEmpty(uri.getQueryParameter(QRModelSingleton.KEY_ID)) ? -1 : Long.parseLong(uri.getQueryParameter(QRModelSingleton.KEY_ID));
        } catch (NumberFormatException ignored) {
        }
        String type = uri.getQueryParameter(QRModelSingleton.KEY_TYPE);
        // A local model only; it becomes the shared instance through createInstance.
        QRModelSingleton model = new QRModelSingleton(mallId, id, type);

        // A missing token or a missing user id sends the user to login, and the link target is
        // still stored.
        if (TextUtils.isEmpty(PreferencesManager.getUserToken(this))
                || TextUtils.isEmpty(PreferencesManager.getUserId(this))) {
            startLogin(model);
            return;
        }
        QRModelSingleton.createInstance(model.getMallId(), model.getId(), model.getType());
        startActivity(new Intent(this, VenuesMapActivity.class));
        // Finishes one second after starting the next screen rather than at once.
        new Handler().postDelayed(this::finish,1000);
    }


    private void startLogin(QRModelSingleton model) {
        startLoginActivity(model);
        new Handler().postDelayed(this::finish,1000);
    }

    private void startLoginActivity(QRModelSingleton model) {
        // Posts a bus event that names InviteActivity's simple name as the one to exclude.
        BusProvider.getInstance().post(new FinishActivitiesEventExclude(Collections.singletonList(InviteActivity.class.getSimpleName())));
        Intent intent = new Intent(this, WelcomeActivity.class);
        QRModelSingleton.createInstance(model.getMallId(), model.getId(), model.getType());
        startActivity(intent);
    }
}
