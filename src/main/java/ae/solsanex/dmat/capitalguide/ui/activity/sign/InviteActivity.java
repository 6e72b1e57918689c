/*
 * Starts handling an invite link. It reads a mall id and an invite token from the launching URI
 * and saves them through InviteModelSingleton.createInstance. If no user token or user id is
 * saved, it opens WelcomeActivity. Otherwise it opens VenuesMapActivity. In both cases it finishes
 * itself one second later. Later screens read the stored invite to carry on.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEventExclude;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.model.InviteModelSingleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Collections;

public class InviteActivity extends Activity {

    private static final String TAG = "InviteActivity";


    public static final String EXTRA_KEY_INVITE = "EXTRA_KEY_INVITE";
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().putExtra("IGNORE_NETWORK", true);
        this.mContext = this;
        // Clears any invite left from an earlier link before this one is read.
        InviteModelSingleton.destroy();


        Uri uri = getIntent().getData();
        String sMallId = uri.getQueryParameter("mallId");
        // An absent or empty mallId becomes -1, and any other text is parsed as a long. For
        // example, ?mallId=42 gives 42, while a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        long mallId = TextUtils.isEmpty(sMallId) ? -1 :  Long.parseLong(sMallId);
        String inviteToken = uri.getQueryParameter("inviteToken");

        // This local instance only carries the two values. The createInstance calls below are what
        // store them.
        InviteModelSingleton inviteModelSingleton = new InviteModelSingleton(mallId, inviteToken);

        // Login is required when either the saved user token or the saved user id is empty.
        if(TextUtils.isEmpty(PreferencesManager.getUserToken(this)) || TextUtils.isEmpty(PreferencesManager.getUserId(this))){
            startLogin(inviteModelSingleton);
        } else{
            InviteModelSingleton.createInstance(inviteModelSingleton.getMallId(), inviteModelSingleton.getInviteToken());
            startActivity(new Intent(InviteActivity.this, VenuesMapActivity.class));
            new Handler().postDelayed(this::finish,1000L);
        }
    }

    private void startLogin(InviteModelSingleton inviteModelSingleton){
        startLoginActivity(inviteModelSingleton);
        new Handler().postDelayed(this::finish,1000L);
    }

    private void startLoginActivity(InviteModelSingleton inviteModelSingleton) {
        // Posts a finish event whose exclusion list holds only this class's simple name.
        BusProvider.getInstance().post(new FinishActivitiesEventExclude(Collections.singletonList(InviteActivity.class.getSimpleName())));
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        // Stores the invite again from the holder's values before WelcomeActivity starts.
        InviteModelSingleton.createInstance(inviteModelSingleton.getMallId(), inviteModelSingleton.getInviteToken());
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
