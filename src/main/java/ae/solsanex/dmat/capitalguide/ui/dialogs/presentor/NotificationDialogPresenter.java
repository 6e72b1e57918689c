/*
 * Keeps pending notification events in a TreeMap keyed by command code and shows them one at a
 * time through a NotificationView. Events arrive as Intents carrying KEY_COMMAND, either through
 * setEvent or from Otto bus handlers that wrap network and server events into such Intents. After
 * each event, and on return to the foreground, the service is asked to bind the dialog while
 * anything is pending. Once a view is attached, the lowest pending code becomes currentEvent and
 * is shown. removeCurrentEvent drops it and moves on, and an empty queue destroys the view.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs.presentor;

import ae.solsanex.dmat.capitalguide.events.BusEventApplicationStateChanged;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.NetworkStateChangedEvent;
import ae.solsanex.dmat.capitalguide.events.ServerNotResponseEvent;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.dialogs.view.NotificationView;
import ae.solsanex.dmat.capitalguide.util.Utils;

import android.content.Intent;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.TreeMap;

public class NotificationDialogPresenter implements NotificationPresenter {

    /**
     * Command codes double as map keys, so their numeric order is the display order: with
     * LOW_BATTERY (107) and SERVER_NOT_RESPONSE (106) both pending, the server message is shown
     * first, and WIFI_STATE_DISCONNECTED_RESTART (1021) sorts after every other code.
     */
    public static final int WIFI_STATE_CONNECTED = 101;
    public static final int WIFI_STATE_DISCONNECTED = 102;
    public static final int WIFI_STATE_DISCONNECTED_RESTART = 1021;
    public static final int CHECK_CONNECTIONS = 103;
    public static final int GPS_STATE_DISABLED = 104;
    public static final int GPS_DATA_OLD = 105;
    public static final int SERVER_NOT_RESPONSE = 106;
    public static final int LOW_BATTERY = 107;
    public static final int OK_BATTERY = 108;
    public static final int FRIEND_REQUEST = 109;
    public static final int NO_SENSORS_ERROR = 110;
    public static final int SHOW_ADS_INFO = 111;
    public static final int PERMISSION_LOCAION = 112;
    public static final int UPDATES_AVAILABLE = 113;
    public static final int GUEST_REGISTRATION = 114;
    public static final int SHOW_SYNC_PROGRESS = 115;
    public static final String KEY_COMMAND = "key_command";
    public static final String KEY_DETAILS = "details";
    public static final String FRIEND_REQUEST_ID_KEY = "FRIEND_REQUEST_ID_KEY";
    public static final String FRIEND_FROM_NAME_KEY = "FRIEND_FROM_NAME_KEY";
    NotificationView view;
    public String TAG = "NotificationDialogPresenter";
    ServiceNotification serviceNotification;
    /**
     * Pending events by command code; a newer Intent with the same code replaces the older one.
     */
    Map<Integer, Intent> setEvents;
    int currentEvent;

    public NotificationDialogPresenter(ServiceNotification serviceNotification) {
        Log.i(TAG, "NotificationDialogPresenter: ");

        this.serviceNotification = serviceNotification;
        setEvents = new TreeMap<>();

        BusProvider.getInstance().register(this);
    }



    @Override
    public void setView(NotificationView view) {
        Log.i(TAG, "setView: ");

        this.view = view;
        // Attaching a view starts showing the lowest pending event; passing null only detaches.
        if (view != null) nextEventProcess();
    }

    @Override
    public void setEvent(Intent intent) {
        Log.i(TAG, "setEvent: ");
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(KEY_COMMAND)) {
            Log.i(TAG, "setEvent: " + intent.getExtras().containsKey(KEY_COMMAND));
            int keyCommand = intent.getIntExtra(KEY_COMMAND, 0);
            // WIFI_STATE_CONNECTED and OK_BATTERY are never queued; they only close the matching
            // message when it is the one being shown, so a WIFI_STATE_DISCONNECTED that is queued
            // but not yet shown stays queued.
            if (keyCommand == WIFI_STATE_CONNECTED) {
                if (view != null && currentEvent == WIFI_STATE_DISCONNECTED) {
                    view.hideWifiInstructions();
                    removeCurrentEvent();
                }
            } else if (keyCommand == OK_BATTERY) {
                if (view != null && currentEvent == LOW_BATTERY) {
                    view.hideLowBattery();
                    removeCurrentEvent();
                }
            } else {
                // A repeated WIFI_STATE_DISCONNECTED or SHOW_ADS_INFO that is currently shown is
                // first removed, which advances the view to the next pending event or closes it,
                // and the put below then queues it again; other repeated codes only replace the
                // stored Intent without refreshing the view.
                if (setEvents.containsKey(keyCommand) && (keyCommand == WIFI_STATE_DISCONNECTED || keyCommand == SHOW_ADS_INFO)) {
                    if (currentEvent == keyCommand) {
                        removeCurrentEvent();
                    }
                }
                setEvents.put(keyCommand, intent);
            }
            // Runs after every command, including the two clearing ones, so the dialog is
            // requested while anything is still pending.
            if (setEvents.size() > 0) {
                serviceNotification.boundDialogIfNeed();
            }
        }
    }

    @Override
    public void removeCurrentEvent() {
        Log.i(TAG, "removeCurrentEvent: ");
        // With currentEvent 0 nothing matches and the map is unchanged, so the call just re-runs
        // nextEventProcess.
        setEvents.remove(currentEvent);
        currentEvent = 0;
        nextEventProcess();
    }

    @Override
    public void viewDestroyedItSelf() {
        // Only the service's reference is cleared; the view field and the queued events are kept.
        serviceNotification.setDialogActivity(null);
    }

    @Override
    public void destroy() {
        if (view != null) {
            view.destroy();
        }
        view = null;
        // Balances the registration in the constructor; until then the bus keeps delivering events
        // to this object.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Shows the pending event with the lowest key, or closes the dialog when none is left.
     */
    public void nextEventProcess(){
        Log.i(TAG, "nextEventProcess: ");

        if (setEvents.size() > 0) {
            // A TreeMap's key iterator starts at the smallest key, which makes the lowest code
            // current.
            currentEvent = setEvents.keySet().iterator().next();
            processEvent(setEvents.get(currentEvent), currentEvent);
        } else {
            if (view != null) {
                view.destroy();
            }
            serviceNotification.setDialogActivity(null);
        }
    }

    private void processEvent(Intent intent, int keyCommand) {
        Log.i(TAG, "processEvent: ");

        // While the app is in the background nothing is shown, yet the event stays queued as
        // currentEvent; applicationStateChanged requests the dialog again on return to the
        // foreground.
        if (Utils.isAppIsInBackground(serviceNotification)) return;

        if (view != null) {
            // Codes without a case here, such as CHECK_CONNECTIONS or GPS_DATA_OLD, become current
            // but show nothing until removed.
            switch (keyCommand) {
                case SERVER_NOT_RESPONSE:
                    view.showServerNotResponse();
                    break;
                case LOW_BATTERY:
                    view.showLowBattery();
                    break;
                case OK_BATTERY:
                    view.hideLowBattery();
                    break;
                case WIFI_STATE_DISCONNECTED:
                    view.showWifiInstructions();
                    break;
                case WIFI_STATE_CONNECTED:
                    view.hideWifiInstructions();
                    break;
                case GUEST_REGISTRATION:
                    view.showShowGuestMode();
                    break;
                case GPS_STATE_DISABLED:
                    view.showGPSInstructions();
                    break;
                case FRIEND_REQUEST:
                    // Either extra is null when the sending Intent lacks it.
                    String requestId = intent.getStringExtra(FRIEND_REQUEST_ID_KEY);
                    String fromUserName = intent.getStringExtra(FRIEND_FROM_NAME_KEY);
                    view.showDialogFriendRequest(fromUserName, requestId);
                    break;
                case NO_SENSORS_ERROR:
                    view.showDialogNoSensors();
                    break;
                case SHOW_ADS_INFO:
                    view.showAdsInfo();
                    break;
                case PERMISSION_LOCAION:
                    view.showLocationPermissionDialog();
                    break;
                case UPDATES_AVAILABLE:
                    view.showUpdatesAvailableDialog();
                    break;
                case SHOW_SYNC_PROGRESS:
                    view.showSyncLoadingProgress();
                    break;
            }
        }
    }


    /*****************************
     * EVENT BUS
     ******************************/

    /**
     * method is called on Bus Event and actions are performed accordingly
     */
    @Subscribe
    public void applicationStateChanged(BusEventApplicationStateChanged event) {
        // Only a switch to the foreground with events still pending re-requests the dialog.
        if (event.isInForeground) {
            if (setEvents.size() > 0) {
                serviceNotification.boundDialogIfNeed();
            }
        }
    }

    @Subscribe
    public void networkStateChanged(NetworkStateChangedEvent event) {
        Intent intentService = new Intent();
        // Network changes take the same path as service commands: available maps to
        // WIFI_STATE_CONNECTED, which only clears a shown disconnect message, and unavailable
        // queues WIFI_STATE_DISCONNECTED.
        intentService.putExtra(KEY_COMMAND, event.isAvailable() ? WIFI_STATE_CONNECTED : WIFI_STATE_DISCONNECTED);
        setEvent(intentService);
    }

    @Subscribe
    public void onServerNotResponse(ServerNotResponseEvent serverNotResponseEvent) {
        Intent intentService = new Intent();
        // Repeated server errors collapse into one queued entry because they share key 106.
        intentService.putExtra(KEY_COMMAND, SERVER_NOT_RESPONSE);
        setEvent(intentService);
    }


}
