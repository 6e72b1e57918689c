/*
 * Fetches the signed-in user's profile from the API, using the token and user id read from
 * preferences, and stores it in the local database as soon as the response arrives. start() runs
 * the request on an IO thread and hands the result to a main-thread subscriber that only prints
 * errors, so the database save is the only lasting effect; stop() cancels the request started by
 * start().
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.UserDBSession;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserProfileSync extends ObjectSyncUseCase<UserResponse> {

    /**
     * Holds only the most recent start() run, so calling start() twice leaves the earlier request
     * out of stop()'s reach.
     */
    private Subscription subscription;

    public UserProfileSync(Context context) {
        super(context);
    }

    @Override
    public long getLastSyncTimeStamp() {
        // This is CURRENTLY not used.
        return 0;
    }

    @Override
    public void saveLastSyncTimeStamp(long timestamp) {
        // This is CURRENTLY not used.
    }

    @Override
    public Observable<UserResponse> getObserverSync(long currentTimeStamp) {
        // The save runs in doOnNext, so it happens on the IO thread before the main-thread
        // subscriber sees the result, and any other subscriber to this Observable triggers the
        // same save.
        return new RestClient().getApiService()
                .getUserProfile(PreferencesManager.getUserToken(context), PreferencesManager.getUserId(context))
                .doOnNext(this::processUserResponse);
    }

    @Override
    public void start() {
        subscription = getObserverSync(TimeUtil.getCurrentTimeStamp()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSubscriber());
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private Subscriber<UserResponse> createSubscriber() {
        return new Subscriber<UserResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(UserResponse o) {
                // Do nothing
            }
        };
    }

    private void processUserResponse(UserResponse userResponse) {
        // A null response is skipped without error, which leaves the stored profile as it was.
        if (userResponse != null) {
            // Save the user profile
            UserDBSession.saveUser(context, userResponse);
        }
    }
}
