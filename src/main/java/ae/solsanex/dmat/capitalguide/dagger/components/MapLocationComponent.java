package ae.solsanex.dmat.capitalguide.dagger.components;

import ae.solsanex.dmat.capitalguide.dagger.modules.MapLocationModule;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;

import android.app.Application;

import dagger.Component;

import javax.inject.Singleton;

/**
 This component allows to inject dependencies into fields of specified classes.
 */
@Singleton
@Component(modules = {MapLocationModule.class})
public interface MapLocationComponent
{
    // Members injections.
    void inject(MainLocationService service);

    // Component manual injector.
    final class Initializer
    {
        /**
         * Each call makes a new component, so providers are shared only among services injected
         * through the same returned instance.
         */
        public static MapLocationComponent init(Application application)
        {
            return DaggerMapLocationComponent.builder().mapLocationModule(new MapLocationModule(application))
                .build();
        }
    }
}
