/*
 * Operations a presenter calls on the search screen: attaching the list adapter, switching between
 * progress, list, empty and error states, and supplying a Context.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters;

import android.content.Context;
import android.widget.BaseAdapter;

public interface IVenueSearchView {
    void setAdapter(BaseAdapter adapter);

    void showProgressWithText(String s);

    void showError(String string);

    void showList();

    void showNoData();

    void hideProgressView();

    Context getContext();
}
