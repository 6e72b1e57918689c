package ae.solsanex.dmat.capitalguide.ui.views.notification;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

/**
 * uses NotificationCompat.Builder
 * Current class provides services to simplify the
 * setup {@see android.support.v4.app.NotificationCompat.Builder}
 * and other related Android classes
 * The purpose is down simple code when you need
 * setup different notifications
 */
@SuppressWarnings("unused")
public class AdsNotificationBuilder extends NotificationCompat.Builder {

    /**
     * Builds a notification that shows the given message and opens the ads list when tapped.
     * Auto-cancel removes it once tapped.
     */
    public AdsNotificationBuilder(Context context, String message) {
        super(context);
        Uri soundNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        setSmallIcon(R.drawable.ic_loyalty);
        setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_capital_guide));
        setAutoCancel(true);
        setSound(soundNotification);
        // Relies on mContext, which super(context) has already set.
        setContentIntent(getIntentOpenAdsList());
        setContentTitle(context.getString(R.string.info));
        setContentText(message);
        // DEFAULT_ALL also asks for the default sound, vibration and lights.
        setDefaults(Notification.DEFAULT_ALL);
    }


    //*** Actions intent *****

    private PendingIntent getIntentOpenAdsList() {
        // Create Intent
        Intent resultIntent = new Intent(mContext, AdsListActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

        // Adds the parent activities declared for AdsListActivity in the manifest, so Back from
        // the opened list goes through them instead of leaving the app.
        stackBuilder.addParentStack(AdsListActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public Notification build() {
        return super.build();
    }
}
