/*
 * Keeps the mall id and invite token needed to invite a user in one static slot shared across the
 * process. createInstance replaces that slot and getInstance reads it back, returning null before
 * the first create or after destroy. buildUri turns the held pair into query parameters.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign.model;

import android.net.Uri;

/**
 * Single instance to get all data that need for invite user
 */
public class InviteModelSingleton {

    public static final String KEY_MALLID = "mallId";
    public static final String KEY_INVITING_TOKEN = "inviteToken";

    static InviteModelSingleton instance;

    long mallId;
    String inviteToken;

    public InviteModelSingleton() {
    }

    public InviteModelSingleton(long mallId, String token) {
        this.mallId = mallId;
        this.inviteToken = token;
    }

    public static synchronized InviteModelSingleton createInstance(long mallId, String token){
        instance = new InviteModelSingleton(mallId, token);
        return instance;
    }

    public static synchronized InviteModelSingleton getInstance() {
        return instance;
    }

    public static void destroy(){
        instance = null;
    }

    public long getMallId() {
        return mallId;
    }

    public String getInviteToken() {
        return inviteToken;
    }

    /**
     * Builds a Uri with no scheme or path, only the two query parameters; for mallId 42 and token
     * abc it reads ?mallId=42&inviteToken=abc.
     */
    public Uri buildUri(){
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter(KEY_MALLID, String.valueOf(mallId))
                .appendQueryParameter(KEY_INVITING_TOKEN, inviteToken);
        return builder.build();
    }
}
