package ae.solsanex.dmat.capitalguide.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Separate bus for location events (own GPS fixes and friend, child and car positions). Works like
 * RxBus, except that events reach subscribers on the main thread: the socket sends from its own
 * thread, and the subscribers move pins and views.
 */
public class RxBusLocationEvents {
    private static final RxBusLocationEvents INSTANCE = new RxBusLocationEvents();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBusLocationEvents() {
    }

    public static RxBusLocationEvents getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus.observeOn(AndroidSchedulers.mainThread());
    }
}
