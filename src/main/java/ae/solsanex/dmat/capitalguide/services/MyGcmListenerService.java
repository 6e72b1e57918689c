/*
 * Firebase messaging handler that reacts to data messages whose category is FRIEND_REQUEST. It
 * asks MainSyncService to refresh the friend-request count, and if the stored current user allows
 * push, it routes the request to ServiceNotification while the app is in the foreground or posts a
 * system notification while it is in the background. Other categories are only logged.
 */
package ae.solsanex.dmat.capitalguide.services;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.views.notification.FriendRequestNotificationBuilder;
import ae.solsanex.dmat.capitalguide.util.Utils;

import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map data = message.getData();
        Log.i(TAG, "data:" + data);

        // equals is called on the literal, so a missing category gives false instead of an
        // exception.
        if("FRIEND_REQUEST".equals(data.get("category"))) {
            MainSyncService.startSyncFriendRequest(this);

            UserObject user = UserDBSession.getUserById(this, PreferencesManager.getUserId(this));
            if(user.isSend_push()) {
                String requestId = data.get("requestId").toString();
                String toUserName = data.get("toUserName").toString();

                // In the foreground the request is handed to ServiceNotification through its
                // friend-request command instead of the status bar.
                if(!Utils.isAppIsInBackground(this)) {
                    ServiceNotification.hideNotificationFriendRequest(this, toUserName, requestId);
                } else {
                    sendNotificationFriendRequest(toUserName, requestId);
                }
            }
        }
    }

    private void sendNotificationFriendRequest(String fromUser, String requestId) {
        FriendRequestNotificationBuilder notification = new FriendRequestNotificationBuilder(
                MyGcmListenerService.this, fromUser, requestId);

        NotificationManager mNotificationManager =
                (NotificationManager) MyGcmListenerService.this.getSystemService(MyGcmListenerService.this.NOTIFICATION_SERVICE);

        // The parsed request id is the notification id, so each request gets its own entry and a
        // repeated id replaces it; parseInt throws if requestId is not a decimal integer.
        mNotificationManager.notify(Integer.parseInt(requestId), notification.build());
    }
}
