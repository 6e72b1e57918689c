/*
 * Builds a title-less, full-width dialog from dialog_facility_info, fills it from the facility
 * passed in and forwards a go-to tap to the listener. Views exist only after onCreate, so the
 * constructor just stores its arguments.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.ui.dialogs.listeners.IPinDialogListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Shows the name and description of a facility tapped on the indoor map. The go-to button hands
 * the facility to the listener; in route mode it is hidden.
 */
public class FacilityDetailsDialog extends Dialog {

    @BindView(R.id.facility_title_text)
    protected TextView titleText;
    @BindView(R.id.facility_description_text)
    protected TextView descriptionText;
    @BindView(R.id.facility_go_to_button)
    protected AppCompatButton goToButton;

    private IPinDialogListener listener;
    private FacilityObject facility;
    /**
     * Fixed for the dialog's life; onCreate uses it to decide whether the go-to button is shown.
     */
    private boolean isRouteMode;

    public FacilityDetailsDialog(Context context, IPinDialogListener listener, FacilityObject facility, boolean isRouteMode) {
        super(context);
        this.listener = listener;
        this.facility = facility;
        this.isRouteMode = isRouteMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_facility_info);
        // Fills the @BindView fields, which stay null until this runs.
        ButterKnife.bind(this);

        // The facility must not be null, or this line throws.
        titleText.setText(facility.getName());
        descriptionText.setText(facility.getDescription());

        // Set after setContentView so the window spans the full width and wraps its height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isRouteMode) {
            goToButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.facility_go_to_button)
    protected void onGoToClicked() {
        // With no listener the tap does nothing, and the dialog stays open either way.
        if (listener != null) {
            listener.onGoTo(facility, IPinDialogListener.PinObjectType.FACILITY);
        }
    }
}
