/*
 * Shows one floor of an indoor venue map and draws its facility areas, the user's location pin and
 * the current route, while a PresenterIndoorMap owns the venue, floor, location and route state.
 * The presenter must be injected through setActivityPresenter before onActivityCreated runs its
 * posted setup, because almost every method dereferences it without a null check. Floor plans are
 * fetched and scaled through the Fresco image pipeline, and only once a bitmap is displayed are
 * facilities, the location pin and the route drawn on it. Tapping a pin opens one detail dialog at
 * a time, and its "go to" action builds a route over the REST API, which is handed back to the
 * presenter through setupRouteManager.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.canvas;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.ApiErrorHandler;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RoutesResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.objects.EntryObject;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.PresenterIndoorMap;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.IMapFragmentView;
import ae.solsanex.dmat.capitalguide.ui.activity.map.widget.VenueMapTouchImageView;
import ae.solsanex.dmat.capitalguide.ui.dialogs.EndPointDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.FacilityDetailsDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.ProductDetailDialog;
import ae.solsanex.dmat.capitalguide.ui.dialogs.listeners.IPinDialogListener;
import ae.solsanex.dmat.capitalguide.ui.views.map.RotateMapCallBackInterface;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter's view (IMapFragmentView), the pin dialogs' listener (IPinDialogListener)
 * and the touch view's redraw and rotation callback, so state flows presenter to fragment to
 * VenueMapTouchImageView, and taps flow back the other way.
 */
