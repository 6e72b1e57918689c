/*
 * Runs VenuesDetailsSync for one venue and turns its Rx stream into ISyncView calls. Each Integer
 * emitted becomes a progress update, completion becomes a success result, and an error becomes a
 * result chosen from the HTTP status. setupWithView must come before startSyncForVenue, which
 * reads the view's Context. destroyView drops the view and cancels any running sync. The callbacks
 * read the view field at the moment they fire, not when the subscriber was made.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.impl;

import ae.solsanex.dmat.capitalguide.data.sync.VenuesDetailsSync;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.ISyncVenuePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;

import android.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscriber;
import rx.Subscription;

public class SyncVenuePresenter implements ISyncVenuePresenter {

    private ISyncView view;
    private Subscription subscription;
    /**
     * Built once in the constructor and passed to every sync this presenter starts.
     */
    private Subscriber<Integer> syncSubscriber;

    public SyncVenuePresenter() {
        super();
        this.syncSubscriber = createSyncSubscriber();
    }

    @Override
    public void setupWithView(ISyncView view) {
        this.view = view;
    }

    @Override
    public void startSyncForVenue(long venueId) {
        // A sync already in flight is cancelled, so only the latest venue's events reach the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Progress is shown before the sync is started, so the dialog exists before any progress
        // value arrives.
        view.showSyncProgress();
        subscription = new VenuesDetailsSync(this.view.getContext(), venueId, syncSubscriber).startSync();
    }

    @Override
    public void destroyView() {
        this.view = null;
        this.syncSubscriber = null;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private Subscriber<Integer> createSyncSubscriber() {
        return new Subscriber<Integer>() {

            @Override
            public void onCompleted() {
                // Hiding before reporting means the dialog is gone before the view acts on the
                // result, for example by finishing.
                view.hideSyncProgress();
                view.syncCompleted(ISyncView.SyncResult.SyncResultSuccess);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.hideSyncProgress();
                // A RetrofitError may carry a response. Statuses 403, 422 and 401 each map to their
                // own result.
                Response response = (e instanceof RetrofitError) ? ((RetrofitError) e).getResponse() : null;
                if (response != null && response.getStatus() == 403) {
                    view.syncCompleted(ISyncView.SyncResult.SyncResultUserForbidden);
                } else if (response != null && response.getStatus() == 422){
                    view.syncCompleted(ISyncView.SyncResult.SyncResultNotFound);
                } else if (response != null && response.getStatus() == 401) {
                    view.syncCompleted(ISyncView.SyncResult.SyncResultUserNotAuthorized);
                } else {
                    // Errors that are not RetrofitErrors, Retrofit errors without a response, and
                    // any other status such as 500 all land here.
                    view.syncCompleted(ISyncView.SyncResult.SyncResultCompleteWithError);
                }
            }

            @Override
            public void onNext(Integer progress) {
                Log.i(SyncVenuePresenter.class.getSimpleName(), "progress change " + progress);
                view.updateSyncProgress(progress);
            }
        };
    }

}
