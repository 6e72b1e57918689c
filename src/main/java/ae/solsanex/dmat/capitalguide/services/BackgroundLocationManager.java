/*
 * Runs a timed burst of location detection each time the app moves to the background. It holds a
 * partial wake lock and asks its callback to start detection. The burst ends after 30 seconds or
 * three reported fixes, whichever comes first, and then a wakeup alarm is set five minutes ahead.
 * Returning to the foreground cancels the pending timeout, releases the lock and restarts
 * detection through the callback.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.services.broadcast.BackgroundLocationUpdateReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

public class BackgroundLocationManager {

  private final static String KEEP_AWAKE_TAG = "KEEP_AWAKE_TAG";
  private static final int DETECT_LOCATION_TIMEOUT = 30000;//30 sec
  private static final int ALARM_PENDING_TIMEOUT = 300000;//5 min
  private final static int LOCATION_DETECTED_TIMES = 3;

  private PowerManager.WakeLock wakeLock;

  private boolean isInBackground;

  /**
   * Countdown of fixes still needed before the background burst ends; reset to
   * LOCATION_DETECTED_TIMES at the start of each burst.
   */
  private int detectedLocationTimes = 0;
  /**
   * Bound to the looper of the thread that constructs this manager, so the timeout runnable runs
   * on that thread.
   */
  private Handler handler = new Handler();
  private Runnable runnableStartDelayCheck;
  private CallbackBackgroundManger callbackBackgroundManger;

  public BackgroundLocationManager(Context context, CallbackBackgroundManger callbackBackgroundManger) {
    this.callbackBackgroundManger = callbackBackgroundManger;
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
        context.getPackageName() + KEEP_AWAKE_TAG);
  }

  public void setInBackground(Context context, boolean inBackground) {
    // Repeated reports of an unchanged state are ignored, so a burst is not restarted and the wake
    // lock is not acquired twice.
    if (isInBackground == inBackground) {
      return;
    }
    isInBackground = inBackground;
    if (!isInBackground) {
      handler.removeCallbacks(runnableStartDelayCheck);
      stopKeepAwake();
      callbackBackgroundManger.startService();
    } else {
      startBackgroundLocationDetect(context);
      keepAwake();
    }
  }

  private void startBackgroundLocationDetect(Context context) {
    detectedLocationTimes = LOCATION_DETECTED_TIMES;
    callbackBackgroundManger.startService();
    // Kept in a field so that returning to the foreground can cancel exactly this pending timeout.
    runnableStartDelayCheck = () -> stopDetectingInBg(context);
    handler.postDelayed(runnableStartDelayCheck, DETECT_LOCATION_TIMEOUT);
  }

  private void stopDetectingInBg(Context context){
    stopKeepAwake();
    startAlarmDetectInBackgroundMode(context);
    callbackBackgroundManger.stopService();
  }


  public boolean detectedLocation(Context context) {
    // The counter only drops while in background. Example: a burst starts at 3, calls bring it to
    // 2, 1, 0, and the third call returns true and ends the burst.
    boolean shouldStop = isInBackground && --detectedLocationTimes <= 0;
    if (shouldStop) {
      stopDetectingInBg(context);
    }
    return shouldStop;
  }

  private void startAlarmDetectInBackgroundMode(Context context) {
    AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, BackgroundLocationUpdateReceiver.class);
    // The same request code and intent are used each time, so a new alarm replaces the earlier
    // pending one rather than adding another.
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    alarmService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_PENDING_TIMEOUT, alarmIntent);
  }

  private void keepAwake() {
    wakeLock.acquire();
  }

  private void stopKeepAwake() {
    // Guarded because releasing an unheld lock throws; both the timeout and the foreground switch
    // can reach this method.
    if (wakeLock.isHeld()) {
      wakeLock.release();
    }
  }


  public interface CallbackBackgroundManger {
    void startService();
    void stopService();
  }


}
