/*
 * Keeps a car's indoor map pin in step with the stored car and with location events. onResume
 * reloads the car from the database and refreshes the shared route object. buildEndPoint creates
 * the pin and keeps it, so that later updates move that same pin. The subscription from
 * getSubscribeLocationChange sends indoor events for this car through changeIndoor. Both paths end
 * in updatePointerOnMap, which moves the pin and notifies the position listeners.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.events.location.GpsCarLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationCarChangedEvent;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarMapper;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarViewObject;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.EndPointObjectBuilder;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

public class CarIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<CarViewObject> {

    public CarIndoorPointerRouteWrapper(final Context context, PointRouteObject<CarViewObject> pointRouteObject) {
        super(context, pointRouteObject);

        
    }

    /**
     * Set by buildEndPoint and null until then, so updates made earlier only notify the listeners,
     * and they receive null.
     */
    EndPointObject endPointObject;

    @Override
    public void onResume() {
        super.onResume();

        // The car is looked up again on every resume so that changes stored while paused are
        // picked up; if no car is found, the previous data and pin are left unchanged.
        CarObject carObject = CarDBSession.getCarById(context, String.valueOf(pointRouteObject.id));

        if (carObject != null) {
            CarViewObject carViewObject = CarMapper.fromCarObjectToCarViewObject(carObject);

            pointRouteObject.instance = carViewObject;
            pointRouteObject.indoorPoint = carViewObject.indoorPosition;
            pointRouteObject.gps = carViewObject.gpsPosition;

            updatePointerOnMap();
        }
    }

    private void updatePointerOnMap(){

        // The pin is moved in place instead of being rebuilt, so the map keeps the same
        // EndPointObject instance.
        if (endPointObject != null) {
            endPointObject.setMapPoint(pointRouteObject.indoorPoint);
        }

        // Listeners are notified even when the indoor point is null, for example after the car has
        // left a venue.
        if (positionChangeListeners != null) {
            for (PositionChangeListener positionChangeListener : positionChangeListeners) {
                positionChangeListener.onPositionChanged(endPointObject);
            }
        }
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.name;
    }

    @Override
    public EndPointObject buildEndPoint() {
        // The tag carries the route object so that a pin can be traced back to its car; the map
        // point may be null when the car has no indoor position.
        endPointObject = new EndPointObjectBuilder()
                .title(pointRouteObject.instance.name)
                .description(pointRouteObject.instance.number)
                .photoUrl(pointRouteObject.instance.photoUrl)
                .defaultImage(R.drawable.default_car_photo)
                .tag(pointRouteObject)
                .pinDrawable(new BitmapDrawable(
                        context.getResources(),
                        PinImageLoader.getBitmap(context, R.drawable.pin_car))
                )
                .mapPoint(pointRouteObject.indoorPoint)
                .mapPointPin(R.drawable.pin_car)
                .build();

        return endPointObject;
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {

        SubscriptionList subscriptionList = new SubscriptionList();

        // GPS events pass the filter but are dropped in the subscriber, so only indoor events
        // change the pin; an error is printed, and under Rx rules it ends this subscription.
        subscriptionList.add(RxBusLocationEvents.getInstance().toObservable(
        ).filter(item -> (item instanceof IndoorLocationCarChangedEvent
                || item instanceof GpsCarLocationEventItem)
        ).subscribe(item -> {
                    if (!(item instanceof GpsCarLocationEventItem)) {

                            changeIndoor((IndoorLocationCarChangedEvent) item);

                    }
                },
                throwable -> {
                    throwable.printStackTrace();
                }));

        return  subscriptionList;
    }

    public void changeIndoor(IndoorLocationCarChangedEvent event) {

        // Events for other cars are ignored.
        if (pointRouteObject.id == event.getPk()) {

            // A venue id of -1 means there is no indoor position: it is cleared on both the route
            // and the view object, and the route falls back to the car's GPS position.
            if (event.getVenueID() == -1) {
                pointRouteObject.indoorPoint = null;
                pointRouteObject.instance.indoorPosition = null;
                pointRouteObject.gps = pointRouteObject.instance.gpsPosition;
            } else {
                // The new point is built from the event's pixel offsets, floor level and venue,
                // and the same MapPoint instance is shared with the view object.
                pointRouteObject.indoorPoint = new MapPoint(event.getXPxOffset(), event.getYPxOffset(), event.getZ(), event.getVenueID());
                pointRouteObject.instance.indoorPosition = pointRouteObject.indoorPoint;
            }

            updatePointerOnMap();

        }
    }
}
