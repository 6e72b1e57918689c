/*
 * Presenter contract for a car's detail screen: loading, activity results, saving its location and
 * leave-here flag, editing, navigation, lifecycle, and the deferred-save dismissal when location
 * detection is pending.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.car.view.ICarDetailView;

import android.content.Intent;

public interface ICarDetailsPresenter {

    void setView(ICarDetailView v);

    void loadData(String objectId);

    void handleResultWithRequestCode(int requestCode, Intent data);

    void savePositionLocation(boolean needSave);

    void saveLocation();

    void editInfo();

    void editLocation();

    void goTo();

    void destroy();

    void pause();

    void resume();

    void dismissTaskForDetectLocation();

    void updateLocationStatus();

    void updateLocationView();

    boolean isInSelectedVenue();

    void setLeaveHearAndSave(boolean needSave);
}
