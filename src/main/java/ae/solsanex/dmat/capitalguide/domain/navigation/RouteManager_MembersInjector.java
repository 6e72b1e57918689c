/*
 * Fills RouteManager's injected fields under Dagger's MembersInjector contract. The two providers
 * are stored once. Each injectMembers call asks them for an IVoiceManager and a Context and
 * assigns these to ttsManager and context. create is a static factory for the same injector.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation;

import ae.solsanex.dmat.capitalguide.tts.IVoiceManager;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RouteManager_MembersInjector implements MembersInjector<RouteManager> {
  private final Provider<IVoiceManager> ttsManagerProvider;

  private final Provider<Context> contextProvider;

  public RouteManager_MembersInjector(
      Provider<IVoiceManager> ttsManagerProvider, Provider<Context> contextProvider) {
    assert ttsManagerProvider != null;
    this.ttsManagerProvider = ttsManagerProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public void injectMembers(RouteManager instance) {
    // A null target is rejected at once with a NullPointerException that carries a descriptive
    // message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.ttsManager = ttsManagerProvider.get();
    instance.context = contextProvider.get();
  }

  public static MembersInjector<RouteManager> create(
      Provider<IVoiceManager> ttsManagerProvider, Provider<Context> contextProvider) {
    return new RouteManager_MembersInjector(ttsManagerProvider, contextProvider);
  }
}
