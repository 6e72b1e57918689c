package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments;

import ae.solsanex.dmat.capitalguide.R;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen notice shown while the IndoorAtlas positioning has no location yet: it asks the user
 * to walk around so the sensors can calibrate. The indoor map screen closes it once a location
 * arrives or the detection times out.
 */
public class DialogFragmentCalibration extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_calibration, container, false);
    }
}
