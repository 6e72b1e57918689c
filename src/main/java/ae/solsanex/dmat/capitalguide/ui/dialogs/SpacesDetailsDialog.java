/*
 * Shows a dialog for one space: its name as a header and a list of its products, each row with a
 * name, a description and a logo in a Fresco drawee view. The constructor sorts the products
 * before onCreate inflates the layout, binds the views and hands that same list to the inner
 * adapter. The go-to button reports the space to the listener with type SPACE, and a tap on the
 * root layout dismisses the dialog.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.ui.dialogs.listeners.IPinDialogListener;
import ae.solsanex.dmat.capitalguide.util.FileUri;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

public class SpacesDetailsDialog extends Dialog {


    List<ProductObject> productModels;
    SpacesObject spacesObjects;

    private IPinDialogListener listener;
    private boolean isRouteMode;
    @BindView(R.id.ListViewProducts)
    ListView listViewProducts;
    @BindView(R.id.map_endpoint_go_to_button)
    protected Button goToButton;
    @BindView(R.id.placement_name_text)
    TextView spacesName;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;

    public SpacesDetailsDialog(Context context, List<ProductObject> productModels, IPinDialogListener listener, SpacesObject spacesObject, boolean isRouteMode) {
        super(context);
        this.productModels = productModels;
        this.spacesObjects = spacesObject;
        this.listener = listener;
        this.isRouteMode = isRouteMode;
        // Sorts the caller's list in place, not a copy, so the caller and the adapter both see the
        // new order; String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because
        // uppercase letters have lower code points, and a product with a null name throws here.
        Collections.sort(productModels, (o1, o2) -> o1.getName().compareTo(o2.getName()));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_map_placement_info);
        // Binding has to follow setContentView so the IDs it looks up already exist in the window.
        ButterKnife.bind(this);

        spacesName.setText(spacesObjects.getName());
        listViewProducts.setAdapter(new ProductListAdapter(productModels));

        // Set after the content so the dialog spans the screen width and takes only the height its
        // content needs.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // GONE rather than INVISIBLE, so an empty product list takes no space and the dialog
        // shrinks to the header and button.
        if (productModels.isEmpty()) {
            listViewProducts.setVisibility(View.GONE);
        }

        // In route mode the go-to button is removed, so onGoToClicked cannot fire.
        if (isRouteMode) {
            goToButton.setVisibility(View.GONE);
        }

        // Taps on the root layout that no child consumes close the dialog.
        rootLayout.setOnClickListener(v -> dismiss());
    }

    /**
     * Reports this space to the listener but leaves the dialog open; with a null listener the tap
     * only logs.
     */
    @OnClick(R.id.map_endpoint_go_to_button)
    protected void onGoToClicked() {
        Log.i("TAG", "Go to endpoint");
        if (listener != null) {
            listener.onGoTo(spacesObjects, IPinDialogListener.PinObjectType.SPACE);
        }
    }


    /**
     * Adapter over the same list reference the dialog holds; item IDs are simply positions.
     */
    private class ProductListAdapter extends BaseAdapter {

        List<ProductObject> productModels;

        public ProductListAdapter(List<ProductObject> productModels) {
            this.productModels = productModels;
        }

        @Override
        public int getCount() {
            return productModels.size();
        }

        @Override
        public Object getItem(int position) {
            return productModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.dialog_list_item_product, parent, false);
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.title_text);
                viewHolder.textViewVenueDescription = (TextView) convertView.findViewById(R.id.description_text);

                viewHolder.imageViewLogo = (SimpleDraweeView) convertView.findViewById(R.id.logo);

                // The holder is stored under a keyed tag, so a recycled row reuses its looked-up
                // child views instead of searching for them again.
                convertView.setTag(R.id.view_holder_id, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_id);
            }

            ProductObject productModel = productModels.get(position);
            viewHolder.textViewTitle.setText(productModel.getName());
            viewHolder.textViewVenueDescription.setText(productModel.getDescription());

            String imageUrl = productModel.getImage_url();
            // An image is set on every bind, either the product URL or the bundled default logo
            // for a null or empty URL, so a recycled row never keeps the previous product's
            // picture.
            if (!TextUtils.isEmpty(imageUrl)) {
                viewHolder.imageViewLogo.setImageURI(Uri.parse(imageUrl));
            } else {
                viewHolder.imageViewLogo.setImageURI(FileUri.resourceToUriForFresco(R.drawable.default_product_logo));
            }


            return convertView;
        }

        // View holder pattern.
        public class ViewHolder {
            TextView textViewTitle;
            TextView textViewVenueDescription;
            SimpleDraweeView imageViewLogo;
        }
    }
}
