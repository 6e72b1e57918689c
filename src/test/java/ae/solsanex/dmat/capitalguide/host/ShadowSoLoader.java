package ae.solsanex.dmat.capitalguide.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no app native-library folder (Robolectric leaves ApplicationInfo.nativeLibraryDir
 * unset), so Fresco's SoLoader.init is put in SoLoader's own test mode: nothing native loads.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
