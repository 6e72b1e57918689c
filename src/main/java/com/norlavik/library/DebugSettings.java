package com.norlavik.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Debug overrides of the backend address, kept in the shared preferences file
 * {@value #PREFERENCES}: "server_url" replaces the base URL (scheme, host and port, e.g.
 * "http://127.0.0.1:8080/") and "server_path" the REST path. They are read when the HTTP client
 * is first used in a process, so they must be set before that.
 */
public class DebugSettings {

    public static final String PREFERENCES = "com.norlavik.debug_settings";

    public static final String KEY_SERVER_URL = "server_url";

    public static final String KEY_SERVER_PATH = "server_path";

    /**
     * The base URL override, or null when none is set (or there is no context yet).
     */
    public static String getServerUrl(Context context) {
        if (context == null) {
            return null;
        }
        return preferences(context).getString(KEY_SERVER_URL, null);
    }

    public static String getServerPath(String defaultPath, Context context) {
        if (context == null) {
            return defaultPath;
        }
        return preferences(context).getString(KEY_SERVER_PATH, defaultPath);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
