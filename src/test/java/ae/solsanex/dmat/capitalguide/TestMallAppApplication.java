package ae.solsanex.dmat.capitalguide;

import com.squareup.otto.Subscribe;

import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEventExclude;
import ae.solsanex.dmat.capitalguide.events.FinishNavigationStackEvent;
import ae.solsanex.dmat.capitalguide.events.retrofit.RetrofitUnauthorizedEvent;
import ae.solsanex.dmat.capitalguide.events.retrofit.RetrofitUpgradeVersionEvent;

/**
 * Robolectric creates this instead of MallAppApplication (its Test-prefix rule), so the real app
 * runs as it is, but for one thing: Robolectric ends every test by calling onTerminate, which no
 * device does, and the app's onTerminate ends the process. That call alone is skipped; the app's
 * own call (its last screen destroyed) still runs the real one. Otto looks for @Subscribe methods
 * on the registered object's own class only, so the app's handlers are named here again.
 */
public class TestMallAppApplication extends MallAppApplication {

    @Override
    public void onTerminate() {
        for (StackTraceElement caller : new Throwable().getStackTrace()) {
            if (caller.getMethodName().equals("tearDownApplication")) return;
        }
        super.onTerminate();
    }

    @Override
    @Subscribe
    public void onFinishNumberOfActivities(FinishActivitiesEvent event) {
        super.onFinishNumberOfActivities(event);
    }

    @Override
    @Subscribe
    public void onFinishNumberOfActivitiesExclude(FinishActivitiesEventExclude event) {
        super.onFinishNumberOfActivitiesExclude(event);
    }

    @Override
    @Subscribe
    public void onFinishNavigationStack(FinishNavigationStackEvent event) {
        super.onFinishNavigationStack(event);
    }

    @Override
    @Subscribe
    public void onUpgradeVersion(RetrofitUpgradeVersionEvent event) {
        super.onUpgradeVersion(event);
    }

    @Override
    @Subscribe
    public void onUnauthorized(RetrofitUnauthorizedEvent event) {
        super.onUnauthorized(event);
    }
}
