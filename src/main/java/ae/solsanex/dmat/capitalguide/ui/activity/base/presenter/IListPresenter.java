/*
 * List screen presenter contract: attach and detach an IListView, load data with a Context, add,
 * search by phrase, react to item clicks, and toggle or query edit mode.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;

import android.content.Context;

public interface IListPresenter {

    void setView(IListView view);

    void unbindView();

    void addItem();

    void searchStart(String phrase);

    void loadData(Context context);

    void onItemListClicked(int itemId);

    void enableEditMode(boolean enable);

    boolean editModeEnabled();

    boolean searchModeNotEnabled();

}
