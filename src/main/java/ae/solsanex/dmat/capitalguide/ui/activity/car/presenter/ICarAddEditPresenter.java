/*
 * Presenter contract for adding or editing a car: load by id, expose the current car, save it with
 * photo files, pick photos and release work.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarAddEditView;

import java.io.File;

public interface ICarAddEditPresenter {

    void setView(ICarAddEditView v);

    void loadData(String carObjectId);

    CarObject getCurrentCarObject();

    void saveObject(CarObject objectToSave, File[] photos);

    void choosePhoto();

    void destroy();
}
