/*
 * Wraps a PointRouteObject with a Context, a list of PositionChangeListener callbacks and an Rx
 * SubscriptionList that follows the host lifecycle. onResume drops any live subscription and
 * stores whatever getSubscribeLocationChange returns, and onPause unsubscribes it.
 * getSubscribeLocationChange, getTitle and buildEndPoint return null here, so subclasses supply
 * real values by overriding them.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;
import android.os.Parcelable;

import com.dravenor.gl.model.EndPointObject;

import java.util.ArrayList;
import java.util.List;

import rx.internal.util.SubscriptionList;

public class IndoorPointerRouteWrapper<T extends Parcelable> {
    public PointRouteObject<T> pointRouteObject;
    public Context context;
    /**
     * Stays null until onResume runs; onPause unsubscribes it but keeps the reference.
     */
    private SubscriptionList subscribeLocationChange;

    /**
     * Starts empty; add does not check for duplicates, and remove drops only the first equal
     * entry.
     */
    List<PositionChangeListener> positionChangeListeners;

    public interface PositionChangeListener {
        void onPositionChanged(EndPointObject endPointObject);
    }

    public IndoorPointerRouteWrapper(Context context, PointRouteObject<T> pointRouteObject) {
        this.pointRouteObject = pointRouteObject;
        this.context = context;
        positionChangeListeners = new ArrayList<>();
    }

    public void addPositionChangeListner(PositionChangeListener positionChangeListener) {
        positionChangeListeners.add(positionChangeListener);
    }

    public void removePositionChangeListner(PositionChangeListener positionChangeListener) {
        positionChangeListeners.remove(positionChangeListener);
    }

    public void clearPositionChangeListners() {
        positionChangeListeners.clear();
    }

    public void onResume() {
        // Unsubscribing first means a second onResume without an onPause does not leave the
        // earlier subscription live.
        if (subscribeLocationChange != null && !subscribeLocationChange.isUnsubscribed()) {
            subscribeLocationChange.unsubscribe();
        }
        subscribeLocationChange = getSubscribeLocationChange();
    }

    /**
     * Returns null in this class, so onResume stores null and onPause then has nothing to do.
     */
    public SubscriptionList getSubscribeLocationChange() {
        return null;
    }

    public void onPause() {
        if (subscribeLocationChange != null && !subscribeLocationChange.isUnsubscribed()) {
            subscribeLocationChange.unsubscribe();
        }
    }

    public String getTitle() {
        return null;
    }

    public EndPointObject buildEndPoint() {
        return null;
    }
}
