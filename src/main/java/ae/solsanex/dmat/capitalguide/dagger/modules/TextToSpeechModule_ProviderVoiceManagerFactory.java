/*
 * Builds a voice manager from the module after first pulling the Context from the given provider,
 * so the voice manager gets whatever Context that provider supplies.
 */
package ae.solsanex.dmat.capitalguide.dagger.modules;

import ae.solsanex.dmat.capitalguide.tts.IVoiceManager;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls TextToSpeechModule.providerVoiceManager(Context) on every get(), so each injection gets a
 * new voice manager.
 */
public final class TextToSpeechModule_ProviderVoiceManagerFactory implements Factory<IVoiceManager> {
  private final TextToSpeechModule module;

  private final Provider<Context> contextProvider;

  public TextToSpeechModule_ProviderVoiceManagerFactory(
      TextToSpeechModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    // Both asserts run only with assertions enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public IVoiceManager get() {
    // The Context is fetched on every call. In DaggerAppComponent that provider is scoped, so each
    // voice manager gets the same Context. A null result becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.providerVoiceManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IVoiceManager> create(
      TextToSpeechModule module, Provider<Context> contextProvider) {
    return new TextToSpeechModule_ProviderVoiceManagerFactory(module, contextProvider);
  }
}
