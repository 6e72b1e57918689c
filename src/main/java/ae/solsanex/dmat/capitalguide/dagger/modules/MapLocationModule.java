/*
 * Dagger module that supplies the two indoor map location providers, each marked @Singleton so a
 * component scoped that way hands out one shared instance of each. Only the IndoorAtlas provider
 * needs the Application passed to the constructor; the Indoors provider is built with no
 * arguments.
 */
package ae.solsanex.dmat.capitalguide.dagger.modules;

import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;
import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class MapLocationModule {
    private Application application;

    public MapLocationModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    IndoorsMapLocationProvider provideIndoorsMapLocationProvider(){
        return new IndoorsMapLocationProvider();
    }

    @Provides
    @Singleton
    IndoorAtlasMapLocationProvider provideIndoorAtlasMapLocationProvider(){
        return new IndoorAtlasMapLocationProvider(application);
    }
}
