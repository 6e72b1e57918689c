/*
 * Shows one friend's profile and sends the user to that friend's position on an indoor venue map
 * or an outdoor GPS map. The constructor registers with the event bus, and destroy unregisters and
 * cancels both reloads, so each presenter needs exactly one destroy call. The host calls setView
 * before loadData. loadData reads the friend on an IO thread and binds it on the main thread, and
 * bus events later refresh the location in place. Indoor navigation inside the main menu may go
 * through SyncDataActivity, and its result returns through handleResultWithRequestCode before the
 * map opens.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationFriendChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfilePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfileView;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendProfileActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendMapper;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendViewObject;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.Constants;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendProfilePresenter implements IProfilePresenter {

    /**
     * Assigned by setView and cleared by destroy; every database read and screen change uses its
     * context.
     */
    private IProfileView view;
    private Subscription subscription;
    /**
     * Stays null until loadData delivers a friend; goToProfileLocation and the map helpers
     * dereference it, so they need a loaded profile.
     */
    private Friend friendObject;
    /**
     * True when the profile was reached from the main menu, which adds venue syncing,
     * manual-positioning handling and closing of the friend screens.
     */
    private boolean mainMenuMode;
    /**
     * Kept apart from subscription so a location refresh never cancels the initial profile load,
     * and the reverse.
     */
    private Subscription locationSubscription;

    public FriendProfilePresenter(boolean mainMenuMode) {
        // The presenter must be registered here for changeFriendStatus to receive events.
        BusProvider.getInstance().register(this);
        this.mainMenuMode = mainMenuMode;
    }

    /**
     * Only an event whose pk equals the shown friend's id cancels any reload still running and
     * starts a new one. The id is parsed with Integer.valueOf, so a non-numeric id throws here.
     */
    @Subscribe
    public void changeFriendStatus(IndoorLocationFriendChangedEvent event) {
        if (friendObject != null && Integer.valueOf(friendObject.getFriend_id()).intValue() == event.getPk()) {
            // Drops a refresh still in flight so an older read cannot overwrite a newer one.
            if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
                locationSubscription.unsubscribe();
            }
            locationSubscription = Observable.just(friendObject.getFriend_id())
                    .subscribeOn(Schedulers.io())
                    .map(friendId -> FriendDBSession.getFriendById(view.getContext(), friendId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(friend -> {
                                // Only updateLocationData is called here, not bindView, so only
                                // the location part of the screen is redrawn.
                                friendObject = friend;
                                view.updateLocationData(friendObject);
                            },
                            Throwable::printStackTrace);
        }
    }

    @Override
    public void loadData(String id) {
        view.showProgressView();

        // Calling loadData again cancels the earlier read, so only the latest id is bound.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(friendId -> FriendDBSession.getFriendById(view.getContext(), friendId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friend -> {
                            friendObject = friend;
                            view.bindView(friend);
                            view.hideProgressView();
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            view.hideProgressView();
                        });
    }

    @Override
    public void setView(IProfileView view) {
        this.view = view;
    }

    @Override
    public void destroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
        }
        // Unregistering stops further bus calls that would reach the nulled view.
        BusProvider.getInstance().unregister(this);
        view = null;
        friendObject = null;
    }

    @Override
    public void openEditMode() {
    }

    @Override
    public void goToProfileLocation() {
        // in_mall holds the venue id of the friend's last indoor sighting, and in_mall_time is its
        // timestamp in milliseconds.
        String inVenue = friendObject.getIn_mall();
        long inVenueTime = friendObject.getIn_mall_time();
        boolean inVenueArea = false;
        if (!(inVenue == null || inVenue.isEmpty())) {
            Venue venue = VenueDBSession.getVenueById(view.getContext(), inVenue);
            if (venue != null) {
                long inVenueLeftTime = TimeUtil.currentTimeInMillSeconds() - inVenueTime;
                // A sighting counts only if it is stamped and no older than
                // Constants.FIVE_MINUTES_MILLISECONDS. For example, a stamp two minutes old takes
                // the indoor path, while a zero stamp falls back to GPS.
                if (inVenueTime > 0 && inVenueLeftTime <= Constants.FIVE_MINUTES_MILLISECONDS) {
                    inVenueArea = true;
                }
            }
        }
        boolean knownGpsLocation = !TextUtils.isEmpty(friendObject.getGps_latitude()) && !TextUtils.isEmpty(friendObject.getGps_longitude());
        if (inVenueArea) {
            // Outside the main menu the indoor map is always tried. Inside it, the user must be in
            // the friend's venue as well, or else the GPS map is used.
            if (!mainMenuMode || LocationUtil.isCurrentLocationInVenue(view.getContext(), TextUtils.isEmpty(friendObject.getIn_mall()) ? -1 : Long.parseLong(friendObject.getIn_mall()))) {
                if (SubscriptionUtil.checkFeatureAvailability(view.getContext(), SubscriptionUtil.FeatureType.FeatureTypeViewMap, friendObject.getIn_mall())) {
                    goToIndoorLocation();
                } else {
                    // This lookup repeats the one that set inVenueArea with the same id, so venue
                    // is non-null here.
                    Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(friendObject.getIn_mall()));
                    DialogUtil.showYesNoAlert((Activity) view.getContext(), view.getContext().getString(R.string.info)
                            , view.getContext().getString(R.string.map_limited_for_venue_message, venue.getName())
                            , view.getContext().getString(R.string.venue_details)
                            , "Ok"
                            , (dialogInterface, i) -> {
                                PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), friendObject.getIn_mall());
                                VenueActivity.startActivity(view.getContext());
                                clearActivitiesStack();
                            }
                            , (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            });
                }
            } else {
                if (knownGpsLocation) {
                    goToGpsLocation();
                }
            }
        } else if (knownGpsLocation) {
            goToGpsLocation();
        }
    }

    /**
     * Offline or outside the main menu, the map opens on local data. Otherwise the venue is synced
     * first, and the map opens from handleResultWithRequestCode.
     */
    private void goToIndoorLocation() {
        if (!mainMenuMode) {
            openVenueMap();
        } else if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
            openVenueMap();
        } else {
            Intent intent = new Intent(view.getContext(), SyncDataActivity.class);
            intent.putExtra(SyncDataActivity.EXTRA_VENUE_ID, friendObject.getIn_mall());
            view.startIntentForResult(intent, SyncDataActivity.SYNC_REQUEST_CODE);
        }
    }

    private void goToGpsLocation() {
        AppRouter.openOutdoorMapScreen(view.getContext(), buildPointRouteObject(), true, false, mainMenuMode);
    }

    @NonNull
    private PointRouteObject<FriendViewObject> buildPointRouteObject() {
        FriendViewObject friendViewObject = FriendMapper.fromFriendObjectToFriendViewObject(friendObject);
        PointRouteObject<FriendViewObject> endPointRouteObject = new PointRouteObject<>();
        endPointRouteObject.id = friendViewObject.id;
        endPointRouteObject.type = PointRouteObject.EndpointType.FRIEND;
        endPointRouteObject.instance = friendViewObject;
        endPointRouteObject.indoorPoint = friendViewObject.indoorPosition;
        endPointRouteObject.gps = friendViewObject.gpsPosition;
        return endPointRouteObject;
    }

    private void openVenueMap() {
        if (mainMenuMode) {
            // User-enabled manual positioning is stopped only when it is set to a different venue
            // than the friend's. A user-disabled state is reset to Undefined.
            if(PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserEnable){
                String venueSelectedForPositioning = PreferencesManager.getVenueForManualPosition(view.getContext());

                if(venueSelectedForPositioning != null) {
                    if(!venueSelectedForPositioning.equals(friendObject.getIn_mall()))
                        BusProvider.getInstance().post(new StopManualPositioning());
                }
            }
            else if(PreferencesManager.isManualPositioningEnabled(view.getContext()) == PreferencesManager.ManualPositionState.UserDisable)
                PreferencesManager.enableManualPositioning(view.getContext(), PreferencesManager.ManualPositionState.Undefined);

            // The friend's venue becomes the selected venue before the indoor map opens.
            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), friendObject.getIn_mall());
        }
        AppRouter.openIndoorMapScreen(view.getContext(), null, buildPointRouteObject(), !mainMenuMode, false);
        clearActivitiesStack();
    }

    private void clearActivitiesStack() {
        // Outside the main menu, nothing is finished, and the back stack is kept as is.
        if (mainMenuMode) {
            List<String> finishActivitiesNames = new ArrayList<>();
            finishActivitiesNames.add(FriendListSearchActivity.class.getSimpleName());
            finishActivitiesNames.add(FriendProfileActivity.class.getSimpleName());
            BusProvider.getInstance().post(new FinishActivitiesEvent(finishActivitiesNames));
        }
    }

    @Override
    public Object getProfileObject() {
        return friendObject;
    }

    @Override
    public void handleResultWithRequestCode(int request, Intent data) {
        if (request == SyncDataActivity.SYNC_REQUEST_CODE) {
            // Results other than success and complete-with-error are ignored, so the map does not
            // open.
            ISyncView.SyncResult result = (ISyncView.SyncResult) data.getSerializableExtra(SyncDataActivity.RESULT_EXTRA);
            if (result == ISyncView.SyncResult.SyncResultSuccess) {
                openVenueMap();
            } else if (result == ISyncView.SyncResult.SyncResultCompleteWithError) {
                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(friendObject.getIn_mall()));
                // A partial sync still opens the map if the venue is already stored locally, and
                // otherwise shows an error.
                if (venue != null) {
                    openVenueMap();
                } else {
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
