/*
 * Dialog showing one map endpoint: its title, its description, and a logo loaded through Fresco.
 * The logo comes from the endpoint's photo URL, or from its default local image resource when that
 * URL is empty. ButterKnife binds the views in onCreate, and the go-to button passes the endpoint
 * to the IPinDialogListener as a PROFILE_OBJECTS pin. In route mode that button is hidden.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.dialogs.listeners.IPinDialogListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dravenor.gl.model.EndPointObject;

public class EndPointDetailsDialog extends Dialog{

    @BindView(R.id.title)
    protected TextView titleText;
    @BindView(R.id.description)
    protected TextView descriptionText;
    @BindView(R.id.logo)
    protected SimpleDraweeView logoView;
    @BindView(R.id.map_endpoint_go_to_button)
    protected Button goToButton;

    private IPinDialogListener listener;
    private EndPointObject endPointObject;
    /**
     * When true, onCreate hides the go-to button, so onGoToClicked cannot be triggered from this
     * dialog.
     */
    boolean isRouteMode;
    /**
     * Only stores the arguments; the views do not exist until onCreate runs on the first show().
     */
    public EndPointDetailsDialog(Context context, EndPointObject object, IPinDialogListener listener, boolean isRouteMode){
        super(context);
        this.endPointObject = object;
        this.listener = listener;
        this.isRouteMode = isRouteMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the platform throws if
        // features are requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_map_endpoint_info);
        // Binding must follow setContentView so that the annotated IDs can be found in the
        // inflated layout.
        ButterKnife.bind(this);

        titleText.setText(endPointObject.getTitle());
        descriptionText.setText(endPointObject.getDescription());


        // The fallback logo is a local-resource URI whose path is the resource id from
        // getDefaultImage(). It is replaced only when getPhotoUrl() is neither null nor empty.
        Uri logoUri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(endPointObject.getDefaultImage()))
                .build();

        String imageUrl = endPointObject.getPhotoUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            logoUri = Uri.parse(imageUrl);
        }

        // Decodes the image downsampled toward 200 by 200 pixels, and rotates it by its stored
        // orientation metadata.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(logoUri)
        .setResizeOptions(new ResizeOptions(200, 200))
        .setAutoRotateEnabled(true).build();
        // Passing the view's existing controller lets Fresco reuse it instead of allocating a new
        // one.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(logoView.getController())
                .build();
        logoView.setController(draweeController);

        // Set after setContentView so the window fills the screen width, with a transparent
        // background so only the layout's own drawing shows.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(isRouteMode){
            goToButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.map_endpoint_go_to_button)
    protected void onGoToClicked(){
        Log.i("TAG", "Go to endpoint");
        // With a null listener, the click does nothing.
        if(listener != null){
            listener.onGoTo(endPointObject, IPinDialogListener.PinObjectType.PROFILE_OBJECTS);
        }
    }
}
