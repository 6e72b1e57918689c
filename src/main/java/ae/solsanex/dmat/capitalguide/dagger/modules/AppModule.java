package ae.solsanex.dmat.capitalguide.dagger.modules;

import ae.solsanex.dmat.capitalguide.MallAppApplication;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {
    private MallAppApplication application;

    public AppModule(MallAppApplication application) {
        this.application = application;
    }

    /**
     * The application is the Context of the whole graph, so nothing injected holds an activity.
     */
    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }
}
