/*
 * Clears the stored position of the user's cars that are more than 500 metres from the device's
 * last saved location, then arranges a later check. startTimerDelayCheckLocationForCar runs
 * checkLocation at once and schedules one delayed task that starts ServiceCheckLocationChanged
 * with command 102. destroyTimer cancels any pending task. checkLocation reads cars from
 * CarDataManager, filters them by distance, resets their location fields and sends each one
 * through CarDataManager.update on an IO thread.
 */
package ae.solsanex.dmat.capitalguide.domain.car;

import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.services.ServiceCheckLocationChanged;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarCheckLocationUpdate {
    /**
     * Delay before the follow-up task: 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    public static final long CHECK_PERIOD = 5 * 60 * 1000;
    /**
     * Distance in metres, as returned by Location.distanceTo, beyond which a car's location is
     * cleared.
     */
    public static final int MAX_DISTANCE_FOR_CLEAR_LOCATION = 500;
    Timer timer;
    CarDataManager carDataManager;

    public void startTimerDelayCheckLocationForCar(final Context context) {
        checkLocation(context);
        // Cancelling the old Timer keeps only one pending task. A cancelled Timer cannot be
        // scheduled again, so a fresh one is created.
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        // schedule with a delay and no period runs the task once, not repeatedly.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("checkLocation","start timerTask");
                Intent intent = new Intent(context, ServiceCheckLocationChanged.class);
                intent.putExtra("key_command", 102);
                context.startService(intent);
            }
        }, CHECK_PERIOD);
    }

    public void destroyTimer(){
        if(timer!=null) {
            timer.cancel();
        }
        timer = null;
    }


    public void checkLocation(Context context) {
        // -200 marks a coordinate that is not valid
        if (PreferencesManager.getLastLatitude(context) != -200.0F) {
            final Location myLocation = new Location("my");
            myLocation.setLatitude(PreferencesManager.getLastLatitude(context));
            myLocation.setLongitude(PreferencesManager.getLastLongitude(context));
            // Each call creates a new CarDataManager and overwrites the field. The chain below
            // uses that one instance both to read and to update.
            carDataManager = new CarDataManager();
            carDataManager.getAllWithLocationAndNotStatic(context)
                    .filter(carObject -> isCarInRage(carObject,myLocation))
                    .doOnNext(carObject -> {
                        // Clearing writes the same -200 marker that is tested above. The car is
                        // then updated with a null file array, so the cleared fields go to the
                        // server and the returned car is saved locally.
                        carObject.setGps_latitude(-200.0);
                        carObject.setGps_longitude(-200.0);

                        carObject.setIn_mall(-1);
                        carObject.setX(-1);
                        carObject.setY(-1);
                        carObject.setZ(-9999);
                    })
                    .flatMap(carObject -> carDataManager.update(context,carObject,null)
                            .subscribeOn(Schedulers.io()))
                    .toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        if(throwable!=null){
                            throwable.printStackTrace();
                        }
                    })
                    .subscribe(carObjects -> {
                        Log.i("checkLocation","updated:"+carObjects.size());
                    }, Throwable::printStackTrace);
        }
    }

    private boolean isCarInRage(CarObject carObject, Location locationMy) {
        Location locationCar = new Location("");
        locationCar.setLatitude(carObject.getGps_latitude());
        locationCar.setLongitude(carObject.getGps_longitude());
        // Example: a car 650 m away gives true and is cleared; a car 300 m away gives false and
        // keeps its position.
        float distance = locationMy.distanceTo(locationCar);
        Log.i("location:","car distance:"+carObject.getId()+" name:"+carObject.getName()+" distance:"+distance);
        return  distance > MAX_DISTANCE_FOR_CLEAR_LOCATION;
    }

}
