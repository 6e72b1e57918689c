/*
 * Queues pin image URLs with their configs, fetches each through the Fresco image pipeline at the
 * config's pin size, draws the decoded photo onto the config's placeholder frame and stores the
 * result by URL for getPinImageByUrl. Callers add URLs with addImageUrlForUploading, then call
 * loadAllImages. Each success or failure removes its URL and starts the next, but the listener
 * hears only of successes. The pending map, the result map and the single current dataSource are
 * shared by these steps, and isEmpty reports when the queue has drained.
 */
package com.dravenor.gl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.dravenor.gl.utils.model.PinConfig;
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

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads facility pin images through Fresco and frames each in its placeholder pin. Lazy
 * process-wide singleton without synchronization. Pins load one at a time: a finished load removes
 * its URL and starts the next pending one.
 */
public class PinImageLoader {
    /**
     * Null until the first getInstance call.
     */
    private static PinImageLoader pinImageLoader;
    private final Context context;
    private OnImageLoadListener loadListener;
    /**
     * Pending URLs mapped to their configs; an entry stays until its load succeeds or fails.
     * ConcurrentHashMap rejects null keys and values, so a null URL or config throws
     * NullPointerException on put.
     */
    private ConcurrentHashMap<String, PinConfig> pinImageUrlsForUploading = new ConcurrentHashMap<>();
    /**
     * Finished bitmaps by URL. A reload of the same URL replaces the entry, and clearPinImagesInfo
     * is the only place they are recycled.
     */
    private ConcurrentHashMap<String, Bitmap> pinUrlBitmapMap = new ConcurrentHashMap<>();

    /**
     * Only the latest fetch; each uploadPinImage overwrites it, so cancelAllDownloads can close
     * only this one.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    private PinImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The first call keeps the application context of the one given; later calls reuse it.
     */
    public static PinImageLoader getInstance(Context context) {
        if (pinImageLoader == null) {
            // Holding the application context keeps the long-lived instance from holding on to the
            // caller's activity.
            pinImageLoader = new PinImageLoader(context.getApplicationContext());
        }
        return pinImageLoader;
    }

    /**
     * The drawable drawn into a new mutable bitmap of its intrinsic size, so it can be painted on
     * and scaled; vector drawables work too.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Bitmap.createBitmap throws for a width or height of 0 or less, which a drawable with no
        // intrinsic size reports.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void addImageUrlForUploading(String url, PinConfig pinConfig) {
        // Adding a queued URL again replaces its config and does not queue it twice.
        pinImageUrlsForUploading.put(url, pinConfig);
    }

    /**
     * True when no URL waits to be loaded, so the last batch has finished.
     */
    public boolean isEmpty() {
        return pinImageUrlsForUploading.isEmpty();
    }

    /**
     * Starts only the first entry with a non-null config; loadingFinished chains the rest. Map
     * order is unspecified, so load order is too. The listener replaces any earlier one.
     */
    public void loadAllImages(OnImageLoadListener listener) {
        loadListener = listener;
        loadNext();
    }

