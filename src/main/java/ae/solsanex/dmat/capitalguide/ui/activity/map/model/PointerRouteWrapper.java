/*
 * Abstract base that ties a PointRouteObject to the venue its indoor point lies in, while
 * subclasses supply marker options, title, image URL and default info-window image. getVenueObject
 * loads the venue from VenueDBSession by indoorPoint.venueId and caches it in currentVenueObject.
 * getVenueGps turns that venue into a LatLng, and the constructor copies it into
 * pointRouteObject.gps. onResume, onPause and buildEndPoint do nothing here.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.model.EndPointObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PointerRouteWrapper<T extends Parcelable> {
    public PointRouteObject<T> pointRouteObject;
    public Context context;
    Venue currentVenueObject;
    public double circleAccuracy;
    List<PositionChangeListener> positionChangeListeners;

    public interface PositionChangeListener<F extends Parcelable> {
        void onIndoorPositionChanged(PointRouteObject<F> pointRouteObject);

        void onChangeVenue(PointRouteObject<F> pointRouteObject);

        void onGpsPositionChange(PointRouteObject<F> pointRouteObject);
    }

    /**
     * getVenueGps is called twice: the first call loads and caches the venue and the second reuses
     * it. It runs before positionChangeListeners exists, and per Java rules any override runs
     * before the subclass constructor body.
     */
    public PointerRouteWrapper(Context context, PointRouteObject<T> pointRouteObject) {
        this.pointRouteObject = pointRouteObject;
        this.context = context;
        if (getVenueGps() != null) {
            pointRouteObject.gps = getVenueGps();
        }
        positionChangeListeners = new ArrayList<>();
    }

    public void addPositionChangeListener(PositionChangeListener positionChangeListener) {
        positionChangeListeners.add(positionChangeListener);
    }

    public void removePositionChangeListner(PositionChangeListener positionChangeListener) {
        positionChangeListeners.remove(positionChangeListener);
    }

    public void clearPositionChangeListners() {
        positionChangeListeners.clear();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public abstract MarkerOptions buildMarkerOptions();

    public abstract String getTitle();

    public abstract String getImageUrl();

    public abstract int getDefaultInfoWindowImage();

    public EndPointObject buildEndPoint() {

        return null;
    }

    public List<LatLng> getBoundary() {
        if (currentVenueObject != null) {
        }

        return null;
    }

    public Venue getVenueObject() {
        // While indoorPoint stays non-null, the first venue loaded is returned even if venueId
        // later changes. A null indoorPoint clears the cache, and a later call reloads it.
        if (currentVenueObject == null && pointRouteObject.indoorPoint != null) {
            currentVenueObject = VenueDBSession.getVenueById(context, String.valueOf(pointRouteObject.indoorPoint.venueId));
        } else if (pointRouteObject.indoorPoint == null) {
            currentVenueObject = null;
        }

        return currentVenueObject;
    }

    protected LatLng getVenueGps() {
        Venue venue = this.getVenueObject();
        // A null venue, a null longitude or a longitude of exactly -200 gives null. Otherwise
        // latitude "24.45" and longitude "54.37" give LatLng(24.45, 54.37).
        LatLng latLng =
                venue != null && venue.getLongitude() != null && Double.parseDouble(venue.getLongitude()) != -200
                        ? new LatLng(Double.parseDouble(venue.getLatitude()), Double.parseDouble(venue.getLongitude()))
                        : null;


        return latLng;
    }
}
