package ae.solsanex.dmat.capitalguide.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * One Otto bus for the whole app. The bus only accepts calls on the main thread; code on other
 * threads posts through getMainLoopInstance(), which hands the event to the same bus on the main
 * looper.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();
    private static final MainLoopBus MAIN_LOOP_BUS = new MainLoopBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    public static MainLoopBus getMainLoopInstance() {
        return MAIN_LOOP_BUS;
    }

    /**
     * Posts to the subscribers of getInstance(), always from the main thread.
     */
    public static final class MainLoopBus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private MainLoopBus() {
        }

        public void post(final Object event) {
            mainHandler.post(() -> BUS.post(event));
        }
    }
}
