package ae.solsanex.dmat.capitalguide.dagger.components;

import ae.solsanex.dmat.capitalguide.dagger.modules.AppModule;
import ae.solsanex.dmat.capitalguide.dagger.modules.TextToSpeechModule;
import ae.solsanex.dmat.capitalguide.domain.navigation.RouteManager;

import dagger.Component;

import javax.inject.Singleton;

/**
 This component allows to inject dependencies into fields of specified classes.
 */
@Singleton
@Component(modules = {AppModule.class, TextToSpeechModule.class})
public interface AppComponent
{
    // Fills RouteManager's injected fields from AppModule and TextToSpeechModule; call before it
    // uses them.
    void inject(RouteManager routeManager);
}
