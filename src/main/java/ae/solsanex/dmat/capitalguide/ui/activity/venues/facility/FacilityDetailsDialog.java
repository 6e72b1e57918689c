/*
 * Dialog showing a facility's name and description with a go-to button that hands the facility to
 * a listener. onCreate removes the title, sets the content, binds the annotated views with
 * ButterKnife, fills the texts and widens the window to full width over a transparent background;
 * the button click reaches handleGoToClick through that binding.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.facility;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class FacilityDetailsDialog extends Dialog {

    @BindView(R.id.facility_title_text)
    protected TextView titleText;

    @BindView(R.id.facility_description_text)
    protected TextView descriptionText;

    @BindView(R.id.facility_go_to_button)
    protected AppCompatButton goToButton;

    private VenueObject.Shop facility;
    private FacilityDialogListener listener;


    /**
     * The facility and listener are only stored here; the views that display them exist only after
     * onCreate.
     */
    public FacilityDetailsDialog(Context context, VenueObject.Shop facility, FacilityDialogListener facilityDialogListener) {
        super(context);
        this.facility = facility;
        this.listener = facilityDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_facility_info);

        // Binding must follow setContentView, since the annotated views are looked up in that
        // content.
        ButterKnife.bind(this);

        titleText.setText(facility.getName());
        descriptionText.setText(facility.getDescription());

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    @OnClick(R.id.facility_go_to_button)
    protected void handleGoToClick() {
        // A null listener makes the button do nothing.
        if (listener != null)
            listener.onGoToFacility(facility);
    }

    /**
     * Valid only after onCreate has bound goToButton; before that the field is null and this
     * throws NullPointerException.
     */
    public void enableGoToButton(boolean enable) {
        goToButton.setEnabled(enable);
    }

    public interface FacilityDialogListener {
        void onGoToFacility(VenueObject.Shop facility);
    }
}
