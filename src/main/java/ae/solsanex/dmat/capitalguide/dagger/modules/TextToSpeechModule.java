/*
 * Dagger module that builds the voice manager from a Context taken from the included AppModule;
 * the method is unscoped, so each injection gets a new TTSVoiceManager.
 */
package ae.solsanex.dmat.capitalguide.dagger.modules;

import ae.solsanex.dmat.capitalguide.tts.IVoiceManager;
import ae.solsanex.dmat.capitalguide.tts.impl.TTSVoiceManager;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

@Module(includes = AppModule.class)
public class TextToSpeechModule {

    @Provides
    @NonNull
    public IVoiceManager providerVoiceManager(Context context) {
        return new TTSVoiceManager(context);
    }
}
