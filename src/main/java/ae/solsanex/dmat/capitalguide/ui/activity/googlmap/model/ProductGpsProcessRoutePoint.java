/*
 * Turns a product route point into a map marker whose pin bitmap is built once in the constructor.
 * configPin sets up a MapPinBuilder whose ready callback passes the route object to
 * callbackMarkerChanged. buildMarkerOptions returns null until the builder has a bitmap, then
 * titles the marker with the product name and uses the venue name, or an empty string, as the
 * snippet. Lifecycle hooks do nothing, and the image URL comes from the product.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

/**
 * Product route wrapper
 */
public class ProductGpsProcessRoutePoint extends GpsPointerRouteWrapper<ProductObject> {

    private static final String TAG = ProductGpsProcessRoutePoint.class.getSimpleName();

    private MapPinBuilder mapPinBuilder;

    public ProductGpsProcessRoutePoint(Context context, PointRouteObject<ProductObject> pointRouteObject) {
        super(context, pointRouteObject);
        configPin();
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        // Null while the builder has not produced a pin.
        Bitmap iconBitmap = mapPinBuilder.getBuildItem();

        MarkerOptions resultOptions = null;

        // With no pin bitmap no marker is made and null is returned.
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
     * Returns null, so callers must cope with this point having no location subscription list.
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
        // Pin size comes from the friend_pin_size dimension; the callback checks
        // callbackMarkerChanged because it may be unset.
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
        // Reads the product's image URL, so instance must be non-null.
        return pointRouteObject.instance.getImage_url();
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.default_product_logo;
    }
}
