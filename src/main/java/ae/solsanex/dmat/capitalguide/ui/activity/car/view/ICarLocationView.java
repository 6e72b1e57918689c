/*
 * Declares what a car location screen offers: binding the saved and current addresses and the car
 * name, zooming to given coordinates, progress indicators, and a status update taking separate
 * car-saved and location-saved flags.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.view;

import android.content.Context;

/**
 * Contains activity car location view methods
 */

public interface ICarLocationView {

    void showInfo(String msg);

    void showProgressView();

    void hideProgressView();

    Context getContext();

    void bindCarSavedLocation(String address);

    void bindCurrentLocation(String address);

    void updateCarName(String name);

    void zoomToCurrentLocation(double currentLatitude, double currentLongitude);

    void updateCarSavedStatus(boolean carSaved, boolean locationSaved);

    void showProgressDetectingLocation();

    void hideProgressDetectingLocation();

}
