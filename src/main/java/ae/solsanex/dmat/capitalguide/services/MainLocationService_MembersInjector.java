/*
 * Fills the two indoor map provider fields of a MainLocationService from Dagger providers. The
 * constructor takes the Service-level injector and both providers, and create simply wraps that
 * constructor. injectMembers first runs the Service-level injection, then takes one instance from
 * each provider and writes it into the service's package-visible fields.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;
import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;

import android.app.Service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainLocationService_MembersInjector implements MembersInjector<MainLocationService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<IndoorsMapLocationProvider> indooRsMapLocationProvider;
  private final Provider<IndoorAtlasMapLocationProvider> indoorAtlasMapLocationProvider;

  public MainLocationService_MembersInjector(MembersInjector<Service> supertypeInjector, 
      Provider<IndoorsMapLocationProvider> indooRsMapLocationProvider, 
      Provider<IndoorAtlasMapLocationProvider> indoorAtlasMapLocationProvider) {
    // These checks run only when assertions are enabled; otherwise a null argument shows up later,
    // during injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert indooRsMapLocationProvider != null;
    this.indooRsMapLocationProvider = indooRsMapLocationProvider;
    assert indoorAtlasMapLocationProvider != null;
    this.indoorAtlasMapLocationProvider = indoorAtlasMapLocationProvider;
  }

  @Override
  public void injectMembers(MainLocationService instance) {
    // A null target fails at once with an explicit message, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get is called on every injection, so whether the service receives a shared or a fresh
    // provider instance depends on the Provider's binding scope.
    instance.indooRsMapLocationProvider = indooRsMapLocationProvider.get();
    instance.indoorAtlasMapLocationProvider = indoorAtlasMapLocationProvider.get();
  }

  public static MembersInjector<MainLocationService> create(MembersInjector<Service> supertypeInjector, 
      Provider<IndoorsMapLocationProvider> indooRsMapLocationProvider, 
      Provider<IndoorAtlasMapLocationProvider> indoorAtlasMapLocationProvider) {
    return new MainLocationService_MembersInjector(
        supertypeInjector, indooRsMapLocationProvider, indoorAtlasMapLocationProvider);
  }
}
