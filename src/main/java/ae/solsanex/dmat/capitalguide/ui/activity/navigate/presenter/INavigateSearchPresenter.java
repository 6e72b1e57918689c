package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter;

import android.content.Intent;

/**
 * Presenter for the screen where the user picks a route endpoint. The choice can come from a
 * category search, the GPS or indoor map, the current location, a venue or a QR code.
 */
public interface INavigateSearchPresenter {

    /**
     * Check, search available for current type
     *
     * @return boolean
     */
    boolean isAvailableSearch();

    /**
     * Search text changed
     *
     * @param searchText - Search Text
     */
    void searchTextChanged(String searchText);

    /**
     * Select category with index
     *
     * @param categoryIndex - Index of category
     */
    void selectCategoryWithIndex(int categoryIndex);

    /**
     * Select GPS location
     */
    void selectGpsLocationOnMap();

    /**
     * Select indoor location
     */
    void selectIndoorLocationOnMap();

    /**
     * Use current location
     */
    void useCurrentLocation();

    /**
     * Handle Venue selection
     *
     * @param intent - Selection result
     */
    void handleSelectedVenue(Intent intent);

    /**
     * Handle QR code selection
     *
     * @param venueId     - Venue Id
     * @param id          - Sub object id
     * @param strQrResult - Qr Type
     */
    void handleQrSelection(String venueId, String id, String strQrResult);
}
