/*
 * Declares a list screen that receives its adapter from outside, switches between progress, list
 * and empty states, and exposes a LoaderManager for loaders tied to the screen.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car.view;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.widget.BaseAdapter;

/**
 * Contains activity object list view methods
 */

public interface IListView {
    void showProgressWithText(String text);

    void hideProgressView();

    void showError(String message);

    void showList();

    Context getContext();

    void showNoData();

    void showMessage(String message);

    void setAdapter(BaseAdapter adapter);

    LoaderManager getLoaderManagerObject();
}
