package ae.solsanex.dmat.capitalguide.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Separate bus for location events (own GPS fixes and friend, child and car positions). Works like
 * RxBus: events go to current subscribers on the sender's thread.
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
        return bus;
    }
}
