/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served by any registry): a
 * Fabric kit whose log goes to android.util.Log and whose keys and user data are kept here.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static volatile String userIdentifier;
    private static volatile String userEmail;

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    /**
     * A null value removes the key.
     */
    public static void setString(String key, String value) {
        if (value == null) {
            keys.remove(key);
        } else {
            keys.put(key, value);
        }
    }

    public static String getString(String key) {
        return keys.get(key);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static String getUserEmail() {
        return userEmail;
    }
}
