/*
 * Turns a space route point into a map marker with a venue pin built once in the constructor.
 * configPin sizes the pin from friend_pin_size, and its ready callback passes the route object to
 * callbackMarkerChanged. buildMarkerOptions returns null until the builder has a bitmap, then
 * titles the marker with the space name and uses the venue name, or an empty string, as the
 * snippet. It offers no image URL, only a default facility logo, and its lifecycle hooks do
 * nothing.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

/**
 * Space route wrapper
 */
public class SpaceGpsProcessRoutePoint extends GpsPointerRouteWrapper<SpacesObject> {

    private static final String TAG = SpaceGpsProcessRoutePoint.class.getSimpleName();

    MapPinBuilder mapPinBuilder;

    public SpaceGpsProcessRoutePoint(Context context, PointRouteObject<SpacesObject> pointRouteObject) {
        super(context, pointRouteObject);
        configPin();
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        // Null while the builder has not produced a pin.
        Bitmap iconBitmap = mapPinBuilder.getBuildItem();

        MarkerOptions resultOptions = null;

        // Without a pin bitmap null is returned instead of options.
        if(iconBitmap != null) {
            String venueName = "";
            Venue venueInstance = getVenueObject();
            if(venueInstance != null) {
                venueName = venueInstance.getName();
            }

            // pointRouteObject.instance must be non-null, since its name supplies the title.
            resultOptions = new MarkerOptions()
                    .position(pointRouteObject.gps)
                    .title(pointRouteObject.instance.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
                    .snippet(venueName);

        }
        return resultOptions;
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.getName();
    }

    @Override
    public void onResume() {
        // Ignore
    }

    /**
     * Returns null, so callers must cope with no location subscription list for spaces.
     */
    @Override
    public SubscriptionList getSubscribeLocationChange() {
        return null;
    }

    @Override
    public void onPause() {
        // Ignore
    }

    /**
     * Config pin bitmap, size values etc
     */
    private void configPin(){
        // The callback checks callbackMarkerChanged because it may not be set when the pin becomes
        // ready.
        mapPinBuilder = new MapPinBuilder()
                .setPinSize(context.getResources().getDimensionPixelSize(R.dimen.friend_pin_size))
                .setPostbackPinBuild(new MapPinBuilder.PostBackPinBuild() {
                    @Override
                    public void onPinReady(Bitmap pin) {
                        if(callbackMarkerChanged != null) {
                            callbackMarkerChanged.onMarkerChanged(pointRouteObject);
                        }
                    }

                    @Override
                    public void onPinReadyForId(Bitmap pin, long id) {

                    }
                });
        // The pin_venue drawable is set as the result pin before build runs.
        Bitmap drawable = PinImageLoader.getBitmap(context, R.drawable.pin_venue);
        mapPinBuilder.setResultPin(drawable);
        mapPinBuilder.build();
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.default_facility_logo;
    }
}
