/*
 * Callbacks a sync presenter drives: show progress, integer updates, hide, then one completion
 * whose SyncResult names success, a generic error, or an unauthorized, forbidden or not-found
 * outcome.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.view;

public interface ISyncView extends IView {

    void showSyncProgress();

    void updateSyncProgress(int progress);

    void hideSyncProgress();

    void syncCompleted(SyncResult result);

    enum SyncResult {
        SyncResultSuccess,
        SyncResultCompleteWithError,
        SyncResultUserNotAuthorized,
        SyncResultUserForbidden,
        SyncResultNotFound
    }
}
