/*
 * Turns a selected route destination into a map marker with a venue pin. The constructor first
 * moves the point's GPS to the venue position when getVenueGps returns one, then builds the pin,
 * whose ready callback passes the route object to callbackMarkerChanged. buildMarkerOptions
 * returns null until the pin bitmap exists and titles the marker with the venue name, or the
 * selected_point string when there is no venue. There is no image URL and the lifecycle hooks do
 * nothing.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

/**
 * Destination, user tap on map screen
 */
public class SelectedGosProcessRoutePoint extends GpsPointerRouteWrapper {

    MapPinBuilder mapPinBuilder;

    public SelectedGosProcessRoutePoint(Context context, PointRouteObject pointRouteObject) {
        super(context, pointRouteObject);
        // Use the venue gps position when available
        if(getVenueGps() != null) {
            pointRouteObject.gps = getVenueGps();
        }
        // Config pin, create pin bitmap
        configPin();
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        Bitmap iconBitmap = mapPinBuilder.getBuildItem();

        MarkerOptions resultOptions = null;

        // No bitmap yet means no marker, and null is returned.
        if(iconBitmap != null) {
            resultOptions = new MarkerOptions()
                    .position(pointRouteObject.gps)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            Venue venueInstance = getVenueObject();
            if(venueInstance != null) {
                resultOptions.title(venueInstance.getName());
            } else {
                resultOptions.title(context.getString(R.string.selected_point));
            }
        }
        return resultOptions;
    }

    /**
     * Always the selected_point string, even when the marker itself is titled with a venue name.
     */
    @Override
    public String getTitle() {
        return context.getString(R.string.selected_point);
    }

    @Override
    public void onResume() {
        // Ignore
    }

    /**
     * Returns null, so callers must cope with no location subscription list here.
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
        // No pin size is set on this builder, unlike the product, space and venue wrappers.
        mapPinBuilder = new MapPinBuilder();
        Bitmap drawable = PinImageLoader.getBitmap(context, R.drawable.pin_venue);
        mapPinBuilder.setResultPin(drawable);
        mapPinBuilder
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
        // build runs after the result pin and callback are set, so both are in place when it
        // starts.
        mapPinBuilder.build();
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public String getImageUrl() {
        // A selected point has no image URL to offer.
        return null;
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.pin_def_popup_image;
    }
}
