/*
 * Shows a facility route point on the map as a marker with a fixed venue pin. The constructor
 * hands the venue pin drawable to a MapPinBuilder. buildMarkerOptions returns null until that
 * builder has produced a bitmap. When the pin is ready, the builder's callback tells
 * callbackMarkerChanged so the caller can build the marker again. No location updates are wired
 * up: getSubscribeLocationChange returns null, and the lifecycle overrides replace the base
 * versions with empty bodies.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

public class FacilityGpsProcessRoutePoint extends GpsPointerRouteWrapper<FacilityObject> {
    private static final String TAG = FacilityGpsProcessRoutePoint.class.getSimpleName();
    MapPinBuilder mapPinBuilder;
    public FacilityGpsProcessRoutePoint(Context context, PointRouteObject<FacilityObject> pointRouteObject) {
        super(context, pointRouteObject);
        // configPin runs after the base constructor, so context and pointRouteObject are already
        // set, and gps may already have been replaced by the venue position.
        configPin();
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        Bitmap result = mapPinBuilder.getBuildItem();
        // With no finished pin bitmap there is no marker; onPinReady later prompts the listener to
        // ask again.
        if (result == null) {
            return null;
        }
        Venue venue = getVenueObject();
        // The snippet is the venue name while the point has an indoor venue, and an empty string
        // otherwise.
        return new MarkerOptions().position(pointRouteObject.gps)
                        .title(pointRouteObject.instance.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(result)).snippet(venue == null ? "" : venue.getName());
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.getName();
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {
        return null;
    }

    private void configPin() {
        mapPinBuilder = new MapPinBuilder()
                .setPinSize(context.getResources().getDimensionPixelSize(R.dimen.friend_pin_size))
                .setPostbackPinBuild(new MapPinBuilder.PostBackPinBuild() {
                    @Override
                    public void onPinReady(Bitmap bmp) {
                        // The null check is needed because configPin is called from the
                        // constructor, before any caller can assign the public listener field.
                        if(callbackMarkerChanged != null) {
                            callbackMarkerChanged.onMarkerChanged(pointRouteObject);
                        }
                    }

                    @Override
                    public void onPinReadyForId(Bitmap bmp, long id) {
                    }
                });
        // The venue pin drawable becomes the builder's result pin before build() is called.
        Bitmap drawablePin = PinImageLoader.getBitmap(context, R.drawable.pin_venue);
        mapPinBuilder.setResultPin(drawablePin);
        mapPinBuilder.build();

    }

    /**
     * These empty overrides skip the base unsubscribe logic; because onResume is empty too, no
     * subscription is ever created to clean up.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public String getImageUrl() {
        return pointRouteObject.instance.getImageUrl();
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.default_facility_logo;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
