/*
 * Fetches the latest published app version from the REST API and records it in preferences.
 * getObserverSync attaches the preference write to the request observable, so any caller that
 * subscribes to it gets the same side effect. start subscribes to it in the background and keeps
 * the Subscription so stop can cancel it. No sync timestamp is sent or stored.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.version.VersionResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppVersionSync {

    private Context context;
    private Subscription subscription;

    public AppVersionSync(Context context) {
        this.context = context;
    }

    /*****************************
     * Sync with preferences
     ***************************/

    public Observable<VersionResponse> getObserverSync() {
        return createObservable()
                .doOnNext(versionResponse -> {
                    if (versionResponse != null) {
                        String currentVersion = versionResponse.getVersion();
                        // Only a non-empty version that parses to a positive integer is stored.
                        // For example, "12" saves 12, while "0" or an empty string leaves the
                        // stored value unchanged.
                        if (!TextUtils.isEmpty(currentVersion) && Integer.valueOf(currentVersion) > 0) {
                            PreferencesManager.setRecentAppVersionOnWeb(context, Integer.valueOf(currentVersion));
                        }
                    }
                });
    }

    public void start() {
        // The request is subscribed off the main thread, and only the result callbacks are moved
        // to the main thread. Errors are just printed.
        subscription = getObserverSync().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(versionResponse -> createSubscribeSync(),
                        Throwable::printStackTrace);

    }

    public void stop() {
        // Calling stop before start, or after the stream has finished, does nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @NonNull
    private Subscriber createSubscribeSync() {
        return new Subscriber() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(Object o) {

            }
        };
    }

    /*****************************
     * Create OBSERVABLE
     ***************************/

    private Observable<VersionResponse> createObservable() {
        return new RestClient().getApiService()
                .getLastAppVersion();
    }

}
