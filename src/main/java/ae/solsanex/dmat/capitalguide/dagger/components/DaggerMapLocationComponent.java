/*
 * Wires the map location module into location-service injection. The builder demands a module,
 * construction wraps the module's two provider factories in scoped providers, and inject passes a
 * service to a members injector that fills it from those providers. Because the providers are
 * scoped, each location provider is created once per component and then shared.
 */
package ae.solsanex.dmat.capitalguide.dagger.components;

import ae.solsanex.dmat.capitalguide.dagger.modules.MapLocationModule;
import ae.solsanex.dmat.capitalguide.dagger.modules.MapLocationModule_ProvideIndoorAtlasMapLocationProviderFactory;
import ae.solsanex.dmat.capitalguide.dagger.modules.MapLocationModule_ProvideIndoorsMapLocationProviderFactory;
import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;
import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainLocationService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerMapLocationComponent implements MapLocationComponent {
  private Provider<IndoorsMapLocationProvider> provideIndoorsMapLocationProvider;

  private Provider<IndoorAtlasMapLocationProvider> provideIndoorAtlasMapLocationProvider;

  private MembersInjector<MainLocationService> mainLocationServiceMembersInjector;

  private DaggerMapLocationComponent(Builder builder) {
    // The assert runs only when assertions are enabled; the private constructor is reached only
    // from build, which passes its own builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // ScopedProvider caches the first object the factory makes, so every injection from this
    // component gets that same instance.
    this.provideIndoorsMapLocationProvider =
        ScopedProvider.create(
            MapLocationModule_ProvideIndoorsMapLocationProviderFactory.create(
                builder.mapLocationModule));

    this.provideIndoorAtlasMapLocationProvider =
        ScopedProvider.create(
            MapLocationModule_ProvideIndoorAtlasMapLocationProviderFactory.create(
                builder.mapLocationModule));

    // noOp means no supertype members are injected before the service's own fields are filled from
    // the two scoped providers.
    this.mainLocationServiceMembersInjector =
        MainLocationService_MembersInjector.create(
            MembersInjectors.noOp(),
            provideIndoorsMapLocationProvider,
            provideIndoorAtlasMapLocationProvider);
  }

  @Override
  public void inject(MainLocationService service) {
    // Fills the service's injected fields from the two scoped providers built in initialize.
    mainLocationServiceMembersInjector.injectMembers(service);
  }

  public static final class Builder {
    private MapLocationModule mapLocationModule;

    private Builder() {}

    public Builder mapLocationModule(MapLocationModule mapLocationModule) {
      // A null module is rejected here at once, so the check in build catches only a module that
      // was never set.
      if (mapLocationModule == null) {
        throw new NullPointerException("mapLocationModule");
      }
      this.mapLocationModule = mapLocationModule;
      return this;
    }

    public MapLocationComponent build() {
      if (mapLocationModule == null) {
        throw new IllegalStateException("mapLocationModule must be set");
      }
      return new DaggerMapLocationComponent(this);
    }
  }
}
