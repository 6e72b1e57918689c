/*
 * Handles the accept and reject actions of a friend-request notification. The action picks an
 * approve or reject call on FriendInteractor, which runs on an IO thread. On success, back on the
 * main thread, the notification is cancelled and the stored friend-request count and launcher
 * badge are lowered by one. Other actions send nothing, and errors are only printed.
 */
package ae.solsanex.dmat.capitalguide.services.broadcast;

import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.domain.friend.FriendInteractor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BroadcastReceiverFriendRequestAction  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Observable<FriendRequestObject> observable = null;
        // The friend id doubles as the notification id, so the cancel below needs it to be a
        // decimal integer string.
        String friendId = intent.getStringExtra("FRIEND_REQUEST_ID_KEY");
        String userToken = PreferencesManager.getUserToken(context);
        if("ACCEPT_ACTION".equals(action)){
            observable = new FriendInteractor().getObserverApproveFriendRequest(userToken,friendId);
        }else if("REJECT_ACTION".equals(action)){
            observable =  new FriendInteractor().getObserverRejectFriendRequest(userToken,friendId);
        }
        // Null here means the action was neither ACCEPT_ACTION nor REJECT_ACTION, so no request is
        // made.
        if(observable!=null){
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(friendRequestObject -> {
                        NotificationManager manager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(Integer.parseInt(friendId));
                        // Example: a stored count of 3 becomes 2, which is saved and then shown on
                        // the launcher badge.
                        int oldCount = PreferencesManager.getFriendRequestCount(context);
                        oldCount--;
                        PreferencesManager.setFriendRequestCount(context, oldCount);
                        ShortcutBadger.applyCount(context, oldCount);
                    },error -> {
                        error.printStackTrace();
                    });
        }

    }
}
