/*
 * Profile screen presenter contract: bind an IProfileView, load an object by string id, open
 * editing or location, and route activity results by request code.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.presenter;

import android.content.Intent;

public interface IProfilePresenter {

    void setView(IProfileView view);

    Object getProfileObject();

    void loadData(String objectId);

    void destroy();

    void openEditMode();

    void goToProfileLocation();

    void handleResultWithRequestCode(int requestCode, Intent result);
}
