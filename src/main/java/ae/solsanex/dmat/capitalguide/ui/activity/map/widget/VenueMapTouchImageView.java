/*
 * Shows one floor's map bitmap and paints four overlays over it in onDraw: facilities, the user's
 * location, navigation end points and the route, each drawn with the inherited supportMatrix and
 * the image transform factor. displayMapImageBitmap must run first for a floor: it sizes the
 * facilities overlay, clears every overlay, records floorLevel and sets the zoom range. Later
 * display and clear calls carry a level id and only add content when it matches floorLevel. Single
 * taps are checked against facilities first, then end points, and are reported through
 * OnOverlayRedrawListener; freeResources releases the overlays and detaches the listener.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.widget;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.ui.views.PinImageLoader;
import ae.solsanex.dmat.capitalguide.ui.views.data.EndPointsOverlay;
import ae.solsanex.dmat.capitalguide.ui.views.data.FacilitiesOverlay;
import ae.solsanex.dmat.capitalguide.ui.views.data.RouteOverlay;
import ae.solsanex.dmat.capitalguide.ui.views.data.UserOverlay;
import ae.solsanex.dmat.capitalguide.ui.views.data.point.BaseMapPoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dravenor.gl.model.EndPointObject;

import java.util.Collection;
import java.util.List;

public class VenueMapTouchImageView extends TouchImageView implements PinImageLoader.OnImageLoadListener {

    /**
     * Zoom increment used when a cluster is tapped; two steps are added per tap.
     */
    public static final float ZOOM_STEP = 1.0f;
    /**
     * Number of zoom units allowed above the minimum; getMaxZoomLevel adds it to minZoomLevel.
     */
    public static final int ZOOM_STEPS_COUNT = 6;
    private FacilitiesOverlay facilitiesOverlay;
    private UserOverlay userOverlay;
    private RouteOverlay routeOverlay;

    private float minZoomLevel;
    private float currentZoomLevel;
    private float imageTransformFactor;
    /**
     * Level id of the bitmap now shown; every level-aware display and clear method compares its
     * argument with this value.
     */
    private long floorLevel;
    /**
     * Receives facility and end point taps; freeResources sets it to null, so tap handling checks
     * it before each call.
     */
    private OnOverlayRedrawListener redrawListener;
    private EndPointsOverlay endPointsOverlay;
    SensorManager sensorManager;

    public VenueMapTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer makes this view render without hardware acceleration; both constructors
        // set it before creating the overlays.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public VenueMapTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    /**
     * Creates the four overlays once per view; every other method uses them without a null check.
     */
    private void init() {
        facilitiesOverlay = new FacilitiesOverlay(getContext());
        userOverlay = new UserOverlay(getContext());
        endPointsOverlay = new EndPointsOverlay(getContext());
        routeOverlay = new RouteOverlay(getContext());
    }

    /**
     * Releases overlay resources, drops the listener and cancels all pending pin image downloads
     * on the shared PinImageLoader.
     */
    public void freeResources() {
        facilitiesOverlay.freeResources();
        userOverlay.freeResources();
        endPointsOverlay.freeResources();
        routeOverlay.freeResources();

        redrawListener = null;
        PinImageLoader.getInstance().cancelAllDownloads();
    }


    public void setRedrawListener(OnOverlayRedrawListener redrawListener) {
        this.redrawListener = redrawListener;
    }

    /**
     * Falls back to 1 when no positive factor was set, so an unset value of 0 leaves coordinates
     * unscaled instead of collapsing them to zero.
     */
    public float getImageTransformFactor() {
        return imageTransformFactor > 0 ? imageTransformFactor : 1.0f;
    }


    public void setImageTransformFactor(float factor) {
        imageTransformFactor = factor;
    }

    public float getCurrentZoomLevel() {
        return currentZoomLevel;
    }

    public void setCurrentZoomLevel(float currentZoomLevel) {
        this.currentZoomLevel = currentZoomLevel;
    }

    /**
     * The maximum is additive: with a minimum of 1.92 it is 1.92 + 6 = 7.92.
     */
    public float getMaxZoomLevel() {
        return minZoomLevel + ZOOM_STEPS_COUNT;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(float minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    /* Event Handlers START */
    public void displayMapImageBitmap(final long levelId, final Bitmap bitmap) {
        // The overlay is given the bitmap's own pixel size, before any scaling, so facility
        // positions are laid out in image coordinates.
        facilitiesOverlay.setWidth(bitmap.getWidth());
        facilitiesOverlay.setHeight(bitmap.getHeight());

        resetPreviousData();
        // Minimum zoom is the larger of the two axis ratios, so the bitmap covers the view on both
        // axes; e.g. a 1080x1920 view and a 2000x1000 bitmap give max(0.54, 1.92) = 1.92, which
        // becomes both the current and the minimum zoom.
        float scale = Math.max((float) getWidth() / (float) bitmap.getWidth(), (float) getHeight() / (float) bitmap.getHeight());
        setCurrentZoomLevel(scale);
        setMinZoomLevel(scale);
        floorLevel = levelId;
        setImageBitmap(bitmap, null, getMinZoomLevel(), getMaxZoomLevel());
    }

    /**
     * Clears every overlay and cancels pin downloads before a new floor is shown, then resets the
     * inherited scroll offset.
     */
    public void resetPreviousData() {
        PinImageLoader.getInstance().cancelAllDownloads();
        routeOverlay.resetProjection();
        routeOverlay.resetRoute();
        endPointsOverlay.reset();
        userOverlay.reset();
        facilitiesOverlay.reset();
        resetScrollByValue();
    }

    /*
     * Native scroll to point in pixels
     * */
    public void scrollToPosition(final float x, final float y, long targetLevelId) {
        // Requests for another floor are ignored. Pixel coordinates are multiplied by the
        // transform factor, e.g. (100, 40) with factor 2.5 scrolls to (250, 100).
        if (targetLevelId == floorLevel) {
            float offsetX = getImageTransformFactor() * x;
            float offsetY = getImageTransformFactor() * y;
            translateToPosition(offsetX, offsetY);
            invalidate();
        }
    }

    public void highLightFacility(int facilityId) {
        facilitiesOverlay.highlightFacility(facilityId);
    }

    public void displayLocationPin(long offsetX, long offsetY, long floorLevel) {
        // The pin is cleared before the level check, so a location on another floor removes the
        // old pin without drawing a new one.
        userOverlay.reset();
        if (floorLevel == this.floorLevel) {
            userOverlay.updateLocation(offsetX, offsetY);
            redrawMapOverlayItems();
        }
    }

    public void displayFacilitiesArea(Collection<FacilityObject> facilities) {
        facilitiesOverlay.setFacilities(facilities);
        uploadPinImages();
    }

    public void displayProjection(long x, long y, long floorId) {
        // Same pattern: the old projection is dropped first and a new one is drawn only for the
        // floor on screen.
        routeOverlay.resetProjection();
        if (floorId == this.floorLevel) {
            routeOverlay.updateProjection(x, y);
            redrawMapOverlayItems();
        }
    }

    public void setDefaultRotation() {
        resetRotation();
    }

    public void clearLocationPin(final long levelId) {
        if (levelId == floorLevel) {
            clearLocationPin();
        }
    }

    /**
     * Method to clear only location pin
     */
    public void clearLocationPin() {
        // Also drops the route projection tied to the location; nothing is repainted when no
        // location was set.
        if (userOverlay.hasLocation()) {
            userOverlay.reset();
            routeOverlay.resetProjection();
            redrawMapOverlayItems();
        }
    }

    public void displayEndPointLocation(float endPointOffsetX, float endPointOffsetY,
                                        long endPointLevel, EndPointObject endPointObject) {
        // Same pattern: any earlier end point is removed, and the new one is shown only on the
        // current floor.
        endPointsOverlay.reset();
        if (endPointLevel == floorLevel) {
            endPointsOverlay.updateEndPoint(endPointOffsetX, endPointOffsetY, endPointObject);
            redrawMapOverlayItems();
        }
    }

    public void displayRoute(List<RouteStepObject> navigationRouteStepsList) {
        routeOverlay.updateRouteSteps(navigationRouteStepsList);
        redrawMapOverlayItems();
    }

    /**
     * postInvalidate lets overlay updates be requested from any thread; the repaint then runs on
     * the UI thread.
     */
    private void redrawMapOverlayItems() {
        postInvalidate();
    }

    /* Event Handlers END */

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order sets the stacking: facilities at the bottom, then user location, end points,
        // and the route last.
        facilitiesOverlay.draw(canvas, getContext(), supportMatrix, getImageTransformFactor(), getMaxScale());
        userOverlay.draw(canvas, supportMatrix, getImageTransformFactor());
        endPointsOverlay.draw(getContext(), canvas, getImageTransformFactor(), supportMatrix);
        // Draw route on top of all overlays
        routeOverlay.draw(canvas, getImageTransformFactor(), supportMatrix);
    }

    /**
     * Handles taps on facilities, facility clusters and end points
     */
    @Override
    protected void handleSingleTapUp(MotionEvent e) {
        int pointerID = e.getActionIndex();
        float x = e.getX(pointerID);
        float y = e.getY(pointerID);
        float[] point = {x, y};
        Log.i("handleSingleTapUp", "taped:" + point[0] + "," + point[1]);
        // The facilities overlay gets the raw event and does its own hit test.
        BaseMapPoint tappedMapPoint = facilitiesOverlay.getTappedMapPoint(e);
        if (tappedMapPoint != null) {
            if (tappedMapPoint.getPointObject() instanceof FacilityObject) {
                // If a facility is hit but no listener is set, control falls through to the end
                // point check.
                if (redrawListener != null) {
                    redrawListener.onFacilityTapped((FacilityObject) tappedMapPoint.getPointObject());
                    return;
                }
            } else if (tappedMapPoint.getPointObject() instanceof FacilitiesOverlay.Cluster) {
                // handle cluster click
                Log.i("handleSingleTapUp", "taped:"
                        + point[0] + "," + point[1] + "+" + " rec:" + tappedMapPoint.getRectPoint() + " size:"
                        + ((FacilitiesOverlay.Cluster) tappedMapPoint.getPointObject()).getFacilityObjects().size()
                        + " center:" + tappedMapPoint.getCenter());

                FacilitiesOverlay.Cluster cluster = ((FacilitiesOverlay.Cluster) tappedMapPoint.getPointObject());
                // Zooms to the cluster's current scale plus two steps, centred on the tap, e.g.
                // 2.0 becomes 4.0; the return skips the end point check.
                zoomToAndScroll(cluster.getCurrentScale() + ZOOM_STEP*2,  e.getX(), e.getY(), 500);
                return;
            }
        }

        // Reached when no facility or cluster consumed the tap.
        tappedMapPoint = endPointsOverlay.getTappedMapPoint(e);
        if (tappedMapPoint != null && tappedMapPoint.getPointObject() instanceof EndPointObject
                && redrawListener != null) {
            redrawListener.onEndPointTapped((EndPointObject) tappedMapPoint.getPointObject());
        }
    }

    /**
     * Upload pin images for facilities
     */
    private void uploadPinImages() {
        // Queues a pin image for each facility with an image URL, choosing the selected or normal
        // placeholder, then starts loading all queued images with this view as the listener.
        if (facilitiesOverlay.getFacilities() != null) {
            for (FacilityObject facility : facilitiesOverlay.getFacilities()) {
                if (facility.getImageUrl() != null) {
                    PinImageLoader.PinConfig pinConfig = new PinImageLoader.PinConfig(
                            facility.isSelected() ?
                                    R.drawable.selected_facility_pin_placeholder : R.drawable.facility_pin_placeholder
                            , R.dimen.facility_pin_size);
                    PinImageLoader.getInstance().addImageUrlForUploading(facility.getImageUrl(), pinConfig);
                }
            }
            PinImageLoader.getInstance().loadAllImages(this, getContext());
        }
    }

    @Override
    public void onImageLoaded(String url) {

    }

    /**
     * Callbacks through which handleSingleTapUp reports what the user tapped.
     */
    public interface OnOverlayRedrawListener {
        void onFacilityTapped(FacilityObject facilityObject);

        void onProductTapped(ProductObject productObject);

        void onEndPointTapped(EndPointObject endPointObject);
    }
}
