package ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter;

import android.content.Intent;

public interface IAdsDetailPresenter {

    /**
     * Action which starts data loading.
     */
    void loadData();

    /**
     * Action that free resources after Activity destroy.
     */
    void onDestroy();

    /**
     * Does nothing when the ad has no known venue.
     */
    void goToAdsVenue();

    /**
     * Only request code 1111, the venue sync result, is handled.
     */
    void handleResultWithRequestCode(int requestCode, Intent data);
}
