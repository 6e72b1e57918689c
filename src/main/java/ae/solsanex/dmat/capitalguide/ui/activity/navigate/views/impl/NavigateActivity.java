/*
 * Screen where the user picks a start and an end point, sees a map preview of the route points,
 * and starts navigation between them. Lifecycle events, clicks and activity results go to a
 * presenter, which calls back into the view methods here to fill the from/to labels, draw markers
 * and show or hide progress. When the network is up at creation or on a new intent, a pending link
 * held in QRModelSingleton is checked, and for product or shop links a sync activity is started
 * for its venue. The sync result then drives the presenter's deep-link selection and clears the
 * singleton. The map arrives asynchronously, so nothing is drawn until onMapReady stores it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView.SyncResult;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.GpsPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.INavigatePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.NavigatePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.INavigateView;
import ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation.model.QRModelSingleton;
import ae.solsanex.dmat.capitalguide.ui.models.car.CarViewObject;
import ae.solsanex.dmat.capitalguide.ui.models.child.ChildViewObject;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendViewObject;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Serves both as the view the presenter drives and as the callback that receives the map once it
 * is ready.
 */
public class NavigateActivity extends BaseActivity implements INavigateView, OnMapReadyCallback {

    // - UI related
    @BindView(R.id.navigate_from_title)
    protected TextView fromTitleTextView;
    @BindView(R.id.navigate_to_title)
    protected TextView toTitleTextView;
    @BindView(R.id.navigate_from_desc)
    protected TextView fromDescTextView;
    @BindView(R.id.navigate_to_desc)
    protected TextView toDescTextView;
    @BindView(R.id.navigate_on_selected_route_button)
    protected FloatingActionButton navigateButton;
    @BindView(R.id.llMapContainer)
    protected View llMapContainer;
    /**
     * Stays null until onMapReady runs; every map access below checks it first.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    // - Data related
    private INavigatePresenter presenter;
    /**
     * Created on the first showLoadingProgress call and reused after that; syncProgressBar is
     * looked up at the same moment, so it is null before then.
     */
    private Dialog loadingDialog;
    private ProgressBar syncProgressBar;

