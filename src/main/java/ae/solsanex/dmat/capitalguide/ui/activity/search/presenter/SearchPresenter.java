/*
 * Turns a facility or product picked on the search screen into a map route. It syncs the selected
 * venue's details while reporting progress to the view, then opens the indoor map when that venue
 * matches the last venue reported by an IndoorChangedMallFloor bus event, and the outdoor map
 * otherwise. setView must come first, since it registers on the bus and every other path uses the
 * view; unbindView undoes the registration and cancels the sync. A single flag blocks new
 * selections from the start of a build until an error or the next onResume. The static builders
 * assemble the route endpoint objects.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search.presenter;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesDetailsSync;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.IndoorChangedMallFloor;
import ae.solsanex.dmat.capitalguide.events.location.IndoorCheckMallFloorChanged;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.search.view.ISearchFacilityProductView;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;
import com.squareup.otto.Subscribe;

import rx.Subscriber;
import rx.Subscription;

public class SearchPresenter implements ISearchFacilityProductPresenter {
    /**
     * Set when a route build starts and cleared only by a sync error or by onResume. A successful
     * build leaves it set, so taps made before the screen resumes are ignored.
     */
    private boolean isStartViewForItemProcess = false;
    private ISearchFacilityProductView view;
    private Subscription subscriptionSyncVenue;
    /**
     * Stays null until an IndoorChangedMallFloor event arrives; while it is null, every build goes
     * to the outdoor map.
     */
    private Venue currentIndoorVenue;
    private String currentSearchText;


    @Override
    public void setView(ISearchFacilityProductView view) {
        this.view = view;
        // Registration comes before the post so that a reply to the check request, delivered as
        // IndoorChangedMallFloor, can already reach onChangedMall.
        BusProvider.getInstance().register(this);
        BusProvider.getInstance().post(new IndoorCheckMallFloorChanged());
    }

    @Override
    public void unbindView() {
        BusProvider.getInstance().unregister(this);
        if (subscriptionSyncVenue != null) {
            subscriptionSyncVenue.unsubscribe();
        }
        // After this, any call that uses view, whether a route build or a late sync callback,
        // would fail, which is why the subscription is cancelled first.
        view = null;
    }

    @Override
    public void startProductRoutBuild(final Long selectedVenueId, Long qrCodeId, final ProductObject selectedItem) {
        // A second selection while a build is running is dropped, not queued.
        if (!isStartViewForItemProcess) {
            isStartViewForItemProcess = true;
            view.hideKeyboard();
            view.showLoadingProgress();
            // Only one venue sync runs at a time: the older subscription is cancelled before a new
            // one is stored.
            if (subscriptionSyncVenue != null) {
                subscriptionSyncVenue.unsubscribe();
            }
            // startSync returns the Subscription kept for cancellation, and onNext values go
            // straight to the dialog's progress bar.
            subscriptionSyncVenue = new VenuesDetailsSync(view.getContext(), selectedVenueId, new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                    view.hideLoadingProgress();
                    // Goes indoor only when the user's current venue is the one just synced. For
                    // example, with no floor event received yet, currentIndoorVenue is null and
                    // the product opens on the outdoor map.
                    if (currentIndoorVenue != null && currentIndoorVenue.getId().equals(selectedVenueId)) {
                        startIndoorMapProduct(selectedVenueId, selectedItem);
                    } else {
                        startGoogleMapProduct(selectedVenueId, selectedItem);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    view.hideLoadingProgress();
                    // Clearing the flag on error lets the user pick an item again without leaving
                    // the screen.
                    isStartViewForItemProcess = false;
                }

                @Override
                public void onNext(Integer progress) {
                    view.updateLoadingProgress(progress);
                }
            }).startSync();
        }
    }

    @Override
    public void startFacilityRoutBuild(final Long selectedVenueId, final FacilityObject selectedItem) {
        if (!isStartViewForItemProcess) {
            isStartViewForItemProcess = true;
            view.hideKeyboard();
            view.showLoadingProgress();
            if (subscriptionSyncVenue != null) {
                subscriptionSyncVenue.unsubscribe();
            }
            subscriptionSyncVenue = new VenuesDetailsSync(view.getContext(), selectedVenueId, new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                    view.hideLoadingProgress();
                    if (currentIndoorVenue != null && currentIndoorVenue.getId().equals(selectedVenueId)) {
                        // The facility's string id is turned into a Long here and back into a
                        // string in the start methods, where the facility is reloaded from the
                        // database rather than taken from selectedItem. A non-numeric id throws
                        // NumberFormatException from Long.valueOf.
                        startIndoorMapFacility(selectedVenueId, Long.valueOf(selectedItem.getId()));
                    } else {
                        startGoogleMapFacility(selectedVenueId, Long.valueOf(selectedItem.getId()));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    view.hideLoadingProgress();
                    isStartViewForItemProcess = false;
                }

                @Override
                public void onNext(Integer progress) {
                    view.updateLoadingProgress(progress);
                }
            }).startSync();
        }
    }

    @Override
    public void setSearchText(String searchText) {
        currentSearchText = searchText;
    }

    @Override
    public void onResume() {
        // Returning to the screen, for example from the map it opened, re-enables selections.
        isStartViewForItemProcess = false;
    }

    @Override
    public String getCurrentSearchText() {
        return currentSearchText;
    }


    private void startIndoorMapFacility(Long selectedVenueId, Long selectedItemIntegerId) {
        // Only the indoor paths save the selected venue id in preferences; the outdoor paths leave
        // it unchanged.
        PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(selectedVenueId));
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(selectedVenueId));
        FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(view.getContext(), String.valueOf(selectedItemIntegerId));
        PointRouteObject<FacilityObject> endPointRouteObject
                = SearchPresenter.buildRoutePointObjectFacility(venueObject, facilityObject);
        AppRouter.openIndoorMapScreen(view.getContext(), null, endPointRouteObject, true, false);
    }

    private void startIndoorMapProduct(Long selectedVenueId, ProductObject selectedItemIntegerId) {
        PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(selectedVenueId));
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(selectedVenueId));
        PointRouteObject<ProductObject> endPointRouteObject
                = SearchPresenter.buildPointRouteObjectProduct(venueObject, selectedItemIntegerId);
        AppRouter.openIndoorMapScreen(view.getContext(), null, endPointRouteObject, false, false);
    }

    private void startGoogleMapFacility(Long selectedVenueId, Long selectedItemIntegerId) {
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(selectedVenueId));
        FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(view.getContext(), String.valueOf(selectedItemIntegerId));
        PointRouteObject<FacilityObject> endPointRouteObject
                = SearchPresenter.buildRoutePointObjectFacility(venueObject, facilityObject);
        AppRouter.openOutdoorMapScreen(view.getContext(), endPointRouteObject, true, false, true);
    }

    /**
     * Builds the route endpoint for a facility: id and instance come from the facility, while gps
     * is the venue's own coordinates and indoorPoint carries only the venue id. Long.parseLong and
     * Double.parseDouble throw if the facility id, or the venue latitude or longitude, is missing
     * or not a number.
     */
    @NonNull
    public static PointRouteObject<FacilityObject> buildRoutePointObjectFacility(Venue venueObject, FacilityObject facilityObject) {
        PointRouteObject<FacilityObject> endPointRouteObject = new PointRouteObject<>();
        endPointRouteObject.id = Long.parseLong(facilityObject.getId());
        endPointRouteObject.type = PointRouteObject.EndpointType.FACILITY;
        endPointRouteObject.indoorPoint = new MapPoint();
        endPointRouteObject.gps = new LatLng(Double.parseDouble(venueObject.getLatitude()),
                Double.parseDouble(venueObject.getLongitude()));
        endPointRouteObject.instance = facilityObject;
        endPointRouteObject.indoorPoint.venueId = venueObject.getId();
        endPointRouteObject.routePointDestinationType = 2;
        return endPointRouteObject;
    }

    private void startGoogleMapProduct(Long selectedVenueId, ProductObject selectedItemIntegerId) {
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(selectedVenueId));
        PointRouteObject<ProductObject> endPointRouteObject
                = SearchPresenter.buildPointRouteObjectProduct(venueObject, selectedItemIntegerId);
        AppRouter.openOutdoorMapScreen(view.getContext(), endPointRouteObject, true, false, true);
    }

    /**
     * Same shape as the facility builder but typed PRODUCT, and the product object is stored as
     * given with no database lookup.
     */
    @NonNull
    public static PointRouteObject<ProductObject> buildPointRouteObjectProduct(Venue venueObject, ProductObject selectedItemIntegerId) {
        PointRouteObject<ProductObject> endPointRouteObject;
        endPointRouteObject = new PointRouteObject<>();
        endPointRouteObject.id = Long.parseLong(selectedItemIntegerId.getId());
        endPointRouteObject.type = PointRouteObject.EndpointType.PRODUCT;
        endPointRouteObject.indoorPoint = new MapPoint();
        endPointRouteObject.indoorPoint.venueId = venueObject.getId();
        endPointRouteObject.routePointDestinationType = 2;
        endPointRouteObject.gps = new LatLng(Double.parseDouble(venueObject.getLatitude()),
                Double.parseDouble(venueObject.getLongitude()));
        endPointRouteObject.instance = selectedItemIntegerId;
        return endPointRouteObject;
    }

    /**
     * Same shape again for a space, typed SPACE.
     */
    @NonNull
    public static PointRouteObject<SpacesObject> buildPointRouteObjectSpace(Venue venueObject, SpacesObject selectedItemIntegerId) {
        PointRouteObject<SpacesObject> endPointRouteObject;
        endPointRouteObject = new PointRouteObject<>();
        endPointRouteObject.id = Long.parseLong(selectedItemIntegerId.getId());
        endPointRouteObject.type = PointRouteObject.EndpointType.SPACE;
        endPointRouteObject.indoorPoint = new MapPoint();
        endPointRouteObject.indoorPoint.venueId = venueObject.getId();
        endPointRouteObject.routePointDestinationType = 2;
        endPointRouteObject.gps = new LatLng(Double.parseDouble(venueObject.getLatitude()),
                Double.parseDouble(venueObject.getLongitude()));
        endPointRouteObject.instance = selectedItemIntegerId;
        return endPointRouteObject;
    }

    @Subscribe
    public void onChangedMall(IndoorChangedMallFloor mallFloorChanged) {
        currentIndoorVenue = mallFloorChanged.getVenueObject();
    }
}
