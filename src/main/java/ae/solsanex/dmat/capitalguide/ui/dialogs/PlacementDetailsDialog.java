/*
 * Builds a title-less, full-width dialog from dialog_map_placement_info that lists a placement's
 * products. The product list given to the constructor backs the adapter and is also what a go-to
 * tap hands to the listener, so both see the same list. An inner adapter builds the rows, reusing
 * recycled row views and taking each image from the product's url or a bundled logo.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Shows the products of a placement tapped on the indoor map. The go-to button hands the product
 * list to the listener (the route goes to the first product); in route mode it is hidden. A tap
 * on the dialog's root closes it.
 */
public class PlacementDetailsDialog extends Dialog {

    @BindView(R.id.ListViewProducts)
    protected ListView listViewProducts;
    @BindView(R.id.map_endpoint_go_to_button)
    protected Button goToButton;
    @BindView(R.id.placement_name_text)
    protected TextView placementNameText;
    @BindView(R.id.rootLayout)
    protected RelativeLayout rootLayout;

    /**
     * Read by both the adapter and onGoToClicked, so it must be non-null before the dialog is
     * shown.
     */
    private List<ProductObject> products;
    private IPinDialogListener listener;
    /**
     * Decides in onCreate whether the go-to button is shown.
     */
    private boolean isRouteMode;

    public PlacementDetailsDialog(Context context, List<ProductObject> products, IPinDialogListener listener, boolean isRouteMode) {
        super(context);
        this.products = products;
        this.listener = listener;
        this.isRouteMode = isRouteMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_map_placement_info);
        ButterKnife.bind(this);

        // The heading is the fixed products string, not a name taken from the products.
        placementNameText.setText(R.string.products);
        // The row count comes from products.size(); an empty list shows no rows, but the dialog
        // still opens.
        listViewProducts.setAdapter(new ProductListAdapter());

        // Set after setContentView: full width, with the height wrapped to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isRouteMode) {
            goToButton.setVisibility(View.GONE);
        }
        // Taps on the root close the dialog; views with their own click listener, such as the
        // go-to button, keep their taps.
        rootLayout.setOnClickListener(v -> dismiss());
    }

    @OnClick(R.id.map_endpoint_go_to_button)
    protected void onGoToClicked() {
        if (listener != null) {
            // The whole list goes to the listener, tagged PLACEMENT rather than PRODUCT.
            listener.onGoTo(products, IPinDialogListener.PinObjectType.PLACEMENT);
        }
    }

    /**
     * One dialog_list_item_product row per product: name, description and image (the bundled
     * product logo when there is no image url).
     */
    private class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null products list would throw here.
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; every field is overwritten below, so no data from
            // an earlier product remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item_product, parent, false);
            }
            ProductObject product = products.get(position);
            ((TextView) convertView.findViewById(R.id.title_text)).setText(product.getName());
            ((TextView) convertView.findViewById(R.id.description_text)).setText(product.getDescription());
            SimpleDraweeView logoView = (SimpleDraweeView) convertView.findViewById(R.id.logo);
            // TextUtils.isEmpty treats both a null and a zero-length url as missing, so either one
            // falls back to the bundled logo.
            if (!TextUtils.isEmpty(product.getImage_url())) {
                logoView.setImageURI(Uri.parse(product.getImage_url()));
            } else {
                logoView.setImageURI(FileUri.resourceToUriForFresco(R.drawable.default_product_logo));
            }
            return convertView;
        }
    }
}
