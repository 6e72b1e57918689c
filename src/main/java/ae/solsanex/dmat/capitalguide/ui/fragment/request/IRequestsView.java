/*
 * Operations the requests presenters call on their screen: attaching the list adapter, showing
 * progress, warnings and the empty state, supplying a row inflater, and searching.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import ae.solsanex.dmat.capitalguide.ui.activity.base.view.IView;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public interface IRequestsView extends IView {
    void setListAdapter(BaseAdapter listAdapter);
    void showProgress(String message);
    void hideProgress();
    LayoutInflater getViewLayoutInflater();
    void showWarning(String warning);
    void showNoDataResult(boolean show);
    void searchWithText(String text);
}
