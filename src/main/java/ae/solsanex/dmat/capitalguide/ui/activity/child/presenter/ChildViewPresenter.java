/*
 * Presenter behind a child profile screen: it loads one child record from the database on an io
 * thread and hands it to the view on the main thread. It then turns a location request into one of
 * several outcomes: an indoor venue map, a sync step followed by the map, a limited-map dialog, or
 * a GPS route screen. It registers with the event bus on construction, and destroy must be called
 * to unregister it and cancel both pending loads. setView must run before loadData or any
 * navigation method, since they all read view. childObject is the shared state: loadData and bus
 * location events replace it, and the navigation methods assume it is already loaded.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEvent;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChildChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfilePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfileView;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;
import ae.solsanex.dmat.capitalguide.ui.activity.child.ChildListSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.child.ChildViewActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.child.EditChildActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.models.child.ChildMapper;
import ae.solsanex.dmat.capitalguide.ui.models.child.ChildViewObject;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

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

public class ChildViewPresenter implements IProfilePresenter {

    private IProfileView view;
    private ChildEntity childObject;

    private Subscription subscription;
    /**
     * When true, a location request also checks the device's own position, may sync venue data
     * first, and updates manual-positioning preferences. It also closes the child list and profile
     * screens after navigating.
     */
    private boolean mainMenuMode;
    /**
     * Kept apart from subscription so that a location refresh never cancels the initial load, and
     * the reverse.
     */
    private Subscription locationSubscription;

    public ChildViewPresenter(boolean mainMenuMode) {
        // Registration happens here, so every instance has to reach destroy or it stays registered
        // on the bus.
        BusProvider.getInstance().register(this);
        this.mainMenuMode = mainMenuMode;
    }

    @Subscribe
    public void changeChildStatus(final IndoorLocationChildChangedEvent event) {
        // Only events for the child currently shown matter; childObject is null until the first
        // load finishes, so earlier events are ignored.
        if (childObject != null && Integer.valueOf(childObject.getId()) == event.getPk()) {
            // Cancels an earlier refresh that is still running, so that a stale row cannot
            // overwrite a newer one.
            if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
                locationSubscription.unsubscribe();
            }
            // Re-reads the same child row on an io thread and delivers it on the main thread,
            // where only the location part of the view is refreshed; errors are only printed.
            locationSubscription = Observable.just(childObject.getId())
                .subscribeOn(Schedulers.io())
                .map(childId -> ChildDBSession.getChildById(view.getContext(), childId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(child -> {
                    childObject = child;
                    view.updateLocationData(childObject);
                }, Throwable::printStackTrace);
        }
    }

    @Override
    public void loadData(final String id) {

        view.showProgressView();

        // Dropping an earlier load keeps a slow previous query from binding over this one when
        // loadData is called again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Observable.just(id).subscribeOn(Schedulers.io())
                .map(childId -> ChildDBSession.getChildById(view.getContext(), childId))
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(child -> {
                    childObject = child;
                    view.bindView(childObject);
                    view.hideProgressView();
                }, throwable -> {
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
        // Unregistering first means no further location event can start a new subscription after
        // the pending ones are cancelled.
        BusProvider.getInstance().unregister(this);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
        }
    }

    @Override
    public void openEditMode() {
        // Needs a loaded childObject; the child id goes under the "ChildId" extra key.
        Intent editChildIntent = new Intent(view.getContext(), EditChildActivity.class);
        editChildIntent.putExtra("ChildId", childObject.getId());
        view.getContext().startActivity(editChildIntent);
    }

    @Override
    public void goToProfileLocation() {

        // inVenueArea is judged from the child's venue id and the time it was recorded there,
        // while knownGpsLocation needs both coordinates to be non-empty.
        boolean inVenueArea = LocationUtil.isUserInVenue(childObject.getIn_mall(),
                childObject.getIn_mall_time());
        boolean knownGpsLocation = !TextUtils.isEmpty(childObject.getGps_latitude())
                && !TextUtils.isEmpty(childObject.getGps_longitude());

        if (inVenueArea) {

            // Outside main-menu mode the child's venue is enough. In main-menu mode the device
            // must also be in that venue, with -1 passed when the venue id is empty. Failing that
            // check, it falls back to GPS when coordinates exist.
            if (!mainMenuMode || LocationUtil
                    .isCurrentLocationInVenue(view.getContext(), TextUtils.isEmpty(childObject.getIn_mall()) ? -1L
                            : Long.parseLong(childObject.getIn_mall()))) {

                // If the subscription does not allow the map for this venue, a dialog offers the
                // venue details screen instead. Choosing it saves the venue as selected and, in
                // main-menu mode, closes the child screens.
                if (SubscriptionUtil.checkFeatureAvailability(view.getContext(),
                        SubscriptionUtil.FeatureType.FeatureTypeViewMap, childObject.getIn_mall())) {
                    displayProfileIndoorLocation();
                } else {
                    Venue venueById = VenueDBSession.getVenueById(view.getContext(), childObject.getIn_mall());
                    DialogUtil.showYesNoAlert((Activity) view.getContext(),
                            view.getContext().getString(R.string.info),
                            view.getContext().getString(R.string.map_limited_for_venue_message,
                                    venueById.getName()), view.getContext().getString(R.string.venue_details), "Ok",
                            (dialogInterface, i) -> {
                                PreferencesManager.saveCurrentSelectedVenueId(view.getContext(),
                                        childObject.getIn_mall());
                                VenueActivity.startActivity(view.getContext());
                                clearActivitiesStack();
                            }, (dialogInterface, i) -> dialogInterface.dismiss());
                }
            } else if (knownGpsLocation) {
                displayProfileGpsLocation();
            }
        } else if (knownGpsLocation) {
            // A child outside any venue can only be shown by GPS; with no coordinates either, the
            // request does nothing.
            displayProfileGpsLocation();
        }
    }

    /**
     * Opens the GPS screen in route mode with the child as the route's end point, and forwards
     * mainMenuMode as well.
     */
    private void displayProfileGpsLocation() {

        Intent intent = new Intent(view.getContext(), BaseGpsLocationActivity.class);
        intent.putExtra("Child Id", childObject.getId());
        PointRouteObject<ChildViewObject> endPointRouteObject = buildPointRouteObject();

        intent.putExtra("KEY_IS_ROUTE_MODE", true);
        intent.putExtra("endpointObject_extra_key", endPointRouteObject);
        intent.putExtra("main menu mode", mainMenuMode);

        view.getContext().startActivity(intent);
    }

    @NonNull
    private PointRouteObject<ChildViewObject> buildPointRouteObject() {
        ChildViewObject childViewObject = ChildMapper.fromChildEntityToChildViewObject(childObject);
        PointRouteObject<ChildViewObject> endPointRouteObject = new PointRouteObject<>();
        endPointRouteObject.id = childViewObject.id;
        endPointRouteObject.type = PointRouteObject.EndpointType.CHILD;
        endPointRouteObject.instance = childViewObject;
        endPointRouteObject.indoorPoint = childViewObject.indoorPosition;
        endPointRouteObject.gps = childViewObject.gpsPosition;
        return endPointRouteObject;
    }

    /**
     * In main-menu mode with a network connection, venue data is synced first and the map opens
     * later from handleResultWithRequestCode. Offline, or outside main-menu mode, the map opens
     * straight away.
     */
    private void displayProfileIndoorLocation() {
        if (!mainMenuMode) {
            openVenueMap();
        } else if (ConnectionUtil.isNetworkConnected(view.getContext())) {
            Intent intent = new Intent(view.getContext(), SyncDataActivity.class);
            intent.putExtra(SyncDataActivity.EXTRA_VENUE_ID, childObject.getIn_mall());
            view.startIntentForResult(intent, SyncDataActivity.SYNC_REQUEST_CODE);
        } else {
            openVenueMap();
        }
    }

    @Override
    public Object getProfileObject() {
        return childObject;
    }

    private void openVenueMap() {
        // In main-menu mode the positioning preferences are aligned with the child's venue before
        // the map opens.
        if (mainMenuMode) {
            if (PreferencesManager.isManualPositioningEnabled(view.getContext())
                    == PreferencesManager.ManualPositionState.UserEnable) {
                String venueSelectedForPosition =
                        PreferencesManager.getVenueForManualPosition(view.getContext());
                // Manual positioning set for a different venue is stopped through the bus; when no
                // venue is stored, it is left running.
                if (venueSelectedForPosition != null
                        && !venueSelectedForPosition.equals(childObject.getIn_mall())) {
                    BusProvider.getInstance().post(new StopManualPositioning());
                }
            } else if (PreferencesManager.isManualPositioningEnabled(view.getContext())
                    == PreferencesManager.ManualPositionState.UserDisable) {
                // A user's earlier opt-out of manual positioning is reset to Undefined.
                PreferencesManager.enableManualPositioning(view.getContext(),
                        PreferencesManager.ManualPositionState.Undefined);
            }
            // The child's venue becomes the current selected venue.
            PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), childObject.getIn_mall());
        }
        AppRouter
                .openIndoorMapScreen(view.getContext(), null, buildPointRouteObject(), false, true);
        clearActivitiesStack();
    }

    private void clearActivitiesStack() {
        // Outside main-menu mode the screen stack is left as it is.
        if (mainMenuMode) {
            List<String> finishActivitiesNames = new ArrayList<>();
            finishActivitiesNames.add(ChildListSearchActivity.class.getSimpleName());
            finishActivitiesNames.add(ChildViewActivity.class.getSimpleName());

            // Asks over the bus for the child search list and this profile screen to finish,
            // identifying each by its simple class name.
            BusProvider.getInstance().post(new FinishActivitiesEvent(finishActivitiesNames));
        }
    }

    @Override
    public void handleResultWithRequestCode(int request, Intent data) {
        // Only the sync request is handled; other request codes are ignored.
        if (request == SyncDataActivity.SYNC_REQUEST_CODE) {
            ISyncView.SyncResult result =
                    (ISyncView.SyncResult) data.getSerializableExtra(SyncDataActivity.RESULT_EXTRA);
            // On success the map opens. On a sync that completes with errors, the map opens only
            // if the venue is already in the local database, and an error toast is shown
            // otherwise. Any other result does nothing.
            if (result == ISyncView.SyncResult.SyncResultSuccess) {
                openVenueMap();
            } else if (result == ISyncView.SyncResult.SyncResultCompleteWithError) {
                Venue venue = VenueDBSession.getVenueById(view.getContext(), String.valueOf(childObject.getIn_mall()));

                if (venue != null) {
                    openVenueMap();
                } else {
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.error_status_failed),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
