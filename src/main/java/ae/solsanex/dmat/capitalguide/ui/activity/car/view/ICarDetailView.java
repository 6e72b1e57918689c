/*
 * Declares what a car detail screen offers its callers: messages and errors, a general progress
 * view, a sync progress that is shown, updated with a percentage and hidden, progress for location
 * detection, and binding of the car with its outdoor address, coordinates and indoor location.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.view;

import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;

import android.content.Context;
import android.content.Intent;

/**
 * Contains activity car detail view methods
 */

public interface ICarDetailView {

    void showMessage(String msg);

    void showError(String message);

    void showProgressView();

    void hideProgressView();

    Context getContext();

    void bindView(CarObject car);

    void showSyncProgress();

    void updateSyncProgress(Integer percentage);

    void hideSyncProgress();

    void enableGoToButton(boolean enable);

    void onNewGpsLocation();

    void startIntentForResult(Intent intent, int requestCode);

    void showProgressDetectingLocation();

    void hideProgressDetectingLocation();

    void bindOutdoorLocationAddress(String address);

    void bindOutdoorLocation(String latLong);

    void bindIndoorLocation(String location);
}