public class BaseVenueMapFragment extends Fragment implements IMapFragmentView, IPinDialogListener,
        VenueMapTouchImageView.OnOverlayRedrawListener, RotateMapCallBackInterface {

    @BindView(R.id.venue_map_floor_choose)
    protected FloatingActionButton chooseFloor;

    @BindView(R.id.venue_map_reset_rotation_button)
    protected FloatingActionButton resetRotationButton;

    @BindView(R.id.tvFloorLevel)
    protected TextView tvFloorLevel;

    @BindView(R.id.venue_map_route_button)
    protected ImageView buildRouteButton;

    @BindView(R.id.venue_map_menu_route_button)
    protected ImageView menuRouteButton;

    @BindView(R.id.venue_map_scroll_to_location_button)
    protected ImageView scrollToPositionButton;

    @BindView(R.id.venue_map_map_image)
    protected VenueMapTouchImageView touchViewMapImage;

    protected EndPointObject endPointObject;



    /**
     * Holds the single pin detail dialog; a new one replaces it only when the previous one is null
     * or no longer showing, so at most one is visible.
     */
    private Dialog pinDetailDialog;

    /**
     * Package-private and assigned only through setActivityPresenter; every click handler and the
     * posted setup in onActivityCreated use it directly.
     */
    PresenterIndoorMap activityPresenter;


    /**
     * Kept so onDestroy can release the ButterKnife bindings made in onCreateView.
     */
    private Unbinder unbinder;


    /**
     * Wraps the bundle as the fragment's arguments; this class does not read them itself.
     */
    public static BaseVenueMapFragment getInstance(Bundle bundle) {
        BaseVenueMapFragment baseVenueMapFragment = new BaseVenueMapFragment();
        baseVenueMapFragment.setArguments(bundle);
        return baseVenueMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_indoor_map_canvas, container, false);
        // Binds the @BindView fields and @OnClick handlers to this view; before this call all
        // bound fields are null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        touchViewMapImage.setRedrawListener(this);
        touchViewMapImage.setRotateMapCallBack(this);
        // post queues the setup behind the pending layout pass, so the view is attached when the
        // floor image loads and when the presenter pushes location, route and manual-position
        // state back through this fragment's interface methods.
        touchViewMapImage.post(() -> {
            updateRouteButtonsState();
            loadFloorMapImage(activityPresenter.getCurrentFloorObject());
            activityPresenter.updateLocationOnMap();
            activityPresenter.updateRouteState();
            activityPresenter.updateStateButtonManualPosition();
        });
    }


    @Override
    public void onDestroy() {
        // Resources are freed before unbind because ButterKnife's unbind sets the bound fields to
        // null, after which touchViewMapImage could no longer be reached.
        touchViewMapImage.freeResources();
        unbinder.unbind();
        super.onDestroy();
    }



    public boolean highlightFacility(String facilityId) {
        return false;
    }

    /**
     * Does nothing in this class; handleRouteBuildClick and the PROFILE_OBJECTS case of onGoTo
     * call it, so an overriding subclass decides what it does.
     */
    public void buildRouteToEndPoint(){

    }



    //Route build
    @Override
    public void setActivityPresenter(PresenterIndoorMap activityPresenter) {
        this.activityPresenter = activityPresenter;
    }

    @Override
    public void setupRoute(List<RouteStepObject> routeStepObjects) {
        // Button state is refreshed at once, while drawing is posted to the view's queue; the null
        // check drops calls that arrive after onDestroy has unbound the view.
        updateRouteButtonsState();
        if (touchViewMapImage != null) {
            touchViewMapImage.post(() -> touchViewMapImage.displayRoute(routeStepObjects));
        }
    }

    @OnClick(R.id.venue_map_floor_choose)
    void onClickFloorChoose(){
        // Floor selection is delegated; the presenter answers through onFloorSelected.
        activityPresenter.chooiseFloor();
    }

    @Override
    public void resetRoute() {
        updateRouteButtonsState();
        if (touchViewMapImage != null) {
            // Passing null to displayRoute clears the drawn route while keeping the floor image.
            touchViewMapImage.post(() -> touchViewMapImage.displayRoute(null));
        }
    }

    @Override
    public void showProjection(long offsetX, long offsetY, long level) {
        if (touchViewMapImage != null) {
            // Posted like the other draw calls so it runs on the view's thread after any pending
            // layout.
            touchViewMapImage.post(() -> touchViewMapImage.displayProjection(offsetX, offsetY, level));

        }
    }

    @Override
    public void setRouteShowFlag(boolean flag) {
        // nothing to do
    }

    @Override
    public void outOfRoute(boolean signal) {
        // nothing to do
    }

    @Override
    public void clearLocation() {
        if (touchViewMapImage != null) {
            touchViewMapImage.clearLocationPin();
            // Visibility of the scroll-to-position button follows the presenter's venue check, not
            // whether a pin is drawn, so it can stay visible after the pin is cleared.
            if (activityPresenter.locationAvailableInSelectedVenue()) {
                scrollToPositionButton.setVisibility(View.VISIBLE);
            } else {
                scrollToPositionButton.setVisibility(View.GONE);
            }
       }
    }

    @Override
    public void setLocation(int offsetX, int offsetY, int level, double error) {
        if (touchViewMapImage != null) {
            // The error argument is not used, and the pin is drawn at once rather than posted.
            touchViewMapImage.displayLocationPin(offsetX, offsetY, level);
            if (activityPresenter.locationAvailableInSelectedVenue()) {
                scrollToPositionButton.setVisibility(View.VISIBLE);
            } else {
                scrollToPositionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateEndpointPosition(EndPointObject endPoint) {

    }

    @Override
    public void onEndpointLeftFloor(EndPointObject endPoint) {

    }

    @Override
    public void showLocationDetectingView() {
        //nothing to do
    }

    @Override
    public void hideLocationDetectingView() {
        //nothing to do
    }


    @Override
    public void scrollToCurrentPosition(long offsetX, long offsetY, long z) {
        if (touchViewMapImage != null) {
            // Posted so scrolling happens after the view has laid out the current image.
            touchViewMapImage.post(() -> touchViewMapImage.scrollToPosition(offsetX, offsetY, z));
        }
    }

    @Override
    public void scrollToEndPoint(float offsetX, float offsetY, float z) {
        if (touchViewMapImage != null) {
            // The float level is truncated to long for the view, e.g. 2.7f becomes 2.
            touchViewMapImage.post(() -> touchViewMapImage.scrollToPosition(offsetX, offsetY, (long)z));
        }
    }

    @Override
    public void scrollToFacility(MapPoint location, long facilityId) {
        // facilityId is not used; scrolling only needs the facility's map point.
        scrollToEndPoint(location.getXOffset(), location.getYOffset(), location.getZLevel());
    }

    @Override
    public void scrollToProduct(float offsetX, float offsetY, float level, long facilityId) {
        scrollToEndPoint(offsetX, offsetY, level);
    }

    //Floor choice
    @Override
    public void updateFloorPositionText(String level) {
        tvFloorLevel.setText(level);
    }

    @Override
    public void updateFloorPositionState(int stateFloorPosition) {
        // Negative states hide the floor button and label, 0 shows them disabled, 1 shows them
        // enabled, and any value above 1 also shows them disabled.
        chooseFloor.setVisibility((stateFloorPosition>=0)?View.VISIBLE:View.GONE);
        tvFloorLevel.setVisibility((stateFloorPosition>=0)?View.VISIBLE:View.GONE);
        chooseFloor.setEnabled(stateFloorPosition==1);
        tvFloorLevel.setEnabled(stateFloorPosition==1);
    }

    @Override
    public void highlightFacility(long facilityID) {
        if (touchViewMapImage != null) {
            // The long id is narrowed to int because the view's highlight method takes an int.
            touchViewMapImage.highLightFacility((int) facilityID);
        }
    }

    @Override
    public void buildRouteToEndpoint() {

    }


    @Override
    public MapPoint getSelectedLocation() {
        return null;
    }

    /**
     * Hides the progress indicator, refreshes the route buttons and shows the
     * route_can_not_be_created alert; every route path in this class funnels its failures here.
     */
    protected void handleRouteBuildError(String error) {
        activityPresenter.hideProgress();
        updateRouteButtonsState();
        DialogUtil.getAlert(getActivity(), "", getString(R.string.route_can_not_be_created)).show();
    }

    @OnClick(R.id.venue_map_route_button)
    void handleRouteBuildClick() {
        // When the user's location is outside the selected venue the click does nothing.
        if (activityPresenter.locationAvailableInSelectedVenue()) {
            buildRouteToEndPoint();
        }
    }

    @OnClick(R.id.venue_map_menu_route_button)
    void handleMenuRouteClick(){
        displayPopupWindow();
    }



    /**
     * Builds the route options popup anchored to menuRouteButton, with cancel-route and voice
     * toggle actions.
     */
    public void displayPopupWindow() {
        final PopupWindow popup = new PopupWindow(getActivity());

        View layout = getActivity().getLayoutInflater().inflate(R.layout.popup_map_route, null);

        // Cancelling dismisses the popup first, then lets the presenter drop the route, then hides
        // the route menu button since no route is set up.
        layout.findViewById(R.id.venue_map_cancel_route_button).setOnClickListener((View v) -> {
            popup.dismiss();
            activityPresenter.resetRoute();
            updateRouteButtonsState();
        });

        layout.findViewById(R.id.venue_map_voice_state_button).setOnClickListener((View v) -> {
            popup.dismiss();
            activityPresenter.onVoiceChange();
        });
        // The layout's default icon stands for voice on; it is swapped only when the presenter
        // reports voice disabled.
        if (!activityPresenter.isEnableVoice()){
            ((ImageButton) layout.findViewById(R.id.venue_map_voice_state_button)).setImageResource(R.drawable.route_voice_off_button_selector);
        }
        popup.setContentView(layout);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside touches plus focus make taps outside the popup dismiss it.
        popup.setOutsideTouchable(true);
        int route_menu_buttonWidth_height=getResources().getDimensionPixelSize(R.dimen.route_menu_button_item_width);
        popup.setFocusable(true);
        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        int route_menu_button_width=menuRouteButton.getWidth();
        // x centres the item column on the button, e.g. button 120 and item 80 give 20; y lifts
        // the popup above the button by two items, the button width, both paddings and a margin,
        // e.g. 80*2 + 120 + 8*2 + 4 = 300, so offset -300.
        popup.showAsDropDown(menuRouteButton, (route_menu_button_width-route_menu_buttonWidth_height)/2, -(route_menu_buttonWidth_height*2+route_menu_button_width+getResources().getDimensionPixelSize(R.dimen.route_menu_padding)*2+getResources().getDimensionPixelSize(R.dimen.route_menu_button_margin)));
        // Re-enables the menu button once the popup closes, pairing with the disable below.
        popup.setOnDismissListener(() -> {
            menuRouteButton.setEnabled(true);
        });
        // Disabled while the popup is open so repeated taps cannot stack popups.
        menuRouteButton.setEnabled(false);

    }

    @OnClick(R.id.venue_map_scroll_to_location_button)
    void onScrollToCurrentLocationClicked() {
        activityPresenter.scrollToCurrentPosition();
    }

    @OnClick(R.id.venue_map_reset_rotation_button)
    void resetMapRotation() {
        if (touchViewMapImage != null) {
            touchViewMapImage.setDefaultRotation();
            resetRotationButton.setRotation(touchViewMapImage.getRotation());
        }
    }

    /**
     * buildRouteFlag is never set to true here, so the build-route button always ends up GONE; the
     * route menu button shows only while the presenter has a route set up.
     */
    private void updateRouteButtonsState() {
        boolean buildRouteFlag = false;
        boolean routeMenuButtonFlag = false;

        if (activityPresenter.isRouteSetup()) {
            routeMenuButtonFlag = true;
        }
        // Skips the update before binding or after unbinding; both buttons are bound together, so
        // one check covers both.
        if (buildRouteButton != null) {
            buildRouteButton.setVisibility(buildRouteFlag ? View.VISIBLE : View.GONE);
            menuRouteButton.setVisibility(routeMenuButtonFlag ? View.VISIBLE : View.GONE);
        }
    }

    private void updateScrollToPositionButtonState() {
        // Visible only when the user's location lies in the selected venue.
        scrollToPositionButton.setVisibility(activityPresenter.locationAvailableInSelectedVenue() ? View.VISIBLE : View.GONE);

    }

    /**
     * Loads the floor plan for the given floor and, on success, displays it and triggers drawing
     * of all overlays; object must not be null since its level is logged first.
     */
    private void loadFloorMapImage(FloorObject object) {
        Log.i("TAG", "Load floor map image for level = " + object.getLevel());
        // Any open pin dialog belongs to the previous floor, so it is dismissed before switching.
        hidePinDetailDialog();




        // Load floor plan image
        if (object.getImageUrl() != null) {
            // Progress is shown only when a fetch starts; both result callbacks hide it again.
            activityPresenter.showProgress();
            ResizeOptions resizeOptions = null;

            // Returns 1.0 unless the plan is larger than twice the screen in some dimension.
            double scaleFactor = calculateFloorImageScaleFactor(object.getPxWidth(), object.getPxHeight());

            Uri uri = Uri.parse(object.getImageUrl());
            // FULL_FETCH lets the request go to the network, and progressive rendering is off so
            // only one final bitmap arrives.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setProgressiveRenderingEnabled(false);

            // Resize options are set only when downscaling, e.g. a 4000x3000 plan at 0.54 is
            // requested at 2160x1620.
            if (scaleFactor != 1.0) {
                int resizeWidth = (int)(object.getPxWidth() * scaleFactor);
                int resizeHeight = (int)(object.getPxHeight() * scaleFactor);
                resizeOptions = new ResizeOptions(resizeWidth, resizeHeight);

                imageRequestBuilder.setResizeOptions(resizeOptions);
            }

            ImageRequest imageRequest = imageRequestBuilder.build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The fragment is passed as the caller context of the request.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {


                    // We can use the bitmap in callbacks.
                    // Don't modify the bitmap
                    float factor = 1.0f;

                    if (bitmap != null) {
                        // Relates the decoded bitmap to the plan's nominal width, e.g. 2160 / 4000
                        // = 0.54; without a bitmap the factor stays 1.0.
                        factor = (float) bitmap.getWidth() * 1.0f / ((float) object.getPxWidth() * 1.0f);
                        Log.i("TAG", "Scale factor = " + factor);
                    }
                    Activity activity = getActivity();
                    // Drops the result if the fragment is detached or its views were unbound while
                    // the fetch ran.
                    if (activity == null || touchViewMapImage == null) {
                        return;
                    }
                    // The factor is handed to the view before the bitmap is displayed on the UI
                    // thread below.
                    touchViewMapImage.setImageTransformFactor(factor);

                    // Callbacks run on the pipeline's thread because of CallerThreadExecutor, so
                    // view updates are posted to the UI thread.
                    activity.runOnUiThread(() -> {
                        if (touchViewMapImage == null) {
                            return;
                        }
                        // Overlays are drawn only after a bitmap is displayed; a null bitmap
                        // clears the image and hides the rotation reset button.
                        if (bitmap != null) {
                            resetRotationButton.setVisibility(View.VISIBLE);
                            touchViewMapImage.displayMapImageBitmap(object.getLevel(), bitmap);
                            onFloorReadyToDrawObjects();
                        } else {
                            touchViewMapImage.setImageBitmap(null);
                            resetRotationButton.setVisibility(View.GONE);
                        }
                        // Runs on both branches so the progress indicator never stays up after a
                        // result.
                        activityPresenter.hideProgress();
                        Log.i("TAG", "Load floor map image for level = " + object.getLevel() + " completed");

                    });
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // A detached fragment has no activity to post to, so the failure is ignored.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        if (touchViewMapImage == null) {
                            return;
                        }
                        // Failure clears the previous floor's image instead of leaving it visible.
                        activityPresenter.hideProgress();
                        touchViewMapImage.setImageBitmap(null);
                        resetRotationButton.setVisibility(View.GONE);
                        Log.i("TAG", "Load floor map image for level = " + object.getLevel() + " FAIL");
                    });
                }
            }, CallerThreadExecutor.getInstance());
        } else {
            // With no image URL the old image is cleared; progress was never shown, so nothing
            // needs hiding.
            touchViewMapImage.setImageBitmap(null);
        }
    }

    /**
     * Called only after a floor bitmap is displayed, so every overlay is drawn on the new floor.
     */
    private void onFloorReadyToDrawObjects() {
        updateRouteButtonsState();
        updateScrollToPositionButtonState();
        // Aligns the reset button with the view's current rotation.
        resetRotationButton.setRotation(touchViewMapImage.getRotation());

        //Load all pins
        Collection<FacilityObject> facilitiesToDisplay = activityPresenter.getCurrentFloorFacilities();
        touchViewMapImage.displayFacilitiesArea(facilitiesToDisplay);

        // The saved location pin is drawn only when its stored level matches the floor shown, e.g.
        // stored Z 2 while viewing level 1 draws no pin.
        if (activityPresenter.locationAvailableInSelectedVenue()
                && PreferencesManager.getIndoorLocationZ(getActivity()) == activityPresenter.getCurrentFloorObject().getLevel()) {
            touchViewMapImage.displayLocationPin(PreferencesManager.getIndoorLocationX(getActivity()),
                    PreferencesManager.getIndoorLocationY(getActivity()),
                    activityPresenter.getCurrentFloorObject().getLevel());
        }

        //Draw route if exists
        touchViewMapImage.displayRoute(activityPresenter.getCurrentRouteStepForSelectedLevel());
    }

    // Callback when a new floor is selected
    @Override
    public void onFloorSelected(FloorObject floorObject) {
        // Ignores selections arriving while the fragment has no activity, since loading needs it
        // for display metrics and callbacks.
        if (getActivity() != null) {
            updateRouteButtonsState();
            loadFloorMapImage(floorObject);
        }
    }

    /**
     * Picks the smaller of the two screen-to-plan ratios when it is below 1, using twice the
     * screen size as the budget; e.g. a 1080x1920 screen and a 4000x3000 plan give 2160/4000 =
     * 0.54 and 3840/3000 = 1.28, so 0.54.
     */
    private double calculateFloorImageScaleFactor(long floorWidth, long floorHeight) {
        double resizeValue = 1;

        // Zero or negative plan sizes leave the factor at 1, so no resize is requested.
        if (floorWidth > 0 && floorHeight > 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            double widthScale = ((double) displaymetrics.widthPixels * 2) / floorWidth;
            double heightScale = ((double) displaymetrics.heightPixels * 2) / floorHeight;

            if (widthScale < 1 && widthScale <= heightScale) {
                resizeValue = widthScale;
            }

            // When both ratios are equal and below 1, both branches assign the same value.
            if (heightScale < 1 && heightScale <= widthScale) {
                resizeValue = heightScale;
            }
        }

        return resizeValue;
    }


    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void onFacilityTapped(FacilityObject facilityObject) {
        // Taps are ignored while a dialog is already showing; the transparent window background
        // lets the dialog layout draw its own shape.
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new FacilityDetailsDialog(getActivity(), this, facilityObject, activityPresenter.isRouteMode());
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pinDetailDialog.show();
        }
    }

    @Override
    public void onEndPointTapped(EndPointObject endPointObject) {
        // Same one-dialog-at-a-time rule as for facilities.
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new EndPointDetailsDialog(getActivity(), endPointObject, this, activityPresenter.isRouteMode());
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pinDetailDialog.show();
        }
    }

    @Override
    public void onProductTapped(ProductObject productObject) {
        // Same one-dialog-at-a-time rule as for facilities.
        if (pinDetailDialog == null || !pinDetailDialog.isShowing()) {
            pinDetailDialog = new ProductDetailDialog(getActivity(), productObject, this, activityPresenter.isRouteMode());
            pinDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pinDetailDialog.show();
        }
    }

    /**
     * Safe to call when no dialog was ever created.
     */
    private void hidePinDetailDialog() {
        if (pinDetailDialog != null && pinDetailDialog.isShowing()) {
            pinDetailDialog.dismiss();
        }
    }

    @Override
    public void rotateMapDegrees(float degrees) {
        Log.d("TAG", "----------> Rotate Button to " + degrees + " degrees.");
        // The button is turned opposite to the view's rotation; the degrees value is only logged.
        resetRotationButton.setRotation(-touchViewMapImage.getRotation());

    }

    @Override
    public void onGoTo(Object object, PinObjectType pinObjectType) {
        // Routes are built only when the user's location is inside the selected venue; otherwise
        // the dialog is closed and an alert explains why.
        if (activityPresenter.locationAvailableInSelectedVenue()) {
            switch (pinObjectType) {
                case FACILITY:
                    FacilityObject facilityObject = (FacilityObject) object;
                    hidePinDetailDialog();
                    if (facilityObject != null) {
                        buildRouteToFacility(facilityObject);
                    }
                    break;
                case PRODUCT:
                    ProductObject productObject = (ProductObject) object;
                    hidePinDetailDialog();
                    // A product needs its shop id, because the route goes through that shop's
                    // entry.
                    if (productObject != null && productObject.getShopId() != null) {
                        buildRouteToProduct(productObject);
                    }
                    break;
                case PROFILE_OBJECTS:
                    hidePinDetailDialog();
                    buildRouteToEndPoint();
                    break;
            }
        } else {
            hidePinDetailDialog();
            DialogUtil.getAlert(getActivity(), "", getString(R.string.location_out_of_this_venue)).show();
        }
    }

    /**
     * Clears any existing route, then requests a route from the stored indoor location to the
     * facility's first entry only.
     */
    public void buildRouteToFacility(FacilityObject facilityObject) {
            activityPresenter.resetRoute();
            List<EntryObject> entries = facilityObject.getEntries();
            // A facility without entries cannot be routed to, so the error path runs without a
            // request.
            if (entries != null && entries.size() > 0) {
                EntryObject entry = entries.get(0);
                activityPresenter.showProgress();

                Log.i("TAG", "Route to entry point ( " + entry.getPx() + ", " + entry.getPy());
                RestClient apiClient = new RestClient();
                        apiClient.getApiService().getRouteToEntryPoint(
                        PreferencesManager.getUserToken(getContext()),
                        PreferencesManager.getCurrentSelectedVenueId(getContext()),
                        PreferencesManager.getIndoorLocationX(getContext()),
                        PreferencesManager.getIndoorLocationY(getContext()),
                        PreferencesManager.getIndoorLocationZ(getContext()),
                        entry.getId(), new MainRetrofitCallback<RoutesResponse>() {
                            @Override
                            public void success(RoutesResponse routesResponse, Response response) {
                                super.success(routesResponse, response);
                                if (routesResponse != null) {
                                    List<RouteStepObject> routeStepObjectList;
                                    // The server's final point is moved onto the entry's
                                    // coordinates, keeping its other fields, so the route ends
                                    // exactly at the door.
                                    if (routesResponse.getPoints() != null && !routesResponse.getPoints().isEmpty()) {
                                        routeStepObjectList = routesResponse.getPoints();
                                        RouteStepObject endStepObject = routesResponse.getPoints().get(routesResponse.getPoints().size() - 1);
                                        //Update pseudo point
                                        Log.i("TAG", "Route last point ( " + endStepObject.getPx() + " , " + endStepObject.getPy() + " )");
                                        endStepObject.setPx(entry.getPx());
                                        endStepObject.setPy(entry.getPy());
                                        routeStepObjectList.set(routesResponse.getPoints().size() - 1,endStepObject);
                                        routesResponse.setPoints(routeStepObjectList);
                                    }
                                }
                                // Called even when routesResponse is null; the presenter receives
                                // whatever the server returned.
                                activityPresenter.setupRouteManager(routesResponse);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                String errorDescription;
                                // A non-null error body is read as a RoutesResponse and turned
                                // into a description by ApiErrorHandler.
                                if (error.getBody() != null) {
                                    RoutesResponse body = (RoutesResponse) error.getBody();
                                    errorDescription = ApiErrorHandler.processRouteBuildErrors(getActivity(), body);
                                } else {
                                    errorDescription = getActivity().getString(R.string.route_can_not_be_created);
                                }
                                handleRouteBuildError(errorDescription);
                            }
                        });
            } else {
                handleRouteBuildError(getActivity().getString(R.string.route_can_not_be_created));
            }
   }
    public void buildRouteToProduct(ProductObject productObject) {
            // The shop is looked up in the local facility database by the product's shop id; a
            // missing shop or one without entries goes straight to the error path.
            FacilityObject facilityObject = FacilityDBSession.getFacilityWithId(getContext(), productObject.getShopId());
            if (facilityObject != null && facilityObject.getEntries() != null && facilityObject.getEntries().size() > 0) {
                activityPresenter.showProgress();
                EntryObject entry = facilityObject.getEntries().get(0);
                RestClient apiClient = new RestClient();
                Observable<RoutesResponse> durationObservableToEntryPoint = apiClient.getApiService().routeToEntryPoint(
                        PreferencesManager.getUserToken(getContext()),
                        PreferencesManager.getCurrentSelectedVenueId(getContext()),
                        PreferencesManager.getIndoorLocationX(getContext()),
                        PreferencesManager.getIndoorLocationY(getContext()),
                        PreferencesManager.getIndoorLocationZ(getContext()),
                        entry.getId());

                // The second leg starts at the entry point on the shop's floor level and ends at
                // the product, whose level is narrowed to int.
                Observable<RoutesResponse> durationObservableToProduct = new RestClient().getApiService().routeToProduct(
                        PreferencesManager.getUserToken(getContext()),
                        PreferencesManager.getCurrentSelectedVenueId(getContext()),
                        entry.getPx(), entry.getPy(),
                        facilityObject.getFloorLevel(),
                        productObject.getPx(), productObject.getPy(), (int) productObject.getLevel());

                // zipWith emits only once both requests have succeeded, and if either fails the
                // subscriber gets onError instead. The combined result is built from the first
                // response, which goes from the user's location to the shop entry, followed by the
                // points of the second response, from the entry to the product.
                durationObservableToEntryPoint.zipWith(durationObservableToProduct, new Func2<RoutesResponse, RoutesResponse, RoutesResponse>() {
                    @Override
                    public RoutesResponse call(RoutesResponse routesResponse, RoutesResponse routesResponse2) {
                        // Joins both legs, e.g. 5 points to the entry and 4 to the product give 9
                        // steps, with the fifth moved onto the entry; if the first leg has no
                        // point list the result's points become null.
                        List<RouteStepObject> routeSteps = null;

                        if (routesResponse != null && routesResponse.getPoints() != null) {
                            routeSteps = new ArrayList<>();
                            List<RouteStepObject> routeStepObjectList = routesResponse.getPoints();
                            // Move the last route point onto the facility entry
                            if (!routeStepObjectList.isEmpty()) {
                                RouteStepObject endStepObject = routeStepObjectList.get(routeStepObjectList.size() - 1);
                                endStepObject.setPx(entry.getPx());
                                endStepObject.setPy(entry.getPy());
                                routeStepObjectList.set(routeStepObjectList.size() - 1, endStepObject);
                                routesResponse.setPoints(routeStepObjectList);
                            }
                            routeSteps.addAll(routesResponse.getPoints());
                            if (routesResponse2 != null && routesResponse2.getPoints() != null) {
                                routeSteps.addAll(routesResponse2.getPoints());
                            }
                        }

                        // A null first response is returned as null and reported by onNext as a
                        // route error.
                        if (routesResponse != null) {
                            routesResponse.setPoints(routeSteps);

                        }

                        return routesResponse;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RoutesResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        String errorDescription = e.getMessage();
                        // Retrofit errors with a body use the server's route error text; those
                        // without one use the generic message, and other exceptions keep their own
                        // message.
                        if (e instanceof RetrofitError) {
                            RetrofitError error = (RetrofitError) e;
                            if (error.getBody() != null) {
                                RoutesResponse body = (RoutesResponse) error.getBody();
                                errorDescription = ApiErrorHandler.processRouteBuildErrors(getActivity(), body);
                            } else {
                                errorDescription = getActivity().getString(R.string.route_can_not_be_created);
                            }
                        }
                        handleRouteBuildError(errorDescription);
                    }

                    @Override
                    public void onNext(RoutesResponse response) {
                        // A combined response is handed to the presenter, which then pushes the
                        // route back through setupRoute.
                        if (response != null) {
                            activityPresenter.setupRouteManager(response);
                        } else {
                            handleRouteBuildError(getActivity().getString(R.string.route_can_not_be_created));
                        }
                    }
                });
            } else {
                // Reached when the shop is unknown locally or has no entries.
                handleRouteBuildError(getActivity().getString(R.string.route_can_not_be_created));
            }
    }
}