    public void cancelAllDownloads() {
        // Stored bitmaps are recycled only while a fetch is still open; the pending queue is
        // cleared in every case.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            dataSource = null;
            // Bitmaps already handed out by getPinImageByUrl are recycled here too and can no
            // longer be drawn.
            clearPinImagesInfo();
        }
        pinImageUrlsForUploading.clear();
    }

    private void uploadPinImage(final String imageUrl, final int pinSize) {
        if (imageUrl != null) {
            Uri uri = Uri.parse(imageUrl);
            if (uri != null) {
                // Asks Fresco to decode at about pinSize square; FULL_FETCH allows loading from
                // the network as well as from caches.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setAutoRotateEnabled(true)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(pinSize, pinSize))
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                // With CallerThreadExecutor the callbacks run on whatever thread delivers the
                // result, not on the main thread.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        // With a null or recycled bitmap nothing is stored and the queue does not
                        // advance.
                        if ((bitmap != null) && !bitmap.isRecycled()) {
                            // Read before loadingFinished removes the entry.
                            PinConfig borderResource = pinImageUrlsForUploading.get(imageUrl);
                            Bitmap createBitmap = null;
                            if (borderResource != null) {
                                BitmapDrawable resultBitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), borderResource.getPlaceholderResourceId(), null);
                                if (resultBitmapDrawable != null) {
                                    // The frame is stretched to pinSize square without filtering.
                                    createBitmap = Bitmap.createScaledBitmap(resultBitmapDrawable.getBitmap(), pinSize, pinSize, false);
                                }
                                // The photo fits a box of pinSize/1.6 keeping its aspect ratio.
                                double outputPinWidth = pinSize / 1.6;
                                double outputPinHeight = pinSize / 1.6;
                                double widthDivideHeight = ((1.0 * bitmap.getWidth()) / (1.0 * bitmap.getHeight()));

                                // With pinSize 160 the box is 100: a 400x200 photo (ratio 2)
                                // becomes 100x50, a 200x400 photo becomes 50x100, and a square one
                                // stays 100x100.
                                if (widthDivideHeight > 1) {
                                    outputPinHeight = outputPinWidth / widthDivideHeight;
                                } else if (widthDivideHeight < 1) {
                                    outputPinWidth = outputPinHeight * widthDivideHeight;
                                }

                                // The int casts truncate, so 62.5 becomes 62.
                                Bitmap scalledBitmap = Bitmap.createScaledBitmap(bitmap, (int) outputPinWidth, (int) outputPinHeight, false);
                                int pinPaddingOffset = context.getResources().getDimensionPixelSize(borderResource.getYOffsetResourceId());
                                // For example, a 160 frame, a 100x50 photo and an offset of 10
                                // give left 80-50=30 and top 80-(25+10)=45.
                                Canvas canvas = new Canvas(createBitmap);
                                // Centres the photo on the frame, then lifts it by the y offset.
                                canvas.drawBitmap(scalledBitmap, createBitmap.getWidth() / 2 - scalledBitmap.getWidth() / 2, createBitmap.getHeight() / 2 - (scalledBitmap.getHeight() / 2 + pinPaddingOffset), null);
                            }
                            // The raw photo is stored when there is no config or the placeholder
                            // is missing.
                            addPinImage(imageUrl, createBitmap != null ? createBitmap : bitmap);
                            // Runs before the listener, so the next fetch can start and replace
                            // dataSource before onImageLoaded is called.
                            loadingFinished(imageUrl);
                            if (loadListener != null) {
                                loadListener.onImageLoaded(imageUrl);
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // A failure advances the queue, but it stores nothing and does not notify
                        // the listener.
                        loadingFinished(imageUrl);
                    }
                }, CallerThreadExecutor.getInstance());
            } else {
                loadingFinished(imageUrl);
            }
        }
    }

    private void loadingFinished(String url) {
        // Removing first keeps loadNext from picking the same URL again.
        pinImageUrlsForUploading.remove(url);
        loadNext();
    }

    private void loadNext() {
        // The map's iterator tolerates the concurrent removals made by loadingFinished.
        Iterator<Map.Entry<String, PinConfig>> iterator = pinImageUrlsForUploading.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PinConfig> pair = iterator.next();
            PinConfig pinConfig = pair.getValue();
            if (pinConfig != null) {
                // The pin size comes from the config's dimension resource, in pixels.
                int pinSize = context.getResources().getDimensionPixelSize(pinConfig.getSizeDimenResourceId());
                uploadPinImage(pair.getKey(), pinSize);
                break;
            }
        }
    }

    private void clearPinImagesInfo() {
        for (Map.Entry<String, Bitmap> entry : pinUrlBitmapMap.entrySet()) {
            // Skips bitmaps that are already recycled.
            if (!entry.getValue().isRecycled()) {
                entry.getValue().recycle();
            }
        }
        pinUrlBitmapMap.clear();
    }

    private void addPinImage(String url, Bitmap bitmap) {
        pinUrlBitmapMap.put(url, bitmap);
    }

    public Bitmap getPinImageByUrl(String url) {
        // Null until that URL has loaded, and again after a cancel clears the map.
        return pinUrlBitmapMap.get(url);
    }

    /**
     * Called on the callback thread after the bitmap is stored, so getPinImageByUrl already
     * returns it.
     */
    public interface OnImageLoadListener {
        void onImageLoaded(String url);
    }
}
