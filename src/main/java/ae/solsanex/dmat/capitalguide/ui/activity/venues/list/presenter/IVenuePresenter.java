/*
 * Contract between a venue list view and its presenter: attach the view, load, refine by search
 * text, release on destroy, expose the adapter, and map positions to venue ids.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter;

import ae.solsanex.dmat.capitalguide.ui.fragment.venue.list.IVenueListView;

import android.widget.BaseAdapter;

public interface IVenuePresenter {

    void setView(IVenueListView view);

    void loadData();

    void searchWithText(String tapedSeachText);

    void onDestroy();

    BaseAdapter getResultListAdapter();

    String venueIdAtPosition(int position);
}
