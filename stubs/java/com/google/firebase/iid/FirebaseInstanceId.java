/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase is not taken from a
 * registry here). The token is made once per install from random bytes and kept in the app's
 * shared preferences; needs FirebaseInitProvider in the manifest for the application context.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.provider.FirebaseInitProvider;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            Context context = FirebaseInitProvider.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Firebase is not initialized: FirebaseInitProvider is not in the manifest");
            }
            instance = new FirebaseInstanceId(context);
        }
        return instance;
    }

    public synchronized String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
