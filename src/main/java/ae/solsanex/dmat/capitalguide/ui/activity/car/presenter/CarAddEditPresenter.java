/*
 * Presenter for a car add/edit screen: it loads one car through CarDataManager on an IO thread and
 * binds it to the view on the main thread, then validates the form and adds or updates the car,
 * closing the screen on success. setView must run before loadData or saveObject, because it
 * creates the data manager they use. destroy cancels both pending subscriptions and drops every
 * reference. getCurrentCarObject hands the view either the loaded car or a new empty one.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.domain.car.CarDataManager;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarAddEditView;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.text.TextUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarAddEditPresenter implements ICarAddEditPresenter {

    private final static String TAG = "CarAddEditPresenter";

    ICarAddEditView view;

    CarDataManager carDataManager;

    /**
     * Set only by loadData's onNext; until then getCurrentCarObject creates an empty car on first
     * call.
     */
    private CarObject carObject;

    private Subscription subscriptionLoad;
    private Subscription subscriptionSave;

    @Override
    public void setView(ICarAddEditView view) {
        // A fresh data manager is made on each setView call; loadData and saveObject would hit
        // null fields without it.
        carDataManager = new CarDataManager();
        this.view = view;
    }

    @Override
    public void destroy() {
        // A load or save still running would call back into the released view.
        if (subscriptionLoad != null) {
            subscriptionLoad.unsubscribe();
        }
        if (subscriptionSave != null) {
            subscriptionSave.unsubscribe();
        }
        view = null;
        carDataManager = null;
        carObject = null;
    }

    @Override
    public void loadData(String carID) {
        view.showProgressView();

        // Fetching runs on the IO scheduler while callbacks run on the main thread, so every view
        // call below stays on the UI thread.
        subscriptionLoad = carDataManager.get(view.getContext(), carID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarObject>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        view.hideProgressView();
                        // Without the stored car a save would add a new one, so the screen closes.
                        view.showLoadError(view.getContext().getString(R.string.car_load_failed));
                    }

                    @Override
                    public void onNext(CarObject carObject) {
                        // Kept so later getCurrentCarObject calls return this loaded car instead
                        // of creating a blank one.
                        CarAddEditPresenter.this.carObject = carObject;
                        view.bindData(CarAddEditPresenter.this.carObject);
                    }
                });
    }

    @Override
    public void choosePhoto() {

    }

    @Override
    public void saveObject(CarObject carObject, File[] carImage) {
        if (verifyObject(carObject)) {
            Observable<CarObject> observableAddEdit = null;
            // An id of 0 marks a car not yet stored, so it is added; any other id updates the
            // existing record.
            if (carObject.getId() == 0) {
                observableAddEdit = carDataManager.add(view.getContext(), carObject, carImage);
            } else {
                observableAddEdit = carDataManager.update(view.getContext(), carObject, carImage);
            }

            // Progress appears only after validation passes, so a rejected form never shows a
            // spinner.
            view.showProgressView();
            subscriptionSave = observableAddEdit
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CarObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A null error shows no message, but the progress view is still hidden
                            // below.
                            if (e != null) {
                                e.printStackTrace();
                                view.showError(e.getMessage());
                            }
                            view.hideProgressView();
                        }

                        @Override
                        public void onNext(CarObject carObject) {
                            // The temporary image files at the fixed ImagesUtil paths are removed
                            // only after a successful save; on error they stay on disk.
                            new File(ImagesUtil.TEMP_IMAGE_PATH).delete();
                            new File(ImagesUtil.SQUARE_IMAGE_PATH).delete();
                            new File(ImagesUtil.LAND_IMAGE_PATH).delete();
                            view.hideProgressView();
                            view.finishAddEdit();
                        }
                    });
        }
    }

    @Override
    public CarObject getCurrentCarObject() {
        if (carObject == null) {
            carObject = new CarObject();
        }
        return carObject;
    }

    //VALIDATE FORM
    private boolean verifyObject(CarObject carObject) {
        // Failures are counted rather than returned at once, so a form missing both fields shows
        // both errors together.
        int verifyFlag = 0;
        if (TextUtils.isEmpty(carObject.getName().trim())) {
            view.showErrorTitle(view.getContext().getString(R.string.car_title_required));
            verifyFlag++;
        }

        if (TextUtils.isEmpty(carObject.getNumber().trim())) {
            view.showErrorNumber(view.getContext().getString(R.string.car_number_required));
            verifyFlag++;
        }

        // Example: name "  " and number "A123" give a count of 1, so this returns false, and only
        // the title error is shown.
        return verifyFlag == 0;
    }
}
