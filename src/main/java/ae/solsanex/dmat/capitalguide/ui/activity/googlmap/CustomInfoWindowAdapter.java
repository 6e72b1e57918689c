/*
 * Supplies the inner content of a Google Maps info window by refilling a single inflated view
 * (photo, title, snippet, arrow) that is reused for every marker. getInfoContents reads the title
 * and snippet from the marker and the photo URL from entry 0 of that marker's option map. It
 * refills the view only when the marker differs from the last one filled. When a photo arrives
 * through the Fresco pipeline while the window is still open, it is set on the view and
 * showInfoWindow is called again. That call re-enters getInfoContents for the same marker, which
 * returns the view with the new image in place.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

/**
 *
 * Validate url and load image to option
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    @BindView(R.id.item_photo)
    SimpleDraweeView simpleDraweeView;

    @BindView(R.id.title)
    TextView titleUi;

    @BindView(R.id.snippet)
    TextView snippetUi;

    @BindView(R.id.goto_arrow)
    TextView goToImageButton;

    View viewContent;

    /**
     * Per-marker option maps supplied by the caller; only key 0 is read here, turned into the
     * photo URL through toString.
     */
    Map<Marker, Map<Integer, Object>> mapMarkerOptions;
    /**
     * Marker whose data is currently in viewContent; a repeat call for this marker returns the
     * view untouched, which keeps an image set by a finished load.
     */
    private Marker lastMarker;

    /**
     * Read only when a new marker is filled, to show or hide the arrow; changing it does not alter
     * a window already filled.
     */
    public boolean showGoToButton;

    public CustomInfoWindowAdapter(Context context, Map<Marker, Map<Integer, Object>> markerOptionsMap) {
        this.mapMarkerOptions = markerOptionsMap;

        // Inflated once with no parent; the same view instance is returned for every marker.
        viewContent = LayoutInflater.from(context).inflate(R.layout.map_custom_popup_view, null);
        ButterKnife.bind(this, viewContent);

        // setTag for prevent set image if the same image
        simpleDraweeView.setTag("");
    }

    /**
     * Load bitmap image only if the url differs from the one already shown
     * @param marker
     * @param imageUrl
     * @param simpleDraweeView
     */
    private void uploadPinImage(final Marker marker, final String imageUrl, final SimpleDraweeView simpleDraweeView) {
        // The tag holds the URL whose image is on the view, so a request for that same URL is
        // skipped; the tag is never null because the constructor sets it to an empty string.
        if (imageUrl == null || simpleDraweeView.getTag().toString().equals(imageUrl) || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Created on the calling thread so the result can be posted back to it before any view is
        // touched.
        final Handler handler = new Handler();
        Uri mUri = Uri.parse(imageUrl);
        // Decodes downsized to about 70 by 70 pixels and permits a full fetch, so the image may
        // come from the network as well as from caches.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(mUri).setAutoRotateEnabled(true
                ).setLocalThumbnailPreviewsEnabled(
                        true).setLowestPermittedRequestLevel(ImageRequest
                .RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(70, 70)).
                        build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(request, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {

                if (bitmap == null || bitmap.isRecycled()){
                    return;
                }
                // The subscriber's bitmap belongs to the pipeline and is released after this
                // callback returns, so an immutable copy is kept for the delayed post.
                final Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (bitmapCopy == null) {
                    return;
                }

                // After 200 ms the window is checked again; if it was closed meanwhile nothing is
                // set, so a late result never reopens it.
                handler.postDelayed(() -> {
                    if (marker != null && marker.isInfoWindowShown()){
                        // The tag changes only when the image is really shown, so a dropped result
                        // does not mark the URL as loaded.
                        simpleDraweeView.setTag(imageUrl);
                        simpleDraweeView.setImageBitmap(bitmapCopy);
                        // The map draws the window from a snapshot of the view, so it has to be
                        // shown again to pick up the new bitmap.
                        marker.showInfoWindow();
                    }
                }, 200);

            }

            // A failure leaves both the image and the tag unchanged.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, CallerThreadExecutor.getInstance());
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map ask
        // getInfoContents for the inner content.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        if (lastMarker == null || !lastMarker.equals(marker)) {
            lastMarker = marker;

            String photoUrlMarker = "";
            if (mapMarkerOptions.get(marker).get(0) != null) {
                photoUrlMarker = mapMarkerOptions.get(marker).get(0).toString();
            }

            int resDefaultID = 0;
            if (resDefaultID != 0) {
                simpleDraweeView.getHierarchy().setPlaceholderImage(resDefaultID);
                simpleDraweeView.setImageBitmap(BitmapFactory.decodeResource(viewContent.getResources(), resDefaultID));
            }

            // With no URL the tag and image are reset, so the previous marker's photo is not left
            // showing and a later load of that photo is not skipped.
            if (!TextUtils.isEmpty(photoUrlMarker)) {
                uploadPinImage(marker, photoUrlMarker, simpleDraweeView);
            } else {
                simpleDraweeView.setTag("");
                simpleDraweeView.setImageBitmap(null);
            }

            goToImageButton.setVisibility(showGoToButton ? View.VISIBLE : View.GONE);

            String title = marker.getTitle();

            if (title != null) {
                String titleString = title;
                // Text longer than 30 characters is cut to 30 plus an ellipsis: a 45-character
                // title is shown as 33 characters, and the snippet below follows the same rule.
                if (titleString.length() > 30) {
                    titleString = titleString.substring(0, 30) + "...";
                }
                titleUi.setText(titleString);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();

            if (snippet != null) {
                String description = snippet;
                if (description.length() > 30) {
                    description = description.substring(0, 30) + "...";
                }
                snippetUi.setText(description);
            } else {
                snippetUi.setText("");
            }
        }
        return viewContent;
    }
}
