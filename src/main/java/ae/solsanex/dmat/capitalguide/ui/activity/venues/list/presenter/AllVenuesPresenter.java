/*
 * Presenter form of the all-venues cursor loading. It owns a cursor adapter, runs a single loader
 * id through the supplied LoaderManager, and rebuilds the query from the last search text on each
 * search. Results go into the adapter that getResultListAdapter exposes, and the view is told only
 * whether any rows exist. setView must come before loadData, because the loader callbacks
 * dereference the view.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter;

import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.adapters.VenueListCursorAdapter;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.list.IVenueListView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

public class AllVenuesPresenter implements IVenuePresenter, LoaderManager.LoaderCallbacks<Cursor> {

    private final int VENUES_LOADER_ID = 1;

    private LoaderManager loaderManager;
    private IVenueListView view;
    private Context context;
    private VenueListCursorAdapter listCursorAdapter;
    private String lastSearchText;

    public AllVenuesPresenter(Context context, LoaderManager loaderManager) {
        super();
        this.context = context;
        this.loaderManager = loaderManager;
        // The adapter has no cursor until the first load finishes.
        listCursorAdapter = new VenueListCursorAdapter(context, null, 2);
    }

    @Override
    public void setView(IVenueListView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // Reuses an existing loader and its result for this id if present; otherwise it creates
        // one through onCreateLoader.
        loaderManager.initLoader(VENUES_LOADER_ID, null, this);
    }

    @Override
    public void searchWithText(String tapedSeachText) {
        lastSearchText = tapedSeachText;
        // Restarting drops the old query, and onCreateLoader then reads the text stored just
        // above.
        loaderManager.restartLoader(VENUES_LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        // The loader is destroyed before the adapter is dropped, so its reset callback can still
        // swap a null cursor into the adapter.
        loaderManager.destroyLoader(VENUES_LOADER_ID);
        listCursorAdapter = null;
        view = null;
    }

    @Override
    public BaseAdapter getResultListAdapter() {
        return listCursorAdapter;
    }

    @Override
    public String venueIdAtPosition(int position) {
        // Answers from the adapter's current cursor.
        return listCursorAdapter.venueIdAtPosition(position);
    }

    //Cursor Loader Section

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case VENUES_LOADER_ID:
                // Uses the same query as the all-venues activity: a name selection with %-wrapped
                // text only when the text is non-empty, sorted by name.
                return new CursorLoader(context,
                        Contract.VenuesTable.joinSubscriptionContentUri,
                        null,
                        (lastSearchText != null && !lastSearchText.isEmpty() ? VenueDBSession.AllVenuesWithSubscriptionsQuery.SELECTION_BY_NAME : null),
                        (lastSearchText != null && !lastSearchText.isEmpty() ? new String[]{"%" + lastSearchText + "%"} : null),
                        VenueDBSession.AllVenuesWithSubscriptionsQuery.SORT_BY_NAME);

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        listCursorAdapter.swapCursor(data);
        if (data != null && data.getCount() > 0) {
            // Passes null because the rows live in the cursor adapter, not in a list.
            view.showSearchResult(null);
        } else {
            view.showEmptyResult();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        listCursorAdapter.swapCursor(null);
    }
}
