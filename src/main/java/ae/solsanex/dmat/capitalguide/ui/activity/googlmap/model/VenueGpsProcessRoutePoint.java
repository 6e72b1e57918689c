/*
 * Turns a venue route point into a map marker. configPin gives a MapPinBuilder the venue's image
 * URL, a placeholder pin, a y offset and a default icon, and its ready callback passes the route
 * object to callbackMarkerChanged. Unlike the product, space and selected wrappers,
 * buildMarkerOptions never returns null: while the builder has no bitmap it falls back to the
 * plain pin_venue drawable. The title comes from the venue instance and the snippet from
 * getVenueObject's name, or an empty string.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.res.ResourcesCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

/**
 * Venue route wrapper
 */
public class VenueGpsProcessRoutePoint extends GpsPointerRouteWrapper<Venue> {

    private static final String TAG = VenueGpsProcessRoutePoint.class.getSimpleName();

    private MapPinBuilder mapPinBuilder;

    public VenueGpsProcessRoutePoint(Context context, PointRouteObject<Venue> pointRouteObject) {
        super(context, pointRouteObject);
        configPin();
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        // Null until the builder has produced the pin.
        Bitmap iconBitmap = mapPinBuilder.getBuildItem();
        if(iconBitmap == null) {
            // Falling back to the plain venue pin means a marker is always returned.
            iconBitmap = PinImageLoader.getBitmap(context, R.drawable.pin_venue);
        }
        String venueName = "";
        Venue venueInstance = getVenueObject();
        if(venueInstance != null) {
            venueName = venueInstance.getName();
        }

        // pointRouteObject.instance must be non-null, since its name supplies the title.
        MarkerOptions resultOptions = new MarkerOptions()
                .position(pointRouteObject.gps)
                .title(pointRouteObject.instance.getName())
                .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
                .snippet(venueName);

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
     * Returns null, so callers must cope with no location subscription list for venues.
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

        // Placeholder bitmap handed to the builder as the pin image.
        Bitmap drawablePin = PinImageLoader.getBitmap(context, R.drawable.pin_venue_placeholder);

        // The y offset comes from the pin_y_offset dimension and the pin size from
        // friend_pin_size.
        mapPinBuilder = new MapPinBuilder()
                .setPinSize(context.getResources().getDimensionPixelSize(R.dimen.friend_pin_size))
                .setBitmapPinImage(drawablePin)
                .setOffsetMarkerY(context.getResources().getDimensionPixelSize(R.dimen.pin_y_offset))
                .setDefaultBitmapIcon(((BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_venue_pin, null)).getBitmap())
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
                })
                .setImageUrl(pointRouteObject.instance.getImageUrl());
        // build runs last, after every setter, so it sees the full configuration.
        mapPinBuilder.build();
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public String getImageUrl() {
        // Same URL as the one given to the pin builder.
        return pointRouteObject.instance.getImageUrl();
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.default_facility_logo;
    }
}
