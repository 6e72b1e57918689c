/*
 * Use case that passes the timestamp given at construction to AdsDBSession.deleteViewedExpiredAds
 * and then emits a single true.
 */
package ae.solsanex.dmat.capitalguide.domain.ads;

import ae.solsanex.dmat.capitalguide.database.sessions.AdsDBSession;
import ae.solsanex.dmat.capitalguide.domain.UseCase;

import android.content.Context;

import rx.Observable;

public class ClearOldViewedAds extends UseCase {
    private Context context;
    private long currentTimeInMs;

    public ClearOldViewedAds(Context context, long currentTimeInMs) {
        this.context = context;
        this.currentTimeInMs = currentTimeInMs;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        // The database call sits inside flatMap, so it runs only when the observable is
        // subscribed, and again on each subscription, not when the use case is constructed.
        return Observable.just(currentTimeInMs).flatMap(timeInMs -> {
            AdsDBSession.deleteViewedExpiredAds(context, timeInMs);
            return Observable.just(true);
        });
    }
}
