/*
 * Serves as the abstract base for every kind of point drawn on the route map. createGpsProcessItem
 * picks a subclass from the point's type. Each instance holds the shared pointRouteObject, its map
 * marker, two listener fields, and a venue looked up from indoorPoint.venueId and cached in
 * currentVenueObject. The lifecycle methods manage one location subscription: onResume replaces it
 * with whatever the subclass's getSubscribeLocationChange returns, and onPause and onDestroy
 * unsubscribe it. Subclasses supply the marker, the title, the image and the event handling.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncObject;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Venue;

import android.content.Context;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import rx.internal.util.SubscriptionList;

public abstract class GpsPointerRouteWrapper<T extends Parcelable> {
    protected Context context;
    public PointRouteObject<T> pointRouteObject;
    public Marker mapMarker;
    /**
     * pointerOnRouteAccaracy is public and is neither read nor written in this class.
     */
    public double pointerOnRouteAccaracy;
    private SubscriptionList subscribeLocationChange;
    public CallbackMarkerChanged callbackMarkerChanged;
    public CallbackChangeState callbackChangeState;
    /**
     * Package-visible so subclasses can clear the cache when the indoor venue changes;
     * getVenueObject only reloads it while it is null.
     */
    Venue currentVenueObject;

    /**
     * The point's type picks the subclass; for example FRIEND yields a FriendGpsProcessRoutePoint.
     * A type that matches no case returns null.
     */
    public static GpsPointerRouteWrapper createGpsProcessItem(Context context, PointRouteObject pointRouteObject) {
        GpsPointerRouteWrapper gpsPointerRouteWrapper = null;
        switch (pointRouteObject.type) {
            case CHILD:
                gpsPointerRouteWrapper = new ChildGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case CAR:
                gpsPointerRouteWrapper = new CarGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case FRIEND:
                gpsPointerRouteWrapper = new FriendGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case PRODUCT:
                gpsPointerRouteWrapper = new ProductGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case FACILITY:
                gpsPointerRouteWrapper = new FacilityGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case VENUE:
                gpsPointerRouteWrapper = new VenueGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case SELECTED_POINT:
                gpsPointerRouteWrapper = new SelectedGosProcessRoutePoint(context, pointRouteObject);
                break;
            case CURRENT_POINT:
                gpsPointerRouteWrapper = new MyGpsProcessRoutePoint(context, pointRouteObject);
                break;
            case SPACE:
                gpsPointerRouteWrapper = new SpaceGpsProcessRoutePoint(context, pointRouteObject);
                break;
        }
        return gpsPointerRouteWrapper;
    }

    public GpsPointerRouteWrapper(Context context, PointRouteObject<T> pointRouteObject){
        this.context = context;
        this.pointRouteObject = pointRouteObject;
        // A point that is already inside a venue with a known position is shown at the venue. This
        // runs before the subclass constructor body, so state the subclass sets up later, such as
        // an indoor point restored from preferences, is not seen here.
        if(getVenueGps() != null){
            this.pointRouteObject.gps = getVenueGps();
        }
    }

    public LatLng getGpsPoint() {
        return pointRouteObject.gps;
    }

    /**
     * The list is empty when there is no venue or it has no corner list; otherwise it holds one
     * LatLng per stored corner, in stored order.
     */
    public List<LatLng> getBoundary() {
        Venue venue = getVenueObject();
        List<LatLng> corners = new ArrayList<>();
        if(venue != null && venue.gpsCorners != null) {
            for (VenueSyncObject.ServerLatLong serverLatLong : venue.gpsCorners) {
                corners.add(new LatLng(serverLatLong.lat, serverLatLong.lng));
            }
        }
        return corners;
    }


    /**
     * The venue is loaded from the database once while indoors and reused afterwards. It is
     * cleared whenever indoorPoint is null. If the venue changes, callers must null
     * currentVenueObject themselves, or the old venue is returned.
     */
    public Venue getVenueObject() {
        if(currentVenueObject == null && pointRouteObject.indoorPoint != null) {
            currentVenueObject = VenueDBSession.getVenueById(context, String.valueOf(pointRouteObject.indoorPoint.venueId));
        } else if(pointRouteObject.indoorPoint == null) {
            currentVenueObject = null;
        }
        return currentVenueObject;
    }

    public void onResume(){
        // The previous subscription is ended first so resuming twice never leaves two active
        // handlers; a subclass may return null, which the null checks allow for.
        if(subscribeLocationChange != null && !subscribeLocationChange.isUnsubscribed()) {
            subscribeLocationChange.unsubscribe();
        }
        subscribeLocationChange = getSubscribeLocationChange();
    }

    public void onPause(){
        if(subscribeLocationChange != null && !subscribeLocationChange.isUnsubscribed()) {
            subscribeLocationChange.unsubscribe();
        }
    }

    public void onDestroy(){
        if(subscribeLocationChange != null && !subscribeLocationChange.isUnsubscribed()) {
            subscribeLocationChange.unsubscribe();
        }
    }

    // a longitude of -200 marks a venue without a known position
    protected LatLng getVenueGps() {
        // This also refreshes or clears the venue cache through getVenueObject; latitude and
        // longitude are stored as strings and parsed here.
        Venue currentVenueObject = getVenueObject();
        return currentVenueObject != null && currentVenueObject.getLongitude() != null && Double.parseDouble(currentVenueObject.getLongitude()) != -200 ? new LatLng(Double.parseDouble(currentVenueObject.getLatitude()),
                Double.parseDouble(currentVenueObject.getLongitude())) : null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal when their pointRouteObject values are equal, whatever their
        // subclass.
        if(obj != null && obj instanceof GpsPointerRouteWrapper) {
            GpsPointerRouteWrapper checkElement = (GpsPointerRouteWrapper) obj;
            return pointRouteObject.equals(checkElement.pointRouteObject);
        } else {
            return false;
        }
    }

    public abstract MarkerOptions buildMarkerOptions();

    public abstract String getTitle();

    public abstract SubscriptionList getSubscribeLocationChange();

    public abstract String getImageUrl();

    public abstract int getDefaultInfoWindowImage();

    public interface CallbackMarkerChanged {
        public void onMarkerChanged(PointRouteObject pointRouteObject);
    }

    /**
     * The type of the position passed on varies by subclass: the friend point passes a LatLng,
     * while the current-location point passes an android Location.
     */
    public interface CallbackChangeState<I> {
        public void onGpsPositionChanged(I item);
        public void onStartIndoor(PointRouteObject pointRouteObject);
        public void onLeftVenue(PointRouteObject pointRouteObject);
    }
}
