/*
 * Keeps one PointerViewObject pin per EndPointObject, draws the pins, hit-tests them against a
 * touch ray and gives each pin a texture that shows the endpoint's photo. Adding a pin starts an
 * asynchronous Fresco fetch of the photo. When a bitmap arrives, it is cut to a disc and painted
 * onto a scaled copy of the pin drawable, and the texture upload is queued through
 * GLQueueEventListener. The map is touched by callers, by the Fresco callback (run on the
 * delivering thread, since CallerThreadExecutor is used) and by the queued event. Lookups go by
 * EndPointObject key, so its equals and hashCode decide pin identity.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.Ray;
import com.dravenor.gl.model.Sphere;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.utils.TouchUtil;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.drawmodel.PointerViewObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.interfaces.GLQueueEventListener;
import com.dravenor.gl.view.overlay.model.RenderParameter;

import java.util.HashMap;
import java.util.Map;

public class EndPointOverlay extends BaseOverlay {

    /**
     * HashMap keeps no order, so the drawing order and the touch priority among pins are
     * unspecified.
     */
    Map<EndPointObject, PointerViewObject> pointerViewObjectMap;
    private GLQueueEventListener glQueueEventListener;
    Context context;

    /**
     * Each pin keeps its EndPointObject as the tag of its metadata.
     */
    public EndPointOverlay(Context context, GLQueueEventListener glQueueEventListener) {
        this.context = context;
        this.glQueueEventListener = glQueueEventListener;
        pointerViewObjectMap = new HashMap<>();
    }

    /**
     * Builds a pin with empty text and size 0.27, tagged with the endpoint, and stores it; an
     * entry with an equal key is replaced.
     */
    public void addPointerView(EndPointObject p) {
        Metadata metadata = new Metadata(0, Metadata.MetadataType.ENDPOINT, null);
        metadata.setTag(p);
        PointerViewObject pointerViewObject =
                new PointerViewObject(context, p.getMapPointPinRes(),
                        "", 0.27f, 120, metadata);
        // The fetch starts before the pin is stored, but the texture is attached only inside the
        // queued event, which looks the pin up again at that point.
        uploadPinImage(p, 300);
        pointerViewObjectMap.put(p, pointerViewObject);
    }

    /**
     * Only the map entry goes away; a fetch in progress still creates its texture, but the queued
     * update then finds no pin and attaches nothing.
     */
    public void removePointerView(EndPointObject p) {
        pointerViewObjectMap.remove(p);
    }

    /**
     * On first use the pin is created, including its photo fetch.
     */
    public void setPosition(EndPointObject p, float x, float y, float z) {
        PointerViewObject pointerViewObject = pointerViewObjectMap.get(p);
        if (pointerViewObject == null) {
            addPointerView(p);
        }
        // Re-read after the possible insertion so a newly created pin also gets the position.
        pointerViewObject = pointerViewObjectMap.get(p);
        if (pointerViewObject != null)
            pointerViewObject.setCenterPoint(x, y, z);
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.EndPoint;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        if (isDraw)
            for (PointerViewObject pointerViewObject : pointerViewObjectMap.values()) {
                pointerViewObject.rebuildModel(renderParameter);
                pointerViewObject.draw(renderParameter);
            }
    }

    /**
     * Returns the metadata, whose tag is the EndPointObject, of the first pin in map iteration
     * order whose sphere the ray hits, or null if none is hit.
     */
    public Metadata onTouch(Ray ray) {
        for (PointerViewObject pointerViewObject : pointerViewObjectMap.values()) {
            // The sphere is rebuilt before each test; pins for which getSpherePin still returns
            // null are skipped.
            pointerViewObject.buildPointSphereObject();
            Sphere sphere = pointerViewObject.getSpherePin();
            if (sphere != null) {
                boolean isIntersect = TouchUtil.isIntersectSphereAndRay(sphere, ray);
                if (isIntersect) {
                    Log.i("onTouch", "new text:" + pointerViewObject.getText());
                    return pointerViewObject.getMetadata();
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for a null or empty photo URL. It requests a decoded image resized to pinSize
     * by pinSize, with auto-rotation on, full fetch allowed and progressive rendering off;
     * addPointerView passes 300.
     */
    public void uploadPinImage(EndPointObject endPointObject, int pinSize) {
        if (!TextUtils.isEmpty(endPointObject.getPhotoUrl())) {
            Uri uri = Uri.parse(endPointObject.getPhotoUrl());
            if (uri != null) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setAutoRotateEnabled(true)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(pinSize, pinSize))
                        .build();

                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(request, this);

                // Only a non-null bitmap that is not recycled is used; on failure nothing happens
                // and the pin keeps the texture it was built with.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled())
                            createEndpointObject(endPointObject, bitmap, pinSize);
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }
                }, CallerThreadExecutor.getInstance());
            }
        }
    }

    /**
     * The pin drawable's bitmap is scaled to pinSize square, and the circular photo is painted
     * centred on it, shifted 30 pixels up.
     */
    private void createEndpointObject(EndPointObject endPointObject, @Nullable Bitmap bitmap, int pinSize) {
        final Bitmap pinBitmap = Bitmap.createScaledBitmap(endPointObject.getPinDrawable().getBitmap(), pinSize, pinSize, false);

        Log.i("TAG", "Bitmap Friend size h=" + bitmap.getHeight() + " w=" + bitmap.getWidth());

        Bitmap overlayBitmap;
        // The pin is square, so w equals h and the else branch runs: for pinSize 300 both become
        // 300 / 1.3 ≈ 230.77, cut to 230 by the int casts.
        double w = pinSize;
        double h = pinSize;
        // photo is shrunk by 1.3 to fit inside the pin
        if (w > h) {
            w = h / 1.3;
            h /= 1.3;
        } else {
            h = w / 1.3;
            w /= 1.3;
        }
        overlayBitmap = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);

        Log.i("TAG", "overlayBitmap Friend size h=" + overlayBitmap.getHeight() + " w=" + overlayBitmap.getWidth());

        Canvas canvas = new Canvas(pinBitmap);
        // For pinSize 300 the offsets are 150 − 115 = 35 across and 35 − 30 = 5 down, using
        // integer division.
        canvas.drawBitmap(getRoundedRectBitmap(overlayBitmap),
                pinBitmap.getWidth() / 2 - overlayBitmap.getWidth() / 2,
                pinBitmap.getHeight() / 2 - overlayBitmap.getHeight() / 2 - 30, null);

        if (glQueueEventListener != null) {
            // The texture is made inside the queued event, and the pin is looked up there in case
            // it was removed meanwhile; with no listener the composed bitmap is simply dropped.
            glQueueEventListener.queueEvent(() -> {
                int imageFriendTextureHandler = TextureUtil.getInductance().createTexture(endPointObject.getPhotoUrl(), pinBitmap);
                PointerViewObject pointerViewObject = pointerViewObjectMap.get(endPointObject);
                if (pointerViewObject != null) {
                    pointerViewObject.updateTextureHandlerOfPin(imageFriendTextureHandler);
                }
            });
        }
    }

    /**
     * Returns a same-size ARGB_8888 copy in which only a disc of radius width / 2, centred in the
     * bitmap, keeps the source pixels, and everything else stays transparent. For non-square input
     * the width alone sets the radius.
     */
    public static Bitmap getRoundedRectBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears to fully transparent so the area outside the disc stays empty.
        canvas.drawARGB(0, 0, 0, 0);

        // The circle only acts as a mask: under SRC_IN its alpha, not its colour, decides which
        // source pixels are kept.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return result;
    }
}
