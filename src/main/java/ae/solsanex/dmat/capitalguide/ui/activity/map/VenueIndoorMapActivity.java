/*
 * Indoor venue map screen that hosts a per-floor map Fragment, a floor picker and a status line,
 * and implements IVenueMapView so that PresenterIndoorMap can drive it. onCreate creates the
 * presenter and hands it this view and the launch Intent extras. Lifecycle calls, floor picks and
 * menu actions are then forwarded to the presenter, which calls back to show dialogs, progress,
 * errors and floor changes. Two boolean extras, route mode and selection mode, hide the venue and
 * navigation menus, change which menu items appear, and make Back simply finish the screen.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.CheckCurrentProviderStateEvent;
import ae.solsanex.dmat.capitalguide.events.FinishNavigationStackEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StartPositioningInVenue;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.adapters.RouteStepsAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.DialogFragmentCalibration;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.RouteStepDetail;
import ae.solsanex.dmat.capitalguide.ui.activity.map.widget.FloorsViewGroup;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.RxBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class VenueIndoorMapActivity extends VenueWithMenuActivity implements IVenueMapView, FloorsViewGroup.FloorsViewClickListener {

    @BindView(R.id.venue_map_floors_view_group)
    protected FloorsViewGroup floorViewGroup;
    @BindView(R.id.tvFloorMapStatus)
    protected TextView tvFloorMapStatus;
    @BindView(R.id.venue_menu_layout)
    protected View venueMenuLayout;
    /**
     * Set once a null or empty floor list is bound; after that the Select action warns the user to
     * choose a location on the map.
     */
    private boolean emptyVenue = false;
    PresenterIndoorMap presenter;
    private Dialog loadingDialog;
    private ProgressBar syncProgressBar;
    private Dialog dialogChooseFloor;
    /**
     * Non-null while a calibration dialog has been added; it stops a second one being added and is
     * cleared when the dialog is dismissed.
     */
    DialogFragmentCalibration dialogFragmentCalibration;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_venue_map);
        ButterKnife.bind(this, rootView);
        floorViewGroup.setFloorsClickListener(this);
        setSelectedBackground(R.id.venue_map_button);
        presenter = new PresenterIndoorMap();
        // The presenter gets the raw extras, which are null when the Intent carries none.
        presenter.setView(this, getIntent().getExtras());
        if (isRouteMode() || isSelectionMode()) {
            venueMenuLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Select always reaches the presenter, and for an empty venue a toast is shown first. Done
        // posts FinishNavigationStackEvent on the bus. Both still fall through to the base class.
        if (item.getItemId() == R.id.action_select) {
            if (emptyVenue)
                Toast.makeText(this, getString(R.string.choose_location_on_map), Toast.LENGTH_SHORT).show();
            presenter.selectModelPosition();
        } else {
            if (item.getItemId() == R.id.action_done) {
                BusProvider.getInstance().post(new FinishNavigationStackEvent());
            }

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The Done item appears only in route mode.
     */
    @Override
    public boolean showDoneMenuItem() {
        return isRouteMode();
    }


    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The floor map is switched first, then the status line is rebuilt. It gets one line if the
     * floor has no perimeter and one if the floor lacks positioning or positioning is restricted
     * by subscription. The two lines are joined by a newline when both hold, and the status line
     * is hidden when neither does.
     */
    @Override
    public void floorSelected(FloorObject floorObject) {
        presenter.onChangeFloorPlan(floorObject.getFloorId());
        tvFloorMapStatus.setVisibility(View.GONE);
        String result = "";
        if (floorObject.getPerimeter() == null || floorObject.getPerimeter().size() == 0) {
            result += getString(R.string.floor_without_map);
            tvFloorMapStatus.setVisibility(View.VISIBLE);
        }
        if (!floorObject.isWithPosition() || presenter.isPositioningRestrictedBySubscription()) {
            if (result.length() > 0) {
                result += "\n";
            }
            result += getString(R.string.floor_without_positioning);
            tvFloorMapStatus.setVisibility(View.VISIBLE);
        }
        tvFloorMapStatus.setText(result);
    }

    @Override
    public void showMapStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            tvFloorMapStatus.setText(status);
            tvFloorMapStatus.setVisibility(View.VISIBLE);
        } else {
            tvFloorMapStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void floorSelectForStartPosition(FloorObject floorObject) {
        presenter.floorSelectForStartPosition(floorObject);
    }

    /**
     * The floor group is set up even for a null or empty list; only after that are the no-floors
     * status and emptyVenue set.
     */
    @Override
    public void bindViewOnFloorsInfo(List<FloorObject> floorList) {
        floorViewGroup.setupFloorsData(floorList, presenter.isPositioningRestrictedBySubscription());
        if (floorList == null || floorList.size() == 0) {
            tvFloorMapStatus.setText(R.string.venue_without_floors);
            tvFloorMapStatus.setVisibility(View.VISIBLE);
            emptyVenue = true;
        }
    }

    @Override
    public void selectFloorLevel(long buildingLevelAtlas) {
        floorViewGroup.selectFloorWithLevel(buildingLevelAtlas);
    }


    /**
     * Ends this screen with RESULT_OK, so the screen that started it for a result can continue.
     */
    @Override
    public void startOutdoorRouteContinuation() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showRoteSteps() {
        // Posted to the UI thread, so presenter calls made from other threads still touch views
        // only there.
        runOnUiThread(() -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            //Set Custom Title
            TextView title = new TextView(getContext());
            title.setText(R.string.select_route_step);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setTextSize(20);
            alertDialog.setCustomTitle(title);
            RouteStepsAdapter modeAdapter = new RouteStepsAdapter(presenter.getRouteStepsDetails(), presenter.getRouteStepsType());

            alertDialog.setAdapter(modeAdapter, (dialog, which) -> {
                        RouteStepDetail step = (RouteStepDetail) modeAdapter.getItem(which);
                        // Picking the step type that is already active does nothing; any other
                        // step is started by the presenter.
                        if (step.getRouteStepType() != presenter.getRouteStepsType()) {
                            presenter.startStep(step);
                        }
                    }
            );

            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

            AlertDialog finalEnvironmentAlert = alertDialog.create();
            finalEnvironmentAlert.show();
        });

    }

    @Override
    public void finishStep() {
        finish();
    }

    @Override
    public void updateFloorSelectionView(FloorObject floorObject) {
        floorViewGroup.selectFloorWithLevel(floorObject.getLevel());
    }

    /**
     * The dialog is built once and reused. Each call resets the bar to 0 and shows the dialog only
     * if it is hidden. The dialog cannot be closed by Back or an outside touch, so
     * hideLoadingProgress must close it.
     */
    @Override
    public void showLoadingProgress() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_progress_bar);
            syncProgressBar = (ProgressBar) loadingDialog.findViewById(R.id.sync_progress_bar);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        syncProgressBar.setProgress(0);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingProgress() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Progress is applied only while the dialog is showing; calls made before showLoadingProgress
     * or after hiding are dropped.
     */
    @Override
    public void updateLoadingProgress(int progress) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                if (syncProgressBar != null) {
                    syncProgressBar.setProgress(progress);
                }
            }
        }
    }

    /**
     * In route or selection mode, Back just closes this screen instead of using the base class's
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (isRouteMode() || isSelectionMode()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the launch extra and defaults to false when there are no extras or the key is absent.
     */
    private boolean isSelectionMode() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_IS_SELECTION_MODE"))
            return getIntent().getExtras().getBoolean("KEY_IS_SELECTION_MODE");
        return false;
    }

    /**
     * Same lookup as isSelectionMode, for the route-mode flag.
     */
    private boolean isRouteMode() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_IS_ROUTE_MODE"))
            return getIntent().getExtras().getBoolean("KEY_IS_ROUTE_MODE");
        return false;
    }

    /**
     * The presenter is released before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Yes starts positioning in the venue over the bus, asks the presenter to pick a floor,
     * requests a provider state check over RxBus and refreshes the manual-position button. No
     * records ManualPositionState.UserDisable in preferences.
     */
    @Override
    public void showDialogStartManualPosition(String venueId, String venueName) {
        DialogUtil.showYesNoAlert(getContext(), "", String.format(getContext().getString(R.string.start_position_in_venue), venueName),
                (dialogInterface, i) -> {
                    BusProvider.getInstance().post(new StartPositioningInVenue(venueId));
                    presenter.chooiseFloor();
                    RxBus.getInstance().send(new CheckCurrentProviderStateEvent());
                    presenter.updateStateButtonManualPosition();
                },
                (dialogInterface, i) -> {
                    PreferencesManager.enableManualPositioning(getContext(), PreferencesManager.ManualPositionState.UserDisable);
                    dialogInterface.dismiss();
                }
        ).show();
    }

    /**
     * Replaces whatever floor Fragment is in the container. A plain commit throws
     * IllegalStateException if it is called after the activity has saved its state.
     */
    @Override
    public void onChangeFragment(Fragment fragment) {
        FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
        localFragmentTransaction.replace(R.id.frame_layout_floor_container, fragment);
        localFragmentTransaction.commit();
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }


    @Override
    public void showProgressView() {
        showProgress(getString(R.string.loading_wait));
    }

    /**
     * Hides the progress view directly, then adds the full-screen calibration dialog on the UI
     * thread. commitAllowingStateLoss lets the dialog be added even after state is saved, and the
     * null check keeps repeated calls from stacking dialogs.
     */
    @Override
    public void showAtlasCalibrationScreen() {
        super.hideProgressView();

        runOnUiThread(() -> {
            if (dialogFragmentCalibration == null) {
                dialogFragmentCalibration = new DialogFragmentCalibration();
                dialogFragmentCalibration.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(dialogFragmentCalibration, "calibrationTag");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Clearing the field lets the next showAtlasCalibrationScreen create a fresh dialog.
     */
    @Override
    public void hideProgressMoveToDetect() {
        runOnUiThread(() -> {
            if (dialogFragmentCalibration != null) {
                dialogFragmentCalibration.dismissAllowingStateLoss();
            }
            dialogFragmentCalibration = null;
        });
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String errorMessage) {
        runOnUiThread(() -> DialogUtil.getAlert(this, "", errorMessage).show());
    }

    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Opens only when no chooser is already showing. Each entry must be a decimal level: tapping
     * "2" parses to 2, the presenter maps it to that floor object, and positioning starts there. A
     * non-numeric entry throws NumberFormatException.
     */
    @Override
    public void showDialogChooseFloorWhereYouAre(String[] floorLevelsAtlas) {
        if (dialogChooseFloor == null || !dialogChooseFloor.isShowing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            //Set Custom Title
            TextView title = new TextView(this);
            title.setText(R.string.choose_on_what_floor);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setTextSize(20);
            alertDialog.setCustomTitle(title);
            alertDialog.setAdapter(new ArrayAdapter<>(this, R.layout.simple_floor_choose_list_item, floorLevelsAtlas), (dialog, which) -> {
                        String selectedFloorLevel = floorLevelsAtlas[which];
                        presenter.floorSelectForStartPosition(presenter.getFloorObjectByLevel(Long.parseLong(selectedFloorLevel)));
                        dialog.dismiss();
                    }
            );

            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            dialogChooseFloor = alertDialog.create();
            dialogChooseFloor.show();
        }
    }

    /**
     * Both route mode and selection mode hide the navigation menu, but only selection mode shows
     * the Select item.
     */
    @Override
    protected boolean hideNavigationMenu() {

        return isRouteMode() || isSelectionMode();
    }

    @Override
    protected boolean showSelectionMenuItem() {
        return isSelectionMode();
    }
}
