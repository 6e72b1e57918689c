/*
 * Fetches a queue of pin images one at a time through the Fresco pipeline, draws each onto a
 * placeholder bitmap, and keeps the results by URL for later lookup. Callers queue URLs with a
 * PinConfig, then call loadAllImages, which starts one entry. Each success or failure removes that
 * URL and starts the next, so the fetches form a chain that ends when the queue is empty. The
 * single shared instance holds the queue, the finished bitmaps and the latest data source. Fetch
 * callbacks run on the UI thread through the immediate executor.
 */
package ae.solsanex.dmat.capitalguide.ui.views;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PinImageLoader {
    private static PinImageLoader pinImageLoader;
    private OnImageLoadListener loadListener;
    /**
     * URLs still to fetch, each mapped to the placeholder and size used to compose its image. An
     * entry leaves the map when its fetch ends.
     */
    private HashMap<String, PinConfig> pinImageUrlsForUploading = new HashMap<>();
    /**
     * Finished bitmaps by URL. clearPinImagesInfo recycles them and empties the map.
     */
    private HashMap<String, Bitmap> pinUrlBitmapMap = new HashMap<>();

    /**
     * Holds only the most recently started fetch, which is the one cancelAllDownloads can close.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    private PinImageLoader() {
    }

    public static PinImageLoader getInstance() {
        if (pinImageLoader == null) {
            pinImageLoader = new PinImageLoader();
        }
        return pinImageLoader;
    }

    public void addImageUrlForUploading(String url, PinConfig pinConfig) {
        pinImageUrlsForUploading.put(url, pinConfig);
    }

    /**
     * Stores the listener and starts only the first queued entry that has a non-null config;
     * loadingFinished starts the rest one by one. HashMap order is not insertion order, so which
     * URL goes first is unspecified. An empty queue does nothing.
     */
    public void loadAllImages(OnImageLoadListener listener, Context context) {
        loadListener = listener;
        if (pinImageUrlsForUploading.size() > 0) {
            Iterator iterator = pinImageUrlsForUploading.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PinConfig> pair = (Map.Entry) iterator.next();
                String url = pair.getKey();
                PinConfig pinConfig = pair.getValue();
                if (pinConfig != null) {
                    int pinSize = context.getResources().getDimensionPixelSize(pinConfig.getSizeDimenResourceId());
                    uploadPinImage(url, pinSize, context);
                    break;
                }
            }
        }
    }

    /**
     * Recycling of the finished bitmaps happens only when an open source is closed. The queue is
     * cleared in every case, leaving loadingFinished nothing to start next.
     */
    public void cancelAllDownloads() {
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            dataSource = null;
            clearPinImagesInfo();
        }
        pinImageUrlsForUploading.clear();
    }

    /**
     * Builds a full-fetch request resized to a pinSize square and subscribes on the UI thread. A
     * null URL does nothing, not even advance the queue.
     */
    public void uploadPinImage(final String imageUrl, final int pinSize, final Context context) {
        if (imageUrl != null) {
            Uri uri = Uri.parse(imageUrl);
            if (uri != null) {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setAutoRotateEnabled(true)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(pinSize, pinSize))
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // Overwrites any earlier source, so only the latest fetch can be cancelled.
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        // A null or recycled result is ignored, and the queue does not advance.
                        if ((bitmap != null) && !bitmap.isRecycled()) {
                            // The config is read back from the queue. If the URL is no longer
                            // queued when the result arrives, the raw fetched bitmap is stored
                            // instead of a composite.
                            PinConfig borderResource = pinImageUrlsForUploading.get(imageUrl);
                            Bitmap createBitmap = null;
                            if (borderResource != null) {
                                BitmapDrawable resultBitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), borderResource.getPlaceholderResourceId(), null);
                                if (resultBitmapDrawable != null) {
                                    createBitmap = Bitmap.createScaledBitmap(resultBitmapDrawable.getBitmap(), pinSize, pinSize, false);
                                }
                                // The photo is fitted inside a square of pinSize / 1.6, keeping
                                // its aspect ratio. Example: pinSize 96 gives 60 by 60. A 200 by
                                // 100 image has ratio 2, so its height becomes 30 and it is drawn
                                // at 60 by 30. A square image stays 60 by 60.
                                double outputPinWidth = pinSize / 1.6;
                                double outputPinHeight = pinSize / 1.6;
                                double widthDivideHeight = ((1.0 * bitmap.getWidth()) / (1.0 * bitmap.getHeight()));

                                if (widthDivideHeight > 1) {
                                    outputPinHeight = outputPinWidth / widthDivideHeight;
                                } else if (widthDivideHeight < 1) {
                                    outputPinWidth = outputPinHeight * widthDivideHeight;
                                }

                                Bitmap scalledBitmap = Bitmap.createScaledBitmap(bitmap, (int) outputPinWidth, (int) outputPinHeight, false);
                                int pinPaddingOffset = context.getResources().getDimensionPixelSize(R.dimen.pin_y_offset);
                                Canvas canvas = new Canvas(createBitmap);
                                // Centers the photo horizontally and raises it above vertical
                                // center by the pin_y_offset dimension. With a 96 pin, a 60 by 30
                                // photo and an offset of 8, it is drawn at x = 48 - 30 = 18 and y
                                // = 48 - (15 + 8) = 25.
                                canvas.drawBitmap(scalledBitmap, createBitmap.getWidth() / 2 - scalledBitmap.getWidth() / 2, createBitmap.getHeight() / 2 - (scalledBitmap.getHeight() / 2 + pinPaddingOffset), null);
                            }
                            // Stores the composite if one was drawn, otherwise the fetched bitmap.
                            // The next fetch is started before the listener hears about this one.
                            addPinImage(imageUrl, createBitmap != null ? createBitmap : bitmap);
                            loadingFinished(imageUrl, context);
                            if (loadListener != null) {
                                loadListener.onImageLoaded(imageUrl);
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        loadingFinished(imageUrl, context);
                    }
                }, UiThreadImmediateExecutorService.getInstance());
            } else {
                loadingFinished(imageUrl, context);
            }
        }
    }

    /**
     * Removes the finished URL and starts the first remaining entry that has a non-null config.
     * This call, made again from each fetch callback, is what walks the whole queue. Entries with
     * a null config are never started and stay queued.
     */
    private void loadingFinished(String url, Context context) {
        pinImageUrlsForUploading.remove(url);
        if (pinImageUrlsForUploading.size() > 0) {
            Iterator iterator = pinImageUrlsForUploading.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PinConfig> pair = (Map.Entry) iterator.next();
                String imageUrl = pair.getKey();
                PinConfig pinConfig = pair.getValue();
                if (pinConfig != null) {
                    int pinSize = context.getResources().getDimensionPixelSize(pinConfig.getSizeDimenResourceId());
                    uploadPinImage(imageUrl, pinSize, context);
                    break;
                }
            }
        }
    }

    /**
     * Recycles each stored bitmap that is not yet recycled, then empties the map. Bitmaps handed
     * out earlier by getPinImageByUrl become unusable after this.
     */
    public void clearPinImagesInfo() {
        for (Map.Entry<String, Bitmap> entry : pinUrlBitmapMap.entrySet()) {
            if (!entry.getValue().isRecycled()) {
                entry.getValue().recycle();
            }
        }

        pinUrlBitmapMap.clear();
    }

    private void addPinImage(String url, Bitmap bitmap) {
        if (pinUrlBitmapMap == null) {
            pinUrlBitmapMap = new HashMap<>();
        }
        pinUrlBitmapMap.put(url, bitmap);
    }

    /**
     * Returns null for a URL that has not finished loading or has been cleared.
     */
    public Bitmap getPinImageByUrl(String url) {
        return pinUrlBitmapMap.get(url);
    }

    public interface OnImageLoadListener {
        void onImageLoaded(String imageUrl);
    }


    /**
     * Pairs a drawable resource used as the pin background with a dimension resource that gives
     * the pin's square side in pixels. The drawable must resolve to a BitmapDrawable, because the
     * compositing code casts it to one.
     */
    public static class PinConfig {
        private int placeholderResourceId;
        private int sizeDimenResourceId;

        public PinConfig(int placeholderResourceId, int sizeDimenResourceId) {
            this.placeholderResourceId = placeholderResourceId;
            this.sizeDimenResourceId = sizeDimenResourceId;
        }

        public int getPlaceholderResourceId() {
            return placeholderResourceId;
        }

        public int getSizeDimenResourceId() {
            return sizeDimenResourceId;
        }
    }
}
