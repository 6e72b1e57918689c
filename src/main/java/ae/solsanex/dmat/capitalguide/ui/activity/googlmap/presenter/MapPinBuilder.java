/*
 * Builds a square map marker bitmap and delivers it through the PostBackPinBuild callback. The
 * marker is a frame image (bitmapPinImage) scaled to pinSize, with a circle-clipped picture drawn
 * inside it. Callers chain the setters and then call build(). The picture comes from the cached
 * result, from imageUrl fetched and decoded through Fresco, or from defaultBitmapIcon. The
 * finished bitmap is kept in buildItem, so later build() calls deliver it again without fetching
 * until setImageUrl is given a different URL.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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

public class MapPinBuilder {

    /**
     * Side length in pixels of the output marker, also used as the resize target for the fetched
     * picture.
     */
    int pinSize;
    int offsetMarkerY;
    Bitmap defaultBitmapIcon;
    Bitmap buildItem;
    String imageUrl;
    Bitmap bitmapPinImage;
    /**
     * Must be set before build(), which calls it each time a pin is delivered.
     */
    PostBackPinBuild postbackPinBuild;
    /**
     * Chooses the callback: a value above zero goes to onPinReadyForId, while zero or negative
     * (the default) goes to onPinReady.
     */
    private long objectId;

    public Bitmap getBuildItem() {
        return buildItem;
    }

    public MapPinBuilder setOffsetMarkerY(int offsetMarkerY) {
        this.offsetMarkerY = offsetMarkerY;
        return this;
    }

    public MapPinBuilder setPostbackPinBuild(PostBackPinBuild postbackPinBuild) {
        this.postbackPinBuild = postbackPinBuild;
        return this;
    }

    public MapPinBuilder setBitmapPinImage(Bitmap bitmapPinImage) {
        this.bitmapPinImage = bitmapPinImage;
        return this;
    }

    public MapPinBuilder setDefaultBitmapIcon(Bitmap defaultBitmapIcon) {
        this.defaultBitmapIcon = defaultBitmapIcon;
        return this;
    }

    public MapPinBuilder setPinSize(int pinSize) {
        this.pinSize = pinSize;
        return this;
    }

    public interface PostBackPinBuild {
        void onPinReady(Bitmap bitmap);

        void onPinReadyForId(Bitmap bitmap, long objectId);
    }

    public MapPinBuilder setObjectId(long id) {
        this.objectId = id;
        return this;
    }

    public MapPinBuilder setImageUrl(String imageUrl) {
        // A different image invalidates the cached pin
        if (this.imageUrl != null && !this.imageUrl.equals(imageUrl)) {
            if (buildItem != null && !buildItem.isRecycled()) {
                buildItem.recycle();
                buildItem = null;
            }
        }
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Lets a caller supply an already built pin, so the next build() delivers it straight away.
     */
    public MapPinBuilder setResultPin(Bitmap resultPin ) {
        this.buildItem = resultPin;
        return this;
    }

    /**
     * Picks the source in this order: cached buildItem, then a non-empty imageUrl, then
     * defaultBitmapIcon. With a URL the callback fires later, when Fresco delivers, and
     * CallerThreadExecutor runs the subscriber on whichever thread produces the result.
     */
    public MapPinBuilder build() {
        if (buildItem != null) {
            if (objectId > 0) {
                postbackPinBuild.onPinReadyForId(buildItem, objectId);
            } else {
                postbackPinBuild.onPinReady(buildItem);
            }
        } else if (!TextUtils.isEmpty(imageUrl)) {
            Uri uri = Uri.parse(imageUrl);
            if (uri != null) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setAutoRotateEnabled(true)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(pinSize, pinSize))
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                            createEndpointObject(bitmap);
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            // A failed fetch still yields a pin, with the default icon as the
                            // picture.
                            createEndpointObject(defaultBitmapIcon);

                        }
                    }, CallerThreadExecutor.getInstance());
            }
        } else {
            createEndpointObject(defaultBitmapIcon);
        }
        return this;
    }

    private void createEndpointObject(@Nullable Bitmap bitmapPin) {
        // bitmapPinImage must be set. The frame is always produced, even when no picture is drawn
        // because bitmapPin is null or recycled.
        Bitmap markerBitmapNew = Bitmap.createScaledBitmap(bitmapPinImage, pinSize, pinSize, false);
        if (bitmapPin != null && !bitmapPin.isRecycled()) {
            // Fit the image into the pin keeping its aspect ratio
            double height = (pinSize / 1.4);
            double width = (pinSize / 1.4);
            double scale = ((bitmapPin.getWidth() * 1.0) / (bitmapPin.getHeight() * 1.0));

            if (scale > 1) {
                height = width / scale;
            } else if (scale < 1) {
                width = height * scale;
            }
            Bitmap bitmapPinResized = Bitmap.createScaledBitmap(bitmapPin, (int) width, (int) height, false);
            Canvas canvas = new Canvas(markerBitmapNew);
            // The picture is centred horizontally, and its vertical centre is raised by
            // offsetMarkerY plus 8 px; with pinSize 140, a 50 px high picture and offset 10, top =
            // 70 - (25 + 10) - 8 = 27.
            canvas.drawBitmap(getRoundedRectBitmap(bitmapPinResized), (markerBitmapNew.getWidth() / 2) - (bitmapPinResized.getWidth() / 2),
                    (markerBitmapNew.getHeight() / 2) - (bitmapPinResized.getHeight() / 2 + offsetMarkerY) - 8, null);
        }

        this.buildItem = markerBitmapNew;
        if (objectId > 0) {
            postbackPinBuild.onPinReadyForId(buildItem, objectId);
        } else {
            postbackPinBuild.onPinReady(buildItem);
        }
    }

    /**
     * Clips a bitmap to a circle centred on it, with a radius of half its longer side, so a square
     * image becomes a disc and a wider or taller one loses its corners. The circle is painted
     * first and the image is drawn over it with SRC_IN, which keeps image pixels only where the
     * circle is opaque, so the circle's grey colour never shows.
     */
    public static Bitmap getRoundedRectBitmap(Bitmap bitmap) {
        Bitmap result =
                Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() / 2 : bitmap.getHeight() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }
}
