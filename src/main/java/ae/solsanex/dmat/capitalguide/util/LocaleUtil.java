/*
 * Finds the locale that the app's current resource configuration uses.
 */
package ae.solsanex.dmat.capitalguide.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {

    /**
     * The locale the app's resources are shown in.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From Android N the configuration holds a locale list whose first entry is the main one;
        // before that it has a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