    // ===========================================================
    // Activity Lifecycle
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Butter Knife binds against the inflated layout, so every bound ID must exist in it or
        // binding throws.
        View view = inflateLayoutResource(R.layout.activity_navigate);
        ButterKnife.bind(this, view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.navigate));
        }

        // get map fragment instance to show preview
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigate_preview_map_fragment);
        // The map is delivered later through onMapReady; any updatePointerView call before that
        // shows the views but draws no markers.
        mapFragment.getMapAsync(this);

        // The presenter is set up after the views are bound, so any view method it calls from init
        // finds the bound fields already set.
        presenter = new NavigatePresenter();
        presenter.init(this);

        // The deep-link check runs only when online; offline, the pending QR model is left
        // untouched for a later onNewIntent.
        if (ConnectionUtil.isNetworkConnected(this)) {
            syncFloorData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // inform presenter
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inform presenter
        presenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is told about destruction only after the base class has handled it.
        presenter.onDestroy();
    }

    // ===========================================================
    // UI Handlers
    // ===========================================================

    @OnClick(R.id.navigate_from_button)
    public void fromButtonClick() {
        presenter.editFromLocation();
    }

    @OnClick(R.id.navigate_to_button)
    public void toButtonClick() {
        presenter.editToLocation();
    }

    @OnClick(R.id.navigate_on_selected_route_button)
    public void navigateButtonClick() {
        presenter.navigateBetweenSelectedPoints();
    }

    // ===========================================================
    // Overridden Methods ( BASE )
    // ===========================================================

    @Override
    protected boolean hideNavigationMenu() {
        // Returning true hides the base activity's navigation menu on this screen.
        return true;
    }

    @Override
    public Context getContext() {
        // The presenter gets its Context through the view interface, and the activity itself fills
        // that role.
        return this;
    }

    // ===========================================================
    // INavigateView Implementation
    // ===========================================================

    @Override
    public void displayFromLocation(PointRouteObject location) {
        fromTitleTextView.setText(getString(R.string.from));
        String discription = descriptionForLocation(location);
        // descriptionForLocation returns the generic choose-location text for any type its switch
        // does not list; for the start field that text is swapped for the more specific
        // start-location prompt.
        if (getString(R.string.choose_location).equals(discription)) {
            fromDescTextView.setText(getString(R.string.choose_start_location));
        } else {
            fromDescTextView.setText(descriptionForLocation(location));
        }
    }

    @Override
    public void displayEndLocation(PointRouteObject location) {
        toTitleTextView.setText(getString(R.string.to));
        // Unlike the start field, the end field shows the generic fallback text unchanged.
        toDescTextView.setText(descriptionForLocation(location));
    }

    @Override
    public void updatePointerView() {
        // Wrapped in runOnUiThread so the view and map changes run on the main thread, whichever
        // thread calls this.
        runOnUiThread(() -> {
            navigateButton.setVisibility(View.VISIBLE);

            // show map, and update its pointer
            if (mapFragment != null && mapFragment.getView() != null) {
                mapFragment.getView().setVisibility(View.VISIBLE);
            }

            // update pointers
            if (googleMap != null) {
                // Clearing removes every marker, so markers and bounds are rebuilt from scratch on
                // each call.
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean hasBoundsPoints = false;

                // load map pointers
                boolean isShowMyPointer = presenter.isMyLocationScan() && !presenter
                        .isMyPointerInVenue();

                // The device location layer and its button show only when the presenter uses the
                // device location and that location is not inside the venue. setMyLocationEnabled
                // needs location permission, so it is called only when permission has been
                // granted.
                if (PermissionManager.checkIsLocationPermissionGranted(this)) {
                    googleMap.setMyLocationEnabled(isShowMyPointer);
                }
                googleMap.getUiSettings().setMyLocationButtonEnabled(isShowMyPointer);
                // show locations
                for (GpsPointerRouteWrapper gpsProcessRoutePoint : presenter
                        .pointsProcessRouteObject()) {
                    // Each wrapper's earlier marker is removed and replaced. Wrappers whose
                    // buildMarkerOptions returns null get no marker and add nothing to the bounds.
                    if (gpsProcessRoutePoint.mapMarker != null) {
                        gpsProcessRoutePoint.mapMarker.remove();
                    }
                    MarkerOptions options = gpsProcessRoutePoint.buildMarkerOptions();
                    if (options != null) {
                        gpsProcessRoutePoint.mapMarker = googleMap.addMarker(options);
                        builder.include(gpsProcessRoutePoint.mapMarker.getPosition());
                        hasBoundsPoints = true;
                    }
                }
                // include current user location
                if (presenter.isMyLocationScan()) {
                    // The device position widens the bounds only when the presenter uses it and a
                    // last known location exists.
                    Location location = presenter.getLastKnownLocation();
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        builder.include(latLng);
                        hasBoundsPoints = true;
                    }
                }
                // Set prefect initial zoom
                if (hasBoundsPoints) {
                    // The camera move is posted so the container has been measured first. Padding
                    // is 15% of the width: a 1080 px wide container gives 162 px. The
                    // hasBoundsPoints guard matters because building empty bounds throws.
                    llMapContainer.post(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder
                            .build(), llMapContainer.getMeasuredWidth(), llMapContainer.getMeasuredHeight
                            (), (int) (llMapContainer.getMeasuredWidth() * 0.15f))));
                }

                // Marker info windows are drawn by an adapter supplied by the presenter.
                googleMap.setInfoWindowAdapter(presenter.getInfoWindowAdapterForRoutePointsAdapter());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-runs the deep-link check under the same online condition as onCreate.
        if (ConnectionUtil.isNetworkConnected(this)) {
            syncFloorData();
        }
    }

    /**
     * Does nothing without a singleton instance. A link needs a positive id, a positive mall id
     * and a non-empty type; for example, id 5 with mall id 0 fails. Only the "product" and "shop"
     * types move on to loadVenueFloors with the mall id. Any other case shows the wrong-link alert
     * and destroys the singleton, so the link is not handled again.
     */
    private void syncFloorData() {
        //noinspection ConstantConditions
        if (QRModelSingleton.getInstance() != null) {
            //noinspection ConstantConditions
            if (QRModelSingleton.getInstance().getId() <= 0
                    || QRModelSingleton.getInstance().getMallId() <= 0
                    || TextUtils.isEmpty(QRModelSingleton.getInstance().getType())) {
                DialogUtil.getAlert(this, getString(R.string.error), getString(R.string.sorry_wrong_link)).show();
                QRModelSingleton.destroy();
            } else if ("product".equals(QRModelSingleton.getInstance().getType()) || "shop"
                    .equals(QRModelSingleton.getInstance().getType())) {
                loadVenueFloors(String.valueOf(QRModelSingleton.getInstance().getMallId()));
            } else {
                DialogUtil.getAlert(this, getString(R.string.error), getString(R.string.sorry_wrong_link)).show();
                QRModelSingleton.destroy();
            }
        }
    }

    @Override
    public void hideRoutePreview() {
        // Hiding the preview hides the navigate button and the map view and removes all markers.
        navigateButton.setVisibility(View.GONE);
        // update UI
        // hide map
        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.GONE);
        }
        clearMarkers();
    }

    @Override
    public void showProgressView() {
        showProgress(getString(R.string.loading_wait));
    }

    @Override
    public void hideProgressView() {
        // Hides progress through the base class behaviour.
        super.hideProgressView();
    }

    @Override
    public void showInfoMessage(String message) {
        DialogUtil.getAlert(this, getString(R.string.info), message).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter first, selection results included. Only RESULT_OK
        // results are then read as sync results.
        presenter.handleSelectionResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A forbidden or not-found sync shows an access error whose wording depends on guest
            // mode, then drops the pending link.
            SyncResult resultSync = (SyncResult) data.getSerializableExtra(SyncDataActivity.RESULT_EXTRA);
            //noinspection ConstantConditions
            if (resultSync == SyncResult.SyncResultUserForbidden || resultSync == SyncResult.SyncResultNotFound) {
                if (PreferencesManager.isGuestMode(this)) {
                    DialogUtil.getAlert(this, getString(R.string.error), getString(R.string.not_access_venue_for_guest)).show();
                } else {
                    DialogUtil.getAlert(this, getString(R.string.error), getString(R.string.not_access_to_this_venue)).show();
                }
                QRModelSingleton.destroy();
            } else if (resultSync == SyncResult.SyncResultSuccess) {
                //noinspection ConstantConditions
                if (QRModelSingleton.getInstance() != null) {
                    // On success, the mall id, item id and type go to the presenter as strings.
                    // The singleton is then destroyed so the link is acted on only once.
                    QRModelSingleton qrModel = QRModelSingleton.getInstance();
                    String venueId = String.valueOf(qrModel.getMallId());
                    String id = String.valueOf(qrModel.getId());
                    String type = qrModel.getType();
                    presenter.handleDeepLinkingSelection(venueId, id, type);
                    QRModelSingleton.destroy();
                }
            } else if (resultSync == SyncResult.SyncResultCompleteWithError) {
                // A sync that finished with errors drops the link and shows a long toast; any
                // other result leaves the singleton as it is.
                QRModelSingleton.destroy();
                Toast.makeText(this, getString(R.string.error_status_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and turns off its toolbar; markers appear on the next updatePointerView.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    // ===========================================================
    // Private methods
    // ===========================================================

    private String descriptionForLocation(PointRouteObject location) {
        // Joins a localized label and the instance's name with "%s %s". Each case casts instance
        // to the class for its type, so instance must match type. Example: a CAR whose name is
        // "Sedan" gives the car label, a space, then "Sedan".
        String description;
        String formatDescription = "%s %s";
        switch (location.type) {
            case CHILD:
                description = String.format(formatDescription, getString(R.string.child), ((ChildViewObject) location
                        .instance).name);
                break;
            case CAR:
                description = String.format(formatDescription, getString(R.string.car), ((CarViewObject) location
                        .instance).name);
                break;
            case FRIEND:
                description = String.format(formatDescription, getString(R.string.friend), ((FriendViewObject) location
                        .instance).firstName + " " + ((FriendViewObject) location.instance).lastName);
                break;
            case PRODUCT:
                description = String.format(formatDescription, getString(R.string.product), ((ProductObject) location
                        .instance).getName());
                break;
            case SPACE:
                description = String.format(formatDescription, getString(R.string.product), ((SpacesObject) location
                        .instance).getName());
                break;
            case FACILITY:
                description = String.format(formatDescription, getString(R.string.facility), ((FacilityObject)
                        location.instance).getName());
                break;
            case VENUE:
                description = String.format(formatDescription, getString(R.string.venue), ((Venue) location.instance)
                        .getName());
                break;
            case SELECTED_POINT:
                // The text depends only on whether an indoor point is attached, not on its value.
                if (location.indoorPoint == null) {
                    description = getString(R.string.selected_point);
                } else {
                    description = getString(R.string.select_indoor_location);
                }
                break;
            case CURRENT_POINT:
                description = getString(R.string.from_current_location);
                break;
            default:
                // displayFromLocation compares against exactly this text to detect an unset start
                // point.
                description = getString(R.string.choose_location);
                break;
        }
        return description;
    }

    private void clearMarkers() {
        // Does nothing before the map is ready.
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    private void loadVenueFloors(String venueId) {
        // Offline shows the no-connection dialog. An empty id or one below 1 shows the wrong-link
        // alert. Otherwise the sync activity is started for a result, which comes back to
        // onActivityResult.
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();

        } else if (TextUtils.isEmpty(venueId) || Long.parseLong(venueId) < 1) {
            DialogUtil.getAlert(this, getString(R.string.error), getString(R.string.sorry_wrong_link)).show();
        } else {
            Intent intent = new Intent(this, SyncDataActivity.class);
            intent.putExtra(SyncDataActivity.EXTRA_VENUE_ID, venueId);
            startActivityForResult(intent, SyncDataActivity.SYNC_REQUEST_CODE);
        }
    }

    @Override
    public void showLoadingProgress() {
        // create dialog first
        if (loadingDialog == null) {
            // The dialog is built once. It cannot be cancelled by back press or by an outside
            // touch, so it stays until hideLoadingProgress.
            loadingDialog = new Dialog(this);
            // - remove window title for the dialog
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // - set custom content for the dialog
            loadingDialog.setContentView(R.layout.dialog_progress_bar);
            // - look up the progress bar inside the dialog
            syncProgressBar = loadingDialog.findViewById(R.id.sync_progress_bar);

            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // reset progress before showing
        syncProgressBar.setProgress(0);

        // Progress is reset to 0 on every call, but the dialog is shown only if it is not already
        // showing, so repeated calls do not stack dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void updateLoadingProgress(int progress) {
        // Updates are dropped while the dialog is not on screen.
        if (loadingDialog != null && loadingDialog.isShowing() && syncProgressBar != null) {
            syncProgressBar.setProgress(progress);
        }
    }
}
