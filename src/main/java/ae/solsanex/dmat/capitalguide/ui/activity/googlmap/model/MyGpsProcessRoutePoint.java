/*
 * Represents the user's own position as a route point. The constructor restores a saved indoor
 * venue from preferences. On Android M and later it first asks for fine location permission, then
 * takes the last known location and broadcasts it on the location bus. A marker exists only while
 * the user is inside a venue with a known position; in every other case buildMarkerOptions returns
 * null. The subscription listens to GPS events on the location bus and to indoor average events on
 * the general RxBus. It keeps gps in step only while no venue position applies, and reports
 * entering, switching or leaving a venue.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.location.GpsLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorAverageLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.navigation.LocationObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.nlopez.smartlocation.SmartLocation;

import rx.internal.util.SubscriptionList;

public class MyGpsProcessRoutePoint extends GpsPointerRouteWrapper<Location> {
    public MyGpsProcessRoutePoint(Context context, PointRouteObject<Location> pointRouteObject) {
        super(context, pointRouteObject);
        // A stored venue id of -1 means no saved indoor position. Otherwise venue, x, y and level
        // are copied from preferences. This happens after the base constructor, so gps is not set
        // to the venue here; buildMarkerOptions sets it.
        if(PreferencesManager.getIndoorLocationVenue(context) != -1) {
            pointRouteObject.indoorPoint = new MapPoint();
            pointRouteObject.indoorPoint.venueId = PreferencesManager.getIndoorLocationVenue(context);
            pointRouteObject.indoorPoint.xOffset = PreferencesManager.getIndoorLocationX(context);
            pointRouteObject.indoorPoint.yOffset = PreferencesManager.getIndoorLocationY(context);
            pointRouteObject.indoorPoint.zLevel = PreferencesManager.getIndoorLocationZ(context);
        }
        // Called for its side effect of filling the venue cache from the restored indoor point.
        getVenueObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The context is cast to Activity, so this constructor fails with a ClassCastException
            // if given any other kind of context.
            RxPermissions rxPermissions = new RxPermissions((Activity) context);
            rxPermissions.requestEach(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(permission -> {
                        if (permission.granted) {
                            // The last known location may be null; the GPS handler below treats a
                            // null location by clearing gps.
                            Location location = SmartLocation.with(context).location().getLastLocation();
                            pointRouteObject.instance = location;
                            RxBusLocationEvents.getInstance().send(new GpsLocationEventItem(location));
                        } else {
                            // When permission is denied, only a toast is shown; instance keeps
                            // whatever it had.
                            Toast.makeText(context, R.string.gps_location_undefined, Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Location location = SmartLocation.with(context).location().getLastLocation();
            pointRouteObject.instance = location;
            RxBusLocationEvents.getInstance().send(new GpsLocationEventItem(location));
        }
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        Venue venue = getVenueObject();
        // Each build moves gps to the venue position; without a venue position there is no marker.
        if(getVenueGps() != null) {
            pointRouteObject.gps = getVenueGps();
            return new MarkerOptions().position(pointRouteObject.gps)
                    .title(venue.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(PinImageLoader.getBitmap(context,R.drawable.pin_venue))).snippet(context.getString(R.string.from_current_location));
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.from_current_location);
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {
        SubscriptionList subscribeLocationChange = new SubscriptionList();
        subscribeLocationChange.add(RxBusLocationEvents.getInstance().toObservable()
                .filter(event -> event instanceof GpsLocationEventItem)
                .map(object -> (GpsLocationEventItem)object)
                .subscribe(event -> {
                    // While the user is at a venue with a known position, GPS fixes are ignored,
                    // and neither instance nor gps changes.
                    if(getVenueGps() == null) {
                        Location location = event.getLocation();
                        pointRouteObject.instance = location;
                        if(location != null) {
                            pointRouteObject.gps = new LatLng(location.getLatitude(), location.getLongitude());
                            if (callbackChangeState != null)
                                callbackChangeState.onGpsPositionChanged(location);
                        } else {
                            pointRouteObject.gps = null;
                        }
                    }
                }, Throwable::printStackTrace));
        subscribeLocationChange.add(RxBus.getInstance().toObservable()
                .filter(event -> event instanceof IndoorAverageLocationChangedEvent)
                .map(object -> (IndoorAverageLocationChangedEvent)object)
                .subscribe(event -> {
                    // The earlier indoor point is kept to detect entering, leaving or switching
                    // venues.
                    MapPoint beforeMapPoint = pointRouteObject.indoorPoint;
                    LocationObject locationObject = event.getAverageLocationObject().getLocationObjectAverage();
                    if(locationObject.getVenueID() != -1) {
                        // Only venue id and floor are taken from the averaged location; the x and
                        // y offsets keep the MapPoint defaults.
                        pointRouteObject.indoorPoint = new MapPoint();
                        pointRouteObject.indoorPoint.venueId = locationObject.getVenueID();
                        pointRouteObject.indoorPoint.zLevel = locationObject.getFloor();
                        if(beforeMapPoint == null || beforeMapPoint.venueId != pointRouteObject.indoorPoint.venueId) {
                            currentVenueObject = null;
                        }
                    } else {
                        pointRouteObject.indoorPoint = null;
                        currentVenueObject = null;
                    }
                    // This is true when entering, leaving or switching venues. From no venue to
                    // venue 3 gives onStartIndoor; from venue 3 to id -1 gives onLeftVenue; from
                    // venue 3 to venue 3 fires nothing.
                    if((beforeMapPoint == null && pointRouteObject.indoorPoint != null) || (beforeMapPoint != null && pointRouteObject.indoorPoint == null) ||
                            (beforeMapPoint != null && pointRouteObject.indoorPoint != null && beforeMapPoint.venueId != pointRouteObject.indoorPoint.venueId)) {
                        if(callbackChangeState != null) {
                            if(pointRouteObject.indoorPoint != null) {
                                callbackChangeState.onStartIndoor(pointRouteObject);
                            } else {
                                callbackChangeState.onLeftVenue(pointRouteObject);
                            }
                        }
                    }
                }, Throwable::printStackTrace));
        return subscribeLocationChange;
    }

    @Override
    public String getImageUrl() {
        // The image is the current venue's image URL, or null when the user is not in a known
        // venue.
        return getVenueObject() != null ? getVenueObject().getImageUrl() : null;
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.logo_capital_guide;
    }
}
