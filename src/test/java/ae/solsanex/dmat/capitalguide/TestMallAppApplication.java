package ae.solsanex.dmat.capitalguide;

/**
 * Robolectric creates this instead of MallAppApplication (its Test-prefix rule), so the real app
 * runs as it is, but for one thing: Robolectric ends every test by calling onTerminate, which no
 * device does, and the app's onTerminate ends the process. That call alone is skipped; the app's
 * own call (its last screen destroyed) still runs the real one.
 */
public class TestMallAppApplication extends MallAppApplication {

    @Override
    public void onTerminate() {
        for (StackTraceElement caller : new Throwable().getStackTrace()) {
            if (caller.getMethodName().equals("tearDownApplication")) return;
        }
        super.onTerminate();
    }
}
