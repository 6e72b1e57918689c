/*
 * Drives the detail screen for the ad identified by a hash. loadData looks up the beacon with that
 * hash to find its mall venue and show the venue's name. It then loads the ad to show its text and
 * image, and either starts a countdown to the expiry that updates every second or shows the ad as
 * expired. goToAdsVenue first syncs venue details when a network is available, and the sync result
 * comes back through handleResultWithRequestCode; without a network it opens the indoor map
 * directly. onDestroy stops the timer and drops the view, so methods that use the view must not be
 * called after it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.create.Beacon;
import ae.solsanex.dmat.capitalguide.database.sessions.AdsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.BeaconDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsWrapper;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.IAdsDetailPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.IAdsDetailsView;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsDetailActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsListActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AdsDetailPresenter implements IAdsDetailPresenter {
    private IAdsDetailsView view;
    /**
     * The same hash keys both the beacon lookup and the ad query in loadData.
     */
    private long adsHash;
    /**
     * Stays null when the beacon is missing, has no positive mall id or its venue isn't stored;
     * goToAdsVenue then does nothing.
     */
    private Venue adsVenue;
    /**
     * Null until loadData finds an ad that hasn't expired.
     */
    private CountDownTimer timer;

    public AdsDetailPresenter(IAdsDetailsView view, long hash) {
        this.view = view;
        this.adsHash = hash;
    }

    @Override
    public void loadData() {
        Beacon beacon = BeaconDBSession.getBeaconData(view.getContext(), adsHash);
        if (beacon != null) {
            // A mall id of zero or less means there is no venue to look up.
            if (beacon.getMall_id() > 0) {
                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(beacon.getMall_id()));
                adsVenue = venue;
                if (adsVenue != null) {
                    view.showVenueName(venue.getName());
                }
            }
        }

        AdsWrapper wrapper = AdsDBSession.queryAdsByHash(view.getContext(), adsHash);
        if (wrapper != null) {
            view.showAdsText(wrapper.adsTitle);
            view.showAdsImage(wrapper.adsImageUrl);

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long currentMs = calendar.getTimeInMillis();
            long expireTimeMS = wrapper.expireTimeMS;
            // An expiry of zero or less, or one already passed, shows the expired status at once.
            // For example, an expiry 10,000 ms after now starts a 10-second countdown.
            if (expireTimeMS > 0 && currentMs < expireTimeMS) {
                long timeLeft = expireTimeMS - currentMs;
                startCountDownTimer(timeLeft);
            } else {
                view.showExpiredStatus();
            }
        }
    }

    private void startCountDownTimer(long timeLeft) {
        // The field holds only the latest timer, and that is the one onDestroy cancels.
        timer = new CountDownTimer(timeLeft, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into clock fields; for example, 3,725,000 ms gives
                // 01:02:05. Hours wrap at 24, so 25 hours left shows as 01.
                int seconds = (int) (millisUntilFinished / 1000L) % 60;
                int minutes = (int) ((millisUntilFinished / 60000L) % 60);
                int hours = (int) ((millisUntilFinished / 3600000L) % 24);

                String remainTimeText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                view.updateRemainTime(remainTimeText);
            }

            @Override
            public void onFinish() {
                view.showExpiredStatus();
            }
        }.start();
    }

    private void stopCountDownTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling before the view is cleared keeps later ticks from reaching a null view.
        this.stopCountDownTimer();
        view = null;
    }

    @Override
    public void goToAdsVenue() {
        if (adsVenue != null) {
            // Online, details are refreshed first and the map opens from
            // handleResultWithRequestCode; offline, the map opens with whatever venue data is
            // already stored.
            if (ConnectionUtil.isNetworkConnected(view.getContext())) {
                view.startVenueDetailsSync(String.valueOf(adsVenue.getId()));
            } else {
                openVenueMap();
            }
        }
    }

    @Override
    public void handleResultWithRequestCode(int requestCode, Intent data) {
        switch (requestCode) {
            // Result of the venue details sync
            case SyncDataActivity.SYNC_REQUEST_CODE:
                // For this request code, data must be non-null; an unrecognised or missing result
                // leaves the screen unchanged.
                ISyncView.SyncResult syncResult = (ISyncView.SyncResult)data.getSerializableExtra(SyncDataActivity.RESULT_EXTRA);
                if (syncResult == ISyncView.SyncResult.SyncResultSuccess) {
                    openVenueMap();
                } else if (syncResult == ISyncView.SyncResult.SyncResultCompleteWithError) {
                    // After a sync that completed with errors, the map opens only if the venue is
                    // stored locally, and otherwise a failure toast is shown.
                    Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(adsVenue.getId()));
                    if (venue != null) {
                        openVenueMap();
                    } else {
                        Toast.makeText(view.getContext(), this.view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void openVenueMap() {
        // Venue map can be open only if feature is enabled. Otherwise alert message must be displayed
        if (SubscriptionUtil.checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypeViewMap,
                String.valueOf(adsVenue.getId()))) {
            // Only an explicit user choice is acted on: positioning for a different venue is
            // stopped, and an earlier user disable is reset to Undefined.
            if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable) {
                String venueForPosition = PreferencesManager.getVenueForManualPosition(view.getContext());
                // If App is open with venue id which is not selected for manual positioning then manual positioning must be stopped
                if (venueForPosition != null && !venueForPosition.equals(String.valueOf(adsVenue.getId()))) {
                    BusProvider.getInstance().post(new StopManualPositioning());
                }
            } else if (PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserDisable) {
                // Clear the UserDisable flag
                PreferencesManager.enableManualPositioning(view.getContext(), PreferencesManager.ManualPositionState.Undefined);
            }
            // The map screen below gets null arguments, so the venue reaches it only through this
            // saved selection.
            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(adsVenue.getId()));
            AppRouter.openIndoorMapScreen(view.getContext(), null, null, false, false);
            // The ads screens are asked to finish after the map is started.
            clearActivitiesStack();
        } else {
            // The alert needs an Activity, so the view's context must be one here.
            SubscriptionUtil.showMapRestrictionAlert((Activity) view.getContext());
        }
    }

    private void clearActivitiesStack() {
        // The event carries the simple class names of both ads screens.
        List<String> array = new ArrayList<>();
        array.add(AdsListActivity.class.getSimpleName());
        array.add(AdsDetailActivity.class.getSimpleName());
        BusProvider.getInstance().post(new FinishActivitiesEvent(array));
    }
}
