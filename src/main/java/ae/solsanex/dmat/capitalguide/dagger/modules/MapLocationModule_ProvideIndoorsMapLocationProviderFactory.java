/*
 * Adapts the module's Indoors location-provider method to Dagger's Factory interface, so a
 * component can hold it as a Provider.
 */
package ae.solsanex.dmat.capitalguide.dagger.modules;

import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls MapLocationModule.provideIndoorsMapLocationProvider() on every get(); the
 * component wraps it in a ScopedProvider to keep one instance.
 */
public final class MapLocationModule_ProvideIndoorsMapLocationProviderFactory
    implements Factory<IndoorsMapLocationProvider> {
  private final MapLocationModule module;

  public MapLocationModule_ProvideIndoorsMapLocationProviderFactory(MapLocationModule module) {
    // Checked only with assertions enabled; a null module otherwise fails at the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public IndoorsMapLocationProvider get() {
    // Each call runs the module method again; a null result becomes a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        module.provideIndoorsMapLocationProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IndoorsMapLocationProvider> create(MapLocationModule module) {
    return new MapLocationModule_ProvideIndoorsMapLocationProviderFactory(module);
  }
}
