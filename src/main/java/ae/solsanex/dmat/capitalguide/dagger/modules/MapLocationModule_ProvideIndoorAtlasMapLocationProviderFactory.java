/*
 * Adapts the module's IndoorAtlas location-provider method to Dagger's Factory interface, so a
 * component can hold it as a Provider and ask it for instances.
 */
package ae.solsanex.dmat.capitalguide.dagger.modules;

import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls MapLocationModule.provideIndoorAtlasMapLocationProvider() on every get(); the
 * component wraps it in a ScopedProvider to keep one instance.
 */
public final class MapLocationModule_ProvideIndoorAtlasMapLocationProviderFactory
    implements Factory<IndoorAtlasMapLocationProvider> {
  private final MapLocationModule module;

  public MapLocationModule_ProvideIndoorAtlasMapLocationProviderFactory(MapLocationModule module) {
    // Checked only with assertions enabled; otherwise a null module fails at the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public IndoorAtlasMapLocationProvider get() {
    // A null from the module throws a NullPointerException with this message rather than being
    // injected.
    return Preconditions.checkNotNull(
        module.provideIndoorAtlasMapLocationProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IndoorAtlasMapLocationProvider> create(MapLocationModule module) {
    return new MapLocationModule_ProvideIndoorAtlasMapLocationProviderFactory(module);
  }
}
