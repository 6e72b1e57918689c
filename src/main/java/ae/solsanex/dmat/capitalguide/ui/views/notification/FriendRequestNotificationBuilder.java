package ae.solsanex.dmat.capitalguide.ui.views.notification;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.services.broadcast.BroadcastReceiverFriendRequestAction;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.RequestsActivity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

/**
 *
 * uses NotificationCompat.Builder
 * Current class provides services to simplify the
 * setup {@see android.support.v4.app.NotificationCompat.Builder}
 * and other related Android classes
 * The purpose is down simple code when you need
 * setup different notifications
 */
@SuppressWarnings("unused")
public class FriendRequestNotificationBuilder extends NotificationCompat.Builder {

    /**
     * Builds a friend-request notification. Tapping it opens the requests screen, and the Reject
     * and Accept buttons broadcast requestId.
     */
    public FriendRequestNotificationBuilder(Context context, String fromUser, String requestId) {
        super(context);
        Uri soundNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        setSmallIcon(R.mipmap.ic_launcher);
        setAutoCancel(true);
        setSound(soundNotification);
        setContentIntent(getPaddingIntentOpenRequests());
        // A null fromUser is formatted as the text "null".
        setContentTitle(String.format("%1$s", fromUser));
        setContentText(context.getString(R.string.sent_friend_request));
        setDefaults(Notification.DEFAULT_ALL);
        // Actions show in the order they are added, so Reject comes before Accept.
        addAction(R.drawable.ic_notification_cancel, context.getString(R.string.reject), getPaddingIntentRejectRequest(requestId))
                .addAction(R.drawable.ic_notification_accept, context.getString(R.string.accept), getPaddingIntentApplayRequest(requestId));
    }

    @Override
    public Notification build() {
        return super.build();
    }

    //*** Actions intent *****

    private PendingIntent getPaddingIntentOpenRequests() {
        // Create Intent
        Intent resultIntent = new Intent(mContext, RequestsActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

        // Adds the manifest-declared parents of RequestsActivity so Back goes through them.
        stackBuilder.addParentStack(RequestsActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * The extra under FRIEND_REQUEST_ID_KEY carries requestId. The intent names its receiver,
     * because an implicit broadcast does not reach a manifest receiver on API 26+.
     */
    private PendingIntent getPaddingIntentApplayRequest(String requestId) {
        Intent startMyRequestsIntent = new Intent(mContext, BroadcastReceiverFriendRequestAction.class);
        startMyRequestsIntent.setAction("ACCEPT_ACTION");
        startMyRequestsIntent.putExtra("FRIEND_REQUEST_ID_KEY", requestId);

        // The request id is the request code, as it is the notification id: extras are not
        // compared, so with one code a later notification would replace the requestId held here.
        return PendingIntent.getBroadcast(mContext, Integer.parseInt(requestId), startMyRequestsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPaddingIntentRejectRequest(String requestId) {
        Intent startMyRequestsIntent = new Intent(mContext, BroadcastReceiverFriendRequestAction.class);
        startMyRequestsIntent.setAction("REJECT_ACTION");
        startMyRequestsIntent.putExtra("FRIEND_REQUEST_ID_KEY", requestId);

        return PendingIntent.getBroadcast(mContext, Integer.parseInt(requestId), startMyRequestsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
