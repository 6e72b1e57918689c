/*
 * Use case that forwards a single flag to AdsDBSession.markAdsAsViewed when subscribed and emits
 * no items.
 */
package ae.solsanex.dmat.capitalguide.domain.ads;

import ae.solsanex.dmat.capitalguide.database.sessions.AdsDBSession;
import ae.solsanex.dmat.capitalguide.domain.UseCase;

import android.content.Context;

import rx.Observable;

public class UpdateAdsUseCase extends UseCase {
    private Context context;
    private boolean isMarkViewed;

    public UpdateAdsUseCase(Context context, boolean isMarkViewed) {
        this.context = context;
        this.isMarkViewed = isMarkViewed;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        return Observable.just(isMarkViewed).flatMap(markViewed -> {
            AdsDBSession.markAdsAsViewed(context, markViewed);
            // Subscribers get only onCompleted with no value, unlike ClearOldViewedAds, which
            // emits true after its database call.
            return Observable.empty();
        });
    }
}
