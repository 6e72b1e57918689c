/*
 * Contract between the notification view and its presenter: attach a view, queue events, drop the
 * shown one, and tear down.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs.presentor;

import ae.solsanex.dmat.capitalguide.ui.dialogs.view.NotificationView;

import android.content.Intent;

public interface NotificationPresenter {
    void setView(NotificationView view);

    void setEvent(Intent intent);

    void removeCurrentEvent();

    void viewDestroyedItSelf();

    void destroy();
}
