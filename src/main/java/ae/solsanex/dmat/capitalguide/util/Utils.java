package ae.solsanex.dmat.capitalguide.util;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;

import android.content.Context;

public class Utils {

    /**
     * Reads the foreground flag that ActivityLifeCycleCallbacks keeps in the preferences, so it
     * also answers from services and receivers.
     */
    public static boolean isAppIsInBackground(Context context) {
        return !PreferencesManager.isApplicationInForeground(context);
    }
}
