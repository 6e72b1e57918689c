package ae.solsanex.dmat.capitalguide.ui.activity.car.view;

import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;

import android.content.Context;

/**
 * Contains activity car add/edit view methods
 */

public interface ICarAddEditView {

    void showMessage(String msg);

    void showError(String message);

    /**
     * Shows why the car could not be loaded and closes the screen once the message is dismissed.
     */
    void showLoadError(String message);

    Context getContext();

    void finishAddEdit();

    /**
     * Error reporting is split: these two target single input fields, while showError and
     * showLoadError cover everything else.
     */
    void showErrorNumber(String error);

    void showErrorTitle(String error);

    void bindData(CarObject carObject);

    void showProgressView();

    void hideProgressView();
}
