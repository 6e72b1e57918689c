package ae.solsanex.dmat.capitalguide.ui.activity.ads.view;

import android.content.Context;

/**
 * View of one ad (promotion). getContext must be the activity: the presenter shows dialogs on it.
 */
public interface IAdsDetailsView {

    Context getContext();

    void showVenueName(String venueName);

    void showAdsText(String text);

    void showAdsImage(String imageUrl);

    void showExpiredStatus();

    /**
     * Called every second with the time left, formatted HH:MM:SS.
     */
    void updateRemainTime(String remainTime);

    /**
     * Syncs the venue before its map opens; the outcome must be handed back to the presenter's
     * handleResultWithRequestCode.
     */
    void startVenueDetailsSync(String venueId);
}
