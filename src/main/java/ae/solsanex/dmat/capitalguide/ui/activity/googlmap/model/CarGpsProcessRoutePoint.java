/*
 * Keeps one car's map marker in step with location events by holding the car's view object,
 * outdoor GPS and optional indoor point in the shared route object and turning them into
 * MarkerOptions. The pin bitmap comes from MapPinBuilder. When the builder reports the pin ready,
 * and on each venue change, callbackMarkerChanged is told so the owner can rebuild the marker
 * through buildMarkerOptions. getSubscribeLocationChange routes bus events to changeGps and
 * changeIndoor, and onResume reloads the car from the database. Position changes go out through
 * callbackChangeState, and a venue's GPS, when one is available, replaces the car's own.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.events.location.GpsCarLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationCarChangedEvent;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarMapper;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarViewObject;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

public class CarGpsProcessRoutePoint extends GpsPointerRouteWrapper<CarViewObject> {

    private static final String TAG = CarGpsProcessRoutePoint.class.getSimpleName();
    private MapPinBuilder mapPinBuilder;

    /**
     * configPin reads instance.photoUrl and indoorPoint, so the route object must already carry a
     * non-null instance.
     */
    public CarGpsProcessRoutePoint(final Context context, final PointRouteObject<CarViewObject> pointRouteObject) {
        super(context, pointRouteObject);

        configPin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id is looked up as a string; if no row is found, the in-memory state stays as it was
        // and no callback fires.
        CarObject carEntity = CarDBSession.getCarById(context, String.valueOf(pointRouteObject.id));

        if (carEntity != null) {
            CarViewObject carViewObject = CarMapper.fromCarObjectToCarViewObject(carEntity);

            pointRouteObject.instance = carViewObject;
            pointRouteObject.indoorPoint = carViewObject.indoorPosition;
            pointRouteObject.gps = carViewObject.gpsPosition;

            // A non-null venue position replaces the car's own GPS, so an indoor car is placed at
            // its venue.
            LatLng VenueGps = getVenueGps();
            if (VenueGps != null) {
                pointRouteObject.gps = VenueGps;
            }

            if (callbackChangeState != null) {
                callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
            }
        }
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        Bitmap bitmap = mapPinBuilder.getBuildItem();
        // While the builder has no bitmap, the generic friend pin is used so a marker can still be
        // drawn.
        if (bitmap == null) {
            bitmap = PinImageLoader.getBitmap(context, R.drawable.pin_friend);
        }
        // The title is the car's name and the snippet its number; the info window adapter later
        // cuts either to 30 characters.
        return new MarkerOptions().position(pointRouteObject.gps).title(pointRouteObject.instance.name)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).snippet(pointRouteObject.instance.number);
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.name;
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {
        SubscriptionList subscriptionList = new SubscriptionList();
        // Each call adds a new bus subscription, so the caller owns the returned list and must
        // unsubscribe it, and two calls without doing so would handle every event twice; errors
        // are only printed.
        subscriptionList.add(RxBusLocationEvents.getInstance().toObservable()
                .filter(object -> object instanceof IndoorLocationCarChangedEvent || object instanceof GpsCarLocationEventItem)
                .subscribe(event -> {
                    if (event instanceof GpsCarLocationEventItem)
                        changeGps((GpsCarLocationEventItem) event);
                    else
                        changeIndoor((IndoorLocationCarChangedEvent) event);
                }, Throwable::printStackTrace));

        return subscriptionList;
    }

    private void configPin() {
        // Replaces any previous builder, so getBuildItem then reads from the new one.
        Bitmap bitmapPin = PinImageLoader.getBitmap(context, R.drawable.pin_car);
        mapPinBuilder = new MapPinBuilder().setPinSize(context.getResources()
                .getDimensionPixelSize(R.dimen.friend_pin_size)).setBitmapPinImage(bitmapPin)
                .setOffsetMarkerY(context.getResources().getDimensionPixelSize(R.dimen.pin_y_offset))
                .setPostbackPinBuild(new MapPinBuilder.PostBackPinBuild() {
                    @Override
                    public void onPinReady(Bitmap bitmap) {
                        // Asks the owner to redraw this marker now that the builder has reported
                        // the pin.
                        if (callbackMarkerChanged != null) {
                            callbackMarkerChanged.onMarkerChanged(pointRouteObject);
                        }
                    }

                    @Override
                    public void onPinReadyForId(Bitmap bitmap, long id) {
                    }
                })
                .setImageUrl(pointRouteObject.instance.photoUrl);

        // While the car has an indoor point, the venue pin is set as the result pin.
        if (pointRouteObject.indoorPoint != null) {
            Bitmap bitmapPinVenue = PinImageLoader.getBitmap(context, R.drawable.pin_venue);
            mapPinBuilder.setResultPin(bitmapPinVenue);
        }
        mapPinBuilder.build();
    }

    @Override
    public String getImageUrl(){
        return pointRouteObject.instance.photoUrl;
    }

    @Override
    public int getDefaultInfoWindowImage(){
        return R.drawable.default_car_photo;
    }

    /**
     * Acts only on events whose pk matches this car. A venue id of -1 drops the indoor point and
     * falls back to the stored outdoor fix. Any other id stores the new point and, when a venue
     * GPS is available and differs from the current one, moves the marker there.
     */
    public void changeIndoor(IndoorLocationCarChangedEvent indoorLocationChildChangedEvent) {

        if (pointRouteObject.id == indoorLocationChildChangedEvent.getPk()) {

            MapPoint prevIndoorPoint = pointRouteObject.indoorPoint;

            if (indoorLocationChildChangedEvent.getVenueID() == -1) {

                pointRouteObject.indoorPoint = null;
                pointRouteObject.instance.indoorPosition = null;
                // changeGps keeps instance.gpsPosition current even while the car is indoors, so
                // this restores the latest outdoor fix, which may be null.
                pointRouteObject.gps = pointRouteObject.instance.gpsPosition;
                if (callbackChangeState != null) {
                    callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
                }
            } else {
                pointRouteObject.indoorPoint = new MapPoint(indoorLocationChildChangedEvent.getXPxOffset(), indoorLocationChildChangedEvent.getYPxOffset(),
                        indoorLocationChildChangedEvent.getZ(), indoorLocationChildChangedEvent.getVenueID());

                pointRouteObject.instance.indoorPosition = pointRouteObject.indoorPoint;
                // currentVenueObject is cleared on a first entry or a venue switch, before
                // getVenueGps is read; a move within one venue keeps it.
                if (prevIndoorPoint == null || prevIndoorPoint.venueId != pointRouteObject.indoorPoint.venueId) {
                    currentVenueObject = null;
                }
                LatLng VenuGps = getVenueGps();

                if (VenuGps != null && !VenuGps.equals(pointRouteObject.gps)) {
                    pointRouteObject.gps = VenuGps;
                    if (callbackChangeState != null) {
                        callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
                    }
                }
            }

            // The pin is rebuilt and enter/leave callbacks fire only on a venue change. A -1 event
            // with no previous indoor point is not a change.
            if (prevIndoorPoint == null ? indoorLocationChildChangedEvent.getVenueID() != -1 : prevIndoorPoint.venueId != indoorLocationChildChangedEvent.getVenueID()) {

                // For example, no previous point and venue 5 counts as entering, venue 5 to venue
                // 5 only moves the point, and venue 5 to -1 counts as leaving. Entering calls
                // onStartIndoor and leaving calls onLeftVenue, both after the pin is rebuilt with
                // or without the venue pin.
                configPin();

                if (callbackChangeState != null) {
                    if (pointRouteObject.indoorPoint != null) {
                        callbackChangeState.onStartIndoor(pointRouteObject);
                    } else {
                        callbackChangeState.onLeftVenue(pointRouteObject);
                    }
                }

                if (callbackMarkerChanged != null) {
                    callbackMarkerChanged.onMarkerChanged(pointRouteObject);
                }
            }
        }
    }

    /**
     * Events for other pks are ignored, and a latitude of exactly -200 clears the stored fix
     * instead of storing one. The marker's gps follows the fix only while no indoor position is
     * set, but the callback fires either way. For example, an indoor car receiving (24.4, 54.4)
     * stores it in gpsPosition and reports its unchanged venue position.
     */
    public void changeGps(GpsCarLocationEventItem gpsLocationEvent) {
        if (pointRouteObject.id == gpsLocationEvent.getPk()) {
            if (gpsLocationEvent.getLocation().latitude != -200) {
                if (pointRouteObject.instance.indoorPosition == null) {

                    pointRouteObject.gps = new LatLng(gpsLocationEvent.getLocation().latitude, gpsLocationEvent.getLocation().longitude);
                }
                pointRouteObject.instance.gpsPosition = new LatLng(gpsLocationEvent.getLocation().latitude, gpsLocationEvent.getLocation().longitude);
            } else {
                if (pointRouteObject.instance.indoorPosition == null) {

                    pointRouteObject.gps = null;
                }
                pointRouteObject.instance.gpsPosition = null;
            }

            if (callbackChangeState != null) {
                callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
            }
        }
    }
}
