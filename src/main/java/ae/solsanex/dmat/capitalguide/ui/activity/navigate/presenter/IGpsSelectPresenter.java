package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter;

import com.google.android.gms.maps.model.LatLng;

/**
 * Receives the two route endpoints picked on the GPS map: destination and origin.
 */
public interface IGpsSelectPresenter {

    /**
     * Notify of selected position of to point
     *
     * @param latLng - Position of to point
     */
    void selectToLocation(LatLng latLng);

    /**
     * Notify of selected position of from location point
     *
     * @param latLng - Selected position
     */
    void fromLocationSelected(LatLng latLng);
}
