/*
 * Long-running Android service that gathers the user's position from GPS, indoor providers and
 * beacons and forwards it to a socket connection and to in-app event buses. onCreate wires the
 * pieces in order: injection of the two indoor map providers, Otto and RxBus subscriptions, the
 * socket, the indoor manager and beacon ranging, a BackgroundLocationManager whose callbacks
 * resume or pause indoor listening, and one-time push token registration. onStartCommand stops the
 * service when no user token is stored. Otherwise it pauses indoor listening on low battery or
 * hands the foreground or background state to the background manager. A static reference to the
 * live instance lets other code switch the GPS profile, and onDestroy tears down each piece and
 * clears the manual positioning preferences.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.dagger.components.MapLocationComponent;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusEventApplicationStateChanged;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.ChildDeleteEvent;
import ae.solsanex.dmat.capitalguide.events.LowBatteryEvent;
import ae.solsanex.dmat.capitalguide.events.ads.ShowAdsEvent;
import ae.solsanex.dmat.capitalguide.events.debug.BeaconSignalEvent;
import ae.solsanex.dmat.capitalguide.events.location.GpsLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.LoacationPermissionsEvent;
import ae.solsanex.dmat.capitalguide.events.location.RestartManualPosition;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StartPositioningInVenue;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.navigation.beacons.SNSBeaconManager;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsManager;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsWrapper;
import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;
import ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas.IndoorAtlasMapLocationProvider;
import ae.solsanex.dmat.capitalguide.navigation.maps.indoors.IndoorsMapLocationProvider;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;
import ae.solsanex.dmat.capitalguide.util.Utils;
import ae.solsanex.dmat.capitalguide.websockets.SocketManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainLocationService extends Service
    implements OnLocationUpdatedListener, SNSBeaconManager.OnBeaconLocationListener, AdsManager.OnAdsListener {

  private static final String TAG = "MainLocationService";


  public static final String ON_MAP_EVENT = "on_map_event";
  public static final String BACKGROUND_EVENT = "background_event";
  /**
   * Background GPS profile: the requested interval between fixes in milliseconds and the minimum
   * distance in metres.
   */
  private static final long BACKGROUND_LOCATION_INTERVAL = 10000;
  private static final float BACKGROUND_LOCATION_DISTANCE = 50;

  /**
   * Set in onCreate and cleared in onDestroy only if it still points at this instance;
   * setLocationListening relies on it being null while no service is alive.
   */
  public static MainLocationService mainLocationService;

  private SocketManager socketManager;

  private SNSBeaconManager snsBeaconManager;

  BackgroundLocationManager backgroundLocationManager;

  public static final String ACTION_RUN_BACKGROUND_MODE = "ACTION_RUN_BACKGROUND_MODE";

  Subscription subscribeBusEvents;
  IndoorManager indoorManager;
  @Inject
  IndoorsMapLocationProvider indooRsMapLocationProvider;

  @Inject
  IndoorAtlasMapLocationProvider indoorAtlasMapLocationProvider;

  /**
   * Marks the start as background mode when the app is not in front; onStartCommand does not read
   * the action and checks the app state again itself.
   */
  public static void startLocationService(Context context) {
    Intent intent = new Intent(context, MainLocationService.class);
    if (Utils.isAppIsInBackground(context)) {
      intent.setAction(ACTION_RUN_BACKGROUND_MODE);
    }
    context.startService(intent);
  }

  public static void startLocationService(Context context, String command) {
    Intent intent = new Intent(context, MainLocationService.class);
    if (Utils.isAppIsInBackground(context)) {
      intent.setAction(ACTION_RUN_BACKGROUND_MODE);
    }
    // The given command becomes the action in every case, replacing the background marker set just
    // above.
    intent.setAction(command);
    context.startService(intent);
  }

  /**
   * Returns true only when a live instance exists and the event is ON_MAP_EVENT or
   * BACKGROUND_EVENT; any other string, or no running service, gives false.
   */
  public static boolean setLocationListening(String event){
    boolean executed = false;
    if (mainLocationService != null) {
      switch (event){
        case ON_MAP_EVENT:
          mainLocationService.startOnMapGpsLocationListening();
          executed = true;
          break;
        case BACKGROUND_EVENT:
          mainLocationService.startBackgroundGpsLocationListening();
          executed = true;
          break;
      }
    }

    return executed;
  }

  @Override public void onCreate() {
    super.onCreate();

    Crashlytics.log(1, TAG, "onCreate");

    mainLocationService = this;

    // Injection must come before startIndoorManager, which passes both injected providers into
    // IndoorManager.
    MapLocationComponent.Initializer.init(getApplication()).inject(this);

    // Registers the @Subscribe handlers below; they are unregistered in onDestroy.
    BusProvider.getInstance().register(this);

    //Pause indoor positioning on low battery
    subscribeBusEvents = RxBus.getInstance().toObservable()
        .filter(o -> o instanceof LowBatteryEvent)
        .subscribe(o -> pauseIndoorLocationListening(), Throwable::printStackTrace);

    // Connected before any listening starts, since onLocationUpdated and onIndoorLocationChanged
    // send through it.
    socketManager = new SocketManager(this);
    socketManager.socketConnect();

    startIndoorManager();

    // The callbacks map the manager's start and stop to resuming or pausing indoor and beacon
    // listening. The manager must exist before onStartCommand, which calls setInBackground on it.
    backgroundLocationManager = new BackgroundLocationManager(this, new BackgroundLocationManager.CallbackBackgroundManger() {
      @Override public void stopService() {
        pauseIndoorLocationListening();
      }

      @Override public void startService() {
        resumeInDoorLocationListening();
      }
    });
    // GPS starts with the background profile; only setLocationListening swaps it for the map
    // profile.
    startBackgroundGpsLocationListening();

    // The token is sent only once and only when a user is logged in. The flag is set once the
    // server has responded.
    if(!PreferencesManager.isNotificationSendTokenToServer(this)){
      // With no stored user token nothing is subscribed or sent, and the attempt is repeated on a
      // later onCreate.
      if(!TextUtils.isEmpty(PreferencesManager.getUserToken(this))){
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "token " + (token != null ? "received" : "null"));
        if (token != null) {
          sendRegistrationToServer(token);
        }
      }
    }
    subscriveOnBusEvent();
  }

  private void sendRegistrationToServer(String token) {
     // Runs on the io scheduler. The sent flag is stored only when a response arrives, so an error
     // leaves it false and registration is tried again the next time the service is created.
     new RestClient().getApiService().subscrubeUserDeviceToPush(PreferencesManager.getUserId(this),
         PreferencesManager.getUserToken(this), token, "gcm")
         .subscribeOn(Schedulers.io())
         .subscribe(new Action1<BaseResponse>() {
            @Override public void call(BaseResponse baseResponse) {
              Log.wtf("server register respons:", baseResponse.getStatus());
              PreferencesManager.setNotificationSendTokenToServer(MainLocationService.this, true);
            }
          }, Throwable::printStackTrace);

  }

  private Subscription subscription;
  /**
   * A second RxBus subscription, kept in subscription and released in onDestroy. A
   * granted-permission event restarts background GPS, which is skipped if permission was missing
   * at onCreate.
   */
  private void subscriveOnBusEvent(){
    subscription = RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {

      @Override
      public void call(Object o) {
        if (o instanceof LoacationPermissionsEvent) {
          if (((LoacationPermissionsEvent) o).isAllowed()) {
            startBackgroundGpsLocationListening();
          }
        } else if (o instanceof ShowAdsEvent) {
          // newly seen beacon ads raise the ads notice
          ServiceNotification.showNotificationForAds(MainLocationService.this);
        }
      }
    }, Throwable::printStackTrace
    );
  }

  /**
   * Reuses an existing IndoorManager but always calls startRangingBeacons, which itself creates
   * the beacon manager only once.
   */
  private void startIndoorManager() {
    if (indoorManager == null) {
      indoorManager = new IndoorManager(this, indooRsMapLocationProvider, indoorAtlasMapLocationProvider);
    }
    startRangingBeacons();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    Crashlytics.log(1, TAG, "onStartCommand");

    // Without a user token the service stops itself and nothing else in this call runs.
    if (TextUtils.isEmpty(PreferencesManager.getUserToken(this))) {
      stopSelf();
    } else {
      if (PreferencesManager.isLowBatteryState(this)){
        pauseIndoorLocationListening();
      } else {
        // Lets the background manager start or end a detection burst; a call with the unchanged
        // state does nothing.
        backgroundLocationManager.setInBackground(this,
            Utils.isAppIsInBackground(this));
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onDestroy() {
    Crashlytics.log(1, TAG, "onDestroy");

    // Cleared only when it still points here, so an instance set by a later onCreate is not wiped.
    if (mainLocationService == this) {
      mainLocationService = null;
    }

    subscribeBusEvents.unsubscribe();

    BusProvider.getInstance().unregister(this);
    stopGpsLocationListening();
    socketManager.socketDisconnect();
    Log.i("TAG", "MainLocationService destroyed");

    // Manual positioning state is reset, so the next start begins with no chosen venue or floor.
    PreferencesManager.setVenueForManualPosition(this, null);
    PreferencesManager.setFloorForManualPosition(this, null);

    PreferencesManager.enableManualPositioning(this, PreferencesManager.ManualPositionState.Undefined);

    // Destroys the indoor manager and drops the beacon manager; startIndoorManager rebuilds both
    // on the next onCreate.
    stopInDoorLocationListening();
    if (subscription != null ){
      if (!subscription.isUnsubscribed()) {
        subscription.unsubscribe();
        subscription = null;
      }
    };

    super.onDestroy();
  }

  @Override public IBinder onBind(Intent intent) {
    Log.i("TAG", "MainLocationService onBind");
    // A new binder is returned for each bind. getService is package-private, so only classes in
    // this package can reach the instance through it.
    return new LocalBinder();
  }

  public class LocalBinder extends Binder {

    MainLocationService getService() {
      return MainLocationService.this;
    }
  }

  public void stopGpsLocationListening() {
    // Stops SmartLocation tracking, whichever of the two profiles is running.
    SmartLocation.with(this).location().stop();
  }


  /**
   * Start GPS
   */
  private void startOnMapGpsLocationListening() {
    // Without location permission nothing starts, and a later LoacationPermissionsEvent restarts
    // only the background profile, not this one.
    if (PermissionManager.checkIsLocationPermissionGranted(this)) {
      SmartLocation.with(this).location().continuous().config(LocationParams.NAVIGATION).start(this);
    }
  }

  /**
   * Start GPS for background mode
   */
  private void startBackgroundGpsLocationListening() {
    if (PermissionManager.checkIsLocationPermissionGranted(this)) {
      SmartLocation.with(this).location().continuous().config(new LocationParams.Builder()
          .setAccuracy(LocationAccuracy.HIGH)
          .setDistance(BACKGROUND_LOCATION_DISTANCE)
          .setInterval(BACKGROUND_LOCATION_INTERVAL)
          .build()).start(this);
    }
  }

  /**
   * Start ranging beacons
   */
  private void startRangingBeacons() {
    // Created once, but pausing and stopping set it to null, so a resume builds a fresh one. The
    // service is passed for all three arguments and implements both listener interfaces.
    if (snsBeaconManager == null) {
      snsBeaconManager = new SNSBeaconManager(this,
          this,
          this);
    }
  }


  @Subscribe
  public void onApplicationStateChanged(BusEventApplicationStateChanged stateChanged) {
    // Both managers are null-checked because pausing drops the beacon manager, and Otto
    // registration happens earlier in onCreate than the background manager is built.
    if (snsBeaconManager != null) {
      snsBeaconManager.setApplicationInForeground(stateChanged.isInForeground);
    }
    if (backgroundLocationManager != null){
      // The foreground flag is inverted here: isInForeground true means not in background.
      backgroundLocationManager.setInBackground(this, !stateChanged.isInForeground);
    }
  }

  @Subscribe
  public void deleteChildEvent(final ChildDeleteEvent event) {
    Log.d("TAG", "deleteChildEvent ---> NOW");
    socketManager.deleteChildThroughSocket(event.getChildId());
  }


  @Override public void onLocationUpdated(Location location) {
    Crashlytics.log(1, TAG, "onLocationUpdated:" + (location != null ? location.toString() : ""));
    // The same fix goes to the stored last location, the RxBus stream, the Otto bus and the
    // socket.
    LocationUtil.saveLastLocation(this, location);
    RxBusLocationEvents.getInstance().send(new GpsLocationEventItem(location));
    BusProvider.getInstance().post(new GpsLocationEventItem(location));
    socketManager.sendGpsLocation(location.getLatitude(), location.getLongitude());
  }

  @Subscribe
  public void onIndoorLocationChanged(IndoorLocationChangedEvent indoorLocationChangedEvent) {
    Crashlytics.log(1, TAG, "onIndoorLocationChanged:" + indoorLocationChangedEvent.toString());
    // Each indoor fix counts toward ending a background burst. The return value is ignored because
    // the manager stops detection itself.
    backgroundLocationManager.detectedLocation(this);
    // An offset of -1 on either axis is not sent, so only fixes with both pixel offsets set reach
    // the socket.
    if (!(indoorLocationChangedEvent.getXPxOffset() == -1 || indoorLocationChangedEvent.getYPxOffset() == -1))
      socketManager.sendIndoorLocation(indoorLocationChangedEvent.getXPxOffset(), indoorLocationChangedEvent.getYPxOffset(),
          indoorLocationChangedEvent.getZ(), indoorLocationChangedEvent.getVenueID());
  }


  @Subscribe
  public void onRestartManualPosition(RestartManualPosition restartManualPosition) {
    if (indoorManager != null) {
      // Current detection is stopped first, then the manual provider is started again.
      indoorManager.stopPositionDetecting();
      indoorManager.startIndoorProviderManual();
    }
  }

  @Subscribe
  public void onManualPositioningStart(StartPositioningInVenue startPositioning) {
    // Stores the chosen venue and clears any stored floor before the manual provider is started.
    PreferencesManager.enableManualPositioning(this, PreferencesManager.ManualPositionState.UserEnable);
    PreferencesManager.setVenueForManualPosition(this, startPositioning.getVenueId());
    PreferencesManager.setFloorForManualPosition(this, null);

    if (indoorManager != null) {
      indoorManager.startIndoorProviderManual();
    }
  }

  @Subscribe
  public void onStopManualPositioning(StopManualPositioning stopManualPositioning) {
    // A venue session is stopped only in user-enabled manual mode with a stored venue. The three
    // preferences below are cleared in every case.
    if (PreferencesManager.isManualPositioningEnabled(this) == PreferencesManager.ManualPositionState.UserEnable &&
        !TextUtils.isEmpty(PreferencesManager.getVenueForManualPosition(this))) {
      if (indoorManager != null) {
        indoorManager.stopPositioningInsideSelectedVenue();
      }
    }

    PreferencesManager.enableManualPositioning(this, PreferencesManager.ManualPositionState.Undefined);
    PreferencesManager.setVenueForManualPosition(this, null);
    PreferencesManager.setFloorForManualPosition(this, null);
  }

  @Subscribe
  public void onBeaconSignalEvent(BeaconSignalEvent beaconSignalEvent) {
    if (indoorManager != null) {
      // Ids are parsed with Long.valueOf, which throws NumberFormatException on a non-numeric id.
      indoorManager.setBeaconDetectedFloor(Long.valueOf(beaconSignalEvent.getFloorId()),
          Long.valueOf(beaconSignalEvent.getVenueId()));
    }
  }

  @Override
  public void onBeaconFloorIdDetected(SNSBeaconManager.FloorMallWrapper floorMallWrapper) {
    // With beacon scanning turned off, the floor is reported as -1/-1 instead of the detected
    // values.
    if (PreferencesManager.isBeaconScanEnabled(this)) {
      if (indoorManager != null) {
        indoorManager.setBeaconDetectedFloor(floorMallWrapper.floorID, floorMallWrapper.mallID);
      }
    } else {
      if (indoorManager != null) {
        indoorManager.setBeaconDetectedFloor(-1L, -1L);
      }
    }
  }

  private void stopInDoorLocationListening() {
    if (indoorManager != null) {
      indoorManager.destroy();
    }
    // Nulled so that resumeInDoorLocationListening and startIndoorManager build a new manager.
    indoorManager = null;

    if (snsBeaconManager != null) {
      snsBeaconManager.resetData();
    }
    snsBeaconManager = null;
  }

  /**
   * After a pause the manager still exists and only resumes; after stopInDoorLocationListening it
   * is rebuilt. Beacon ranging is recreated in both cases, since pausing dropped it.
   */
  private void resumeInDoorLocationListening() {
    if (indoorManager != null) {
      indoorManager.onResume();
    } else {
      indoorManager = new IndoorManager(this, indooRsMapLocationProvider, indoorAtlasMapLocationProvider);
    }

    startRangingBeacons();
  }

  /**
   * The indoor manager is kept so it can be resumed, while the beacon manager is reset and
   * discarded.
   */
  private void pauseIndoorLocationListening() {
    if (indoorManager != null) {
      indoorManager.onPause();
    }

    if (snsBeaconManager != null) {
      snsBeaconManager.resetData();
    }
    snsBeaconManager = null;
  }

  @Override
  public void newAdsReceived(List<AdsWrapper> beaconsList) {
    Log.i("TAG", "New ads received = " + beaconsList);
    ArrayList<AdsWrapper> adsWrapperArrayList = (ArrayList<AdsWrapper>) beaconsList;
    // Forwarded on RxBus as a ShowAdsEvent, which subscriveOnBusEvent turns into an ads
    // notification.
    RxBus.getInstance().send(new ShowAdsEvent(adsWrapperArrayList));
  }
}
