/*
 * Builds a title-less, full-width dialog from dialog_map_endpoint_info that shows one product's
 * name, description and image, and forwards a go-to tap for that product to the listener. The
 * constructor stores its arguments, and views are bound and filled in onCreate.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.ui.dialogs.listeners.IPinDialogListener;
import ae.solsanex.dmat.capitalguide.util.FileUri;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows the name, description and image of a product tapped on the indoor map. The go-to button
 * hands the product to the listener; in route mode it is hidden.
 */
public class ProductDetailDialog extends Dialog {

    @BindView(R.id.title)
    protected TextView titleText;
    @BindView(R.id.description)
    protected TextView descriptionText;
    @BindView(R.id.logo)
    protected SimpleDraweeView logoView;
    @BindView(R.id.map_endpoint_go_to_button)
    protected Button goToButton;

    private ProductObject product;
    private IPinDialogListener listener;
    /**
     * Decides in onCreate whether the go-to button is shown.
     */
    private boolean isRouteMode;

    public ProductDetailDialog(Context context, ProductObject product, IPinDialogListener listener, boolean isRouteMode) {
        super(context);
        this.product = product;
        this.listener = listener;
        this.isRouteMode = isRouteMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_map_endpoint_info);
        // Fills the @BindView fields, which are null until now.
        ButterKnife.bind(this);

        // The product must not be null, or this throws.
        titleText.setText(product.getName());
        descriptionText.setText(product.getDescription());
        // Without an image url the bundled product logo is shown.
        String imageUrl = product.getImage_url();
        if (!TextUtils.isEmpty(imageUrl)) {
            // The url string goes to the image view as parsed, with no further checking.
            logoView.setImageURI(Uri.parse(imageUrl));
        } else {
            logoView.setImageURI(FileUri.resourceToUriForFresco(R.drawable.default_product_logo));
        }

        // Full width and wrapped height, applied once the content view exists.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isRouteMode) {
            goToButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.map_endpoint_go_to_button)
    protected void onGoToClicked() {
        // Does nothing without a listener, and the dialog is not dismissed here.
        if (listener != null) {
            // Tagged PRODUCT, so the listener receives a single product rather than the placement
            // dialog's list.
            listener.onGoTo(product, IPinDialogListener.PinObjectType.PRODUCT);
        }
    }
}
