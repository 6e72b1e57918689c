/*
 * Started service that forwards car location checks to one CarCheckLocationUpdate helper, either
 * at once or through the helper's delayed timer, chosen by an integer command. Commands run only
 * while the app is in the foreground; in the background the service stops itself, and onDestroy
 * tears down the helper's timer.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.domain.car.CarCheckLocationUpdate;
import ae.solsanex.dmat.capitalguide.util.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ServiceCheckLocationChanged extends Service{

    public static final int COMMAND_CHECK_CAR = 101;
    public static final int COMMAND_CHECK_CAR_DELAY = 102;
    public static final String KEY_COMMAND = "key_command";

    /**
     * Created in onCreate and shared by both commands, so the timer started by the delay command
     * is the one destroyed in onDestroy.
     */
    CarCheckLocationUpdate carCheckLocationUpdate;

    @Override
    public void onCreate() {
        super.onCreate();

        this.carCheckLocationUpdate = new CarCheckLocationUpdate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Utils.isAppIsInBackground(ServiceCheckLocationChanged.this)) {
            if (intent != null && intent.getExtras() != null) {
                // Defaults to 0, which matches neither command and so does nothing.
                int command = intent.getIntExtra(KEY_COMMAND, 0);

                switch (command) {
                    case COMMAND_CHECK_CAR:
                         this.carCheckLocationUpdate.checkLocation(this);
                         break;
                    case COMMAND_CHECK_CAR_DELAY:
                        carCheckLocationUpdate.startTimerDelayCheckLocationForCar(this);
                        break;
                }
            }
        } else {
            // Stopping the service, rather than just skipping the command, leads to onDestroy,
            // which destroys the helper's timer.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        carCheckLocationUpdate.destroyTimer();
        super.onDestroy();
    }
}
