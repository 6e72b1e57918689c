/*
 * Presenter contract for the car location screen: loading a car, saving its location or leave-here
 * flag, lifecycle calls and dismissing a pending detection-dependent save.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarLocationView;

public interface ICarLocationPresenter {

    void setView(ICarLocationView v);

    void loadData(String id);

    void saveLocation();

    boolean isInSelectedVenue();

    void pause();

    void resume();

    void dismissTaskForDetectLocation();

    void setLeaveHearAndSave(boolean leaveHereValue);

    void savePositionLocation(boolean leaveHereValue);

    void destroy();
}
