package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.GpsPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.INavigateView;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * Presenter for the navigate screen. It takes the origin and destination chosen on the search
 * screen and routes between them.
 */
public interface INavigatePresenter {

    /**
     * Initialize presenter and setup presenter lifecycle
     *
     * @param view - View instance
     */
    void init(INavigateView view);

    /**
     * Navigate between selected location
     */
    void navigateBetweenSelectedPoints();

    /**
     * Get last known location
     */
    Location getLastKnownLocation();

    /**
     * Check point inside current venue
     *
     * @return True or False
     */
    boolean isMyPointerInVenue();

    boolean isMyLocationScan();

    /**
     * Return points to process routing object
     */
    List<GpsPointerRouteWrapper> pointsProcessRouteObject();

    /**
     * Get info window adapter for destination points
     *
     * @return InfoWindowAdapter
     */
    GoogleMap.InfoWindowAdapter getInfoWindowAdapterForRoutePointsAdapter();

    /**
     * Gets onActivityResult values. NavigateSearchPresenter finishes with
     * RESULT_CODE_SELECT_ON_GPS_MAP, RESULT_CODE_CURRENT_LOCATION or
     * RESULT_CODE_SELECT_ON_INDOOR_MAP.
     */
    void handleSelectionResult(int requestCode, int resultCode, Intent data);

    void editToLocation();

    void editFromLocation();

    void onResume();

    void onPause();

    void onDestroy();

    void handleDeepLinkingSelection(String venueId, String id, String type);
}
