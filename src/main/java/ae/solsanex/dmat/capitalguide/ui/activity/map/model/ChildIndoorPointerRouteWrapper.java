/*
 * Keeps a child's indoor map pin current from the database and from the location event bus. Every
 * resume reloads the child by id and copies its view object and positions into the shared route
 * object. buildEndPoint creates the pin and keeps a reference to it. Indoor events for this child,
 * taken from the subscription, update the route data through changeIndoor. Both paths finish in
 * updatePointerOnMap, which moves the kept pin and then calls every position listener.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.events.location.GpsChildLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChildChangedEvent;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.models.child.ChildMapper;
import ae.solsanex.dmat.capitalguide.ui.models.child.ChildViewObject;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.EndPointObjectBuilder;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

public class ChildIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<ChildViewObject> {

    public ChildIndoorPointerRouteWrapper(final Context context, PointRouteObject<ChildViewObject> pointRouteObject) {
        super(context, pointRouteObject);
    }

    /**
     * Null until buildEndPoint runs; until then updates reach the listeners with a null pin.
     */
    private EndPointObject endPointObject;

    @Override
    public void onResume() {
        super.onResume();

        // If the child is missing from the database, the current route data and the pin stay as
        // they were.
        ChildEntity childObject = ChildDBSession.getChildById(context , String.valueOf(pointRouteObject.id));

        if (childObject != null) {
            ChildViewObject childViewObject = ChildMapper.fromChildEntityToChildViewObject(childObject);

            pointRouteObject.instance = childViewObject;
            pointRouteObject.indoorPoint = childViewObject.indoorPosition;
            pointRouteObject.gps = childViewObject.gpsPosition;

            updatePointerOnMap();
        }
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.name;
    }

    @Override
    public EndPointObject buildEndPoint() {
        // The description shows the child's code, and the tag links the pin back to this route
        // object; the map point may be null when there is no indoor position.
        endPointObject = new EndPointObjectBuilder()
                .title(pointRouteObject.instance.name)
                .description(pointRouteObject.instance.code)
                .photoUrl(pointRouteObject.instance.photoUrl)
                .defaultImage(R.drawable.default_friend_photo)
                .pinDrawable(new BitmapDrawable(
                        context.getResources(),
                        PinImageLoader.getBitmap(context, R.drawable.pin_child))
                )
                .tag(pointRouteObject)
                .mapPoint(pointRouteObject.indoorPoint)
                .mapPointPin(R.drawable.pin_child)
                .build();

        return endPointObject;
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {

        SubscriptionList subscriptionList = new SubscriptionList();
        // Only indoor child events reach changeIndoor; GPS child events are admitted by the filter
        // but ignored, and an error is printed and, by Rx rules, terminates this subscription.
        subscriptionList.add(RxBusLocationEvents.getInstance().toObservable(
        ).filter(item -> (item instanceof IndoorLocationChildChangedEvent
                || item instanceof GpsChildLocationEventItem)
        ).subscribe(item -> {
                    if (!(item instanceof GpsChildLocationEventItem)) {

                            changeIndoor((IndoorLocationChildChangedEvent) item);

                    }
                },
                throwable -> {
                    throwable.printStackTrace();
                }));

        return subscriptionList;
    }

    public void changeIndoor(IndoorLocationChildChangedEvent event) {

        // The event applies only when its pk matches this child's id.
        if (pointRouteObject.id == event.getPk()) {

            // Venue -1 means the child has no indoor position: it is cleared on the route and the
            // view object, and the route's GPS is reset from the child's stored GPS position.
            if (event.getVenueID() == -1) {
                pointRouteObject.indoorPoint = null;
                pointRouteObject.instance.indoorPosition = null;
                pointRouteObject.gps = pointRouteObject.instance.gpsPosition;
            } else {
                // Offsets, level and venue from the event form one MapPoint, which is shared by
                // the route and the view object.
                pointRouteObject.indoorPoint = new MapPoint(event.getXPxOffset(), event.getYPxOffset(), event.getZ(), event.getVenueID());
                pointRouteObject.instance.indoorPosition = pointRouteObject.indoorPoint;
            }

            updatePointerOnMap();

        }
    }

    private void updatePointerOnMap() {
        // The existing pin is updated in place; the listeners are called afterwards even if the
        // pin has not been built yet.
        if (endPointObject != null)
            endPointObject.setMapPoint(pointRouteObject.indoorPoint);

        if (positionChangeListeners != null) {
            for (PositionChangeListener positionChangeListener : positionChangeListeners) {
                positionChangeListener.onPositionChanged(endPointObject);
            }
        }
    }
}
