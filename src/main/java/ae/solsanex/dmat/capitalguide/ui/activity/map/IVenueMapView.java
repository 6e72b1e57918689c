/*
 * Callbacks a presenter uses to drive an indoor venue map screen: binding and selecting floors,
 * swapping the floor map Fragment, showing status text, errors, progress and calibration screens,
 * and asking the user to pick a floor or start manual positioning. VenueIndoorMapActivity
 * implements it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map;

import ae.solsanex.dmat.capitalguide.objects.FloorObject;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public interface IVenueMapView {

    void bindViewOnFloorsInfo(List<FloorObject> floorList);

    void selectFloorLevel(long buildingLevelAtlas);

    void startOutdoorRouteContinuation();

    void showRoteSteps();

    void finishStep();

    void updateFloorSelectionView(FloorObject floorObject);

    void showLoadingProgress();

    void onChangeFragment(Fragment fragment);

    void setTitle(String title);

    void showProgressView();

    void showAtlasCalibrationScreen();

    void hideProgressMoveToDetect();

    void hideProgressView();

    void showError(String errorMessage);

    Context getContext();

    void showDialogChooseFloorWhereYouAre(String[] floorsTitles);

    void hideLoadingProgress();

    void updateLoadingProgress(int percent);

    void showMapStatus(String venue_without_floors);

    void showDialogStartManualPosition(String venueId, String venueName);
}
