/*
 * Contract a search screen fulfils for its presenter: running a search on a string, showing,
 * updating and hiding progress, hiding the keyboard, and handing out its Context and
 * ISearchFacilityProductPresenter.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search.view;

import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.ISearchFacilityProductPresenter;

import android.content.Context;

public interface ISearchFacilityProductView {
    void showLoadingProgress();

    void hideLoadingProgress();

    void updateLoadingProgress(int progress);

    Context getContext();

    void performSearch(String dataToSearch);

    ISearchFacilityProductPresenter getSearchPresenter();

    void showProgressWithText(String msg);

    void hideProgressView();

    void hideKeyboard();
}
