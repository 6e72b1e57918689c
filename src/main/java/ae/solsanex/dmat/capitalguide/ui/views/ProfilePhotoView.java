/*
 * A relative layout that shows a Fresco image with an auto-fitting title, and sets its container's
 * height to 9/16 of the screen width. XML attributes choose a default image resource and a scale
 * mode. They are read before inflation; bindData then sizes the container, shows the default image
 * and applies the scale type. The display methods load an image from a URL string or Uri, asking
 * for the container size when it is known.
 */
package ae.solsanex.dmat.capitalguide.ui.views;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.util.FileUri;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import me.grantland.widget.AutofitTextView;

public class ProfilePhotoView extends RelativeLayout {

    @BindView(R.id.profile_photo_image)
    SimpleDraweeView drawerView;
    @BindView(R.id.profile_photo_title_text_view)
    AutofitTextView titleTextView;
    @BindView(R.id.profile_photo_container)
    RelativeLayout mainContainer;

    /**
     * The container's pixel size, set by setupImageProportion. Both stay 0 if the container has no
     * layout params, and the display methods then fall back to 320 by 180.
     */
    private int width;
    private int height;

    /**
     * The default image and scale mode from XML. The one-argument constructor never reads
     * attributes, so both stay 0 in that case.
     */
    private int defaultPhotoRes;
    private int photoScaleTypeArg;

    protected static final double PROFILE_IMAGE_HEIGHT_PROPORTION = 9.0d;
    protected static final double PROFILE_IMAGE_WIDTH_PROPORTION = 16.0d;

    public ProfilePhotoView(Context context) {
        super(context);
        initialize(context);
    }

    public ProfilePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainAttributes(context, attrs);
        initialize(context);
    }

    public ProfilePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttributes(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_photo_layout, this);
        ButterKnife.bind(this);

        bindData();
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // Reads the first two entries of the ProfilePhotoView styleable by index. -1 marks an
        // attribute that is not set.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfilePhotoView, 0, 0);
        try {
            defaultPhotoRes = a.getResourceId(0, -1);
            photoScaleTypeArg = a.getInt(1, -1);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Recycling in finally returns the array to the system even if reading fails.
            a.recycle();
        }
    }

    /**
     * Must run after binding, because it writes to mainContainer and drawerView.
     */
    private void bindData() {

        setupImageProportion();
        // -1 (attribute absent) and 0 (one-argument constructor) both mean there is no default
        // image.
        if (defaultPhotoRes != -1 && defaultPhotoRes != 0) {
            ImagesUtil.setImageWithSize(FileUri.resourceToUriForFresco(defaultPhotoRes), drawerView, 320, 180);
        }

        // Mode 1 selects FIT_XY. Any other value, including 2 and the 0 left by the one-argument
        // constructor, selects FIT_CENTER. The view and the Fresco hierarchy are both set so that
        // they agree.
        if (photoScaleTypeArg != -1) {
            final ImageView.ScaleType scaleType = photoScaleTypeArg == 1 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER;
            final ScalingUtils.ScaleType actualImageScaleType = photoScaleTypeArg == 1 ? ScalingUtils.ScaleType.FIT_XY : ScalingUtils.ScaleType.FIT_CENTER;

            drawerView.setScaleType(scaleType);
            drawerView.getHierarchy().setActualImageScaleType(actualImageScaleType);
        }
    }

    public void displayImageWithUrl(String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            // Mode 2 loads the URL directly, without asking for a size. Other modes ask for the
            // container size, or for 320 by 180 while that size is unknown.
            if (photoScaleTypeArg == 2) {
                drawerView.setImageURI(url);
            } else if (width != 0 && height != 0) {
                ImagesUtil.setImageWithSize(Uri.parse(url), drawerView, width, height);
            } else {
                ImagesUtil.setImageWithSize(Uri.parse(url), drawerView, 320, 180);
            }
        }
    }

    /**
     * Unlike the String overload, this ignores mode 2 and always asks for a size.
     */
    public void displayImageWithUrl(Uri uri) {
        if (uri != null) {
            if (width != 0 && height != 0) {
                ImagesUtil.setImageWithSize(uri, drawerView, width, height);
            } else {
                ImagesUtil.setImageWithSize(uri, drawerView, 320, 180);
            }
        }
    }

    private void setupImageProportion() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (mainContainer.getLayoutParams() != null) {
            // Height is the screen width times 9/16, truncated. A screen 1080 pixels wide gives
            // 607.5, stored as 607.
            height = (int) (size.x / PROFILE_IMAGE_WIDTH_PROPORTION * PROFILE_IMAGE_HEIGHT_PROPORTION);
            width = size.x;
            mainContainer.getLayoutParams().height = height;
            mainContainer.invalidate();
        }
    }

    /**
     * A null title leaves the current text unchanged.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * INVISIBLE keeps the title's space in the layout, unlike GONE.
     */
    public void hideTitle() {
        titleTextView.setVisibility(INVISIBLE);
    }
}
