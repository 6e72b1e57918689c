/*
 * Wires the route manager's dependencies. The builder collects the two modules, build() checks
 * them, and initialize() chains the factories so that the single Context feeds both the voice
 * manager and the injector. inject() then sets those dependencies on a RouteManager the caller has
 * already created.
 */
package ae.solsanex.dmat.capitalguide.dagger.components;

import ae.solsanex.dmat.capitalguide.dagger.modules.AppModule;
import ae.solsanex.dmat.capitalguide.dagger.modules.AppModule_ProvideContextFactory;
import ae.solsanex.dmat.capitalguide.dagger.modules.TextToSpeechModule;
import ae.solsanex.dmat.capitalguide.dagger.modules.TextToSpeechModule_ProviderVoiceManagerFactory;
import ae.solsanex.dmat.capitalguide.domain.navigation.RouteManager;
import ae.solsanex.dmat.capitalguide.domain.navigation.RouteManager_MembersInjector;
import ae.solsanex.dmat.capitalguide.tts.IVoiceManager;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Shares one Context for the life of this component; the voice manager is unscoped, so every
 * injected RouteManager gets a new one.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> provideContextProvider;

  private Provider<IVoiceManager> providerVoiceManagerProvider;

  private MembersInjector<RouteManager> routeManagerMembersInjector;

  private DaggerAppComponent(Builder builder) {
    // The assert runs only when assertions are enabled; build() already refuses missing modules.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Created first because the next two providers take it. ScopedProvider keeps the first Context
    // it gets and hands it back on later calls.
    this.provideContextProvider =
        ScopedProvider.create(AppModule_ProvideContextFactory.create(builder.appModule));

    this.providerVoiceManagerProvider =
        TextToSpeechModule_ProviderVoiceManagerFactory.create(
            builder.textToSpeechModule, provideContextProvider);

    // The injector holds providers, not values, so each inject() call asks them anew.
    this.routeManagerMembersInjector =
        RouteManager_MembersInjector.create(providerVoiceManagerProvider, provideContextProvider);
  }

  @Override
  public void inject(RouteManager routeManager) {
    // Works on an existing instance and returns nothing; the RouteManager is not created here.
    routeManagerMembersInjector.injectMembers(routeManager);
  }

  public static final class Builder {
    private AppModule appModule;

    private TextToSpeechModule textToSpeechModule;

    /**
     * Private, so a builder comes only from builder().
     */
    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // Null is rejected here at once, so build() only has to catch a module that was never set.
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }

    public Builder textToSpeechModule(TextToSpeechModule textToSpeechModule) {
      if (textToSpeechModule == null) {
        throw new NullPointerException("textToSpeechModule");
      }
      this.textToSpeechModule = textToSpeechModule;
      return this;
    }

    public AppComponent build() {
      // Both modules feed the RouteManager injection, so building without either fails.
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      if (textToSpeechModule == null) {
        throw new IllegalStateException("textToSpeechModule must be set");
      }
      return new DaggerAppComponent(this);
    }
  }
}
