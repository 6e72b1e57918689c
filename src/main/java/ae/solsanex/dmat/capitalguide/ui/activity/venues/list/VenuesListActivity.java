/*
 * Lists every venue from the local content provider, joined with its subscriptions and sorted by
 * name, and narrows the list by name as the user types in the action-bar search view. One cursor
 * loader feeds a cursor adapter. onCreate starts the loader, each text change records the text and
 * restarts the loader, and onCreateLoader builds the query from the recorded text. Each finished
 * cursor is swapped into the adapter, and the no-data label follows the row count. Tapping a row
 * stores its venue id and opens VenueActivity.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.adapters.VenueListCursorAdapter;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class VenuesListActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private final int VENUES_LOADER_ID = 1;

    private VenueListCursorAdapter venuesListCursorAdapter;
    private String lastSearchText;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.fragment_list_layout);

        // The unbinder is kept so that onDestroy can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.all_venues));
        }

        // Starts with no cursor; rows appear once the loader delivers one.
        venuesListCursorAdapter = new VenueListCursorAdapter(this, null, 2);
        setListAdapter(venuesListCursorAdapter);

        setItemClickListener(this);

        // initLoader reuses an existing loader with this id, along with its last result, if one
        // exists; otherwise it calls onCreateLoader.
        getSupportLoaderManager().initLoader(VENUES_LOADER_ID, null, this);

        // The loader reads local data, so it still runs when offline; the dialog is only a
        // warning.
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        }

    }

    @Override
    public void onDestroy() {
        // Destroying the loader resets it, and onLoaderReset then swaps a null cursor into the
        // adapter while the adapter is still set.
        getSupportLoaderManager().destroyLoader(VENUES_LOADER_ID);
        // Order matters here: the listener is removed through listView before unbind sets that
        // field to null.
        setItemClickListener(null);
        unbinder.unbind();
        lastSearchText = null;
        venuesListCursorAdapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Every keystroke restarts the loader, which discards the previous query and builds a new
        // one from lastSearchText. Submit is consumed with no extra work because the list already
        // matches the text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                lastSearchText = newText;
                getSupportLoaderManager().restartLoader(VENUES_LOADER_ID, null, VenuesListActivity.this);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Consumed here so the selection is not passed on to the base class; the action
                // view handles the search itself.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case VENUES_LOADER_ID:
                Log.i("TAG", "OnCreate loader");
                // The name selection and its argument apply only to non-empty text, with the text
                // wrapped in % signs (for example, "caf" becomes "%caf%"). Null or empty text
                // queries with no selection.
                return new CursorLoader(this,
                        Contract.VenuesTable.joinSubscriptionContentUri,
                        null,
                        (lastSearchText != null && !lastSearchText.isEmpty() ? VenueDBSession.AllVenuesWithSubscriptionsQuery.SELECTION_BY_NAME : null),
                        (lastSearchText != null && !lastSearchText.isEmpty() ? new String[]{"%" + lastSearchText + "%"} : null),
                        VenueDBSession.AllVenuesWithSubscriptionsQuery.SORT_BY_NAME);

            default:
                // Any other id gets no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Replaces the adapter's cursor with the new result, which may be null.
        venuesListCursorAdapter.swapCursor(data);
        Log.i("TAG", "onLoadFinished" + (data != null ? data.getCount() : " data null"));
        // The label is shown when the cursor is null or has zero rows, for example when a search
        // matches nothing.
        noDataTextView.setVisibility((data != null && data.getCount() > 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes away the cursor the loader is releasing, so the list stops reading from it.
        venuesListCursorAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();

        //noinspection ConstantConditions
        String venueId = (String) view.getTag(R.id.venue_id_id);
        // The venue id reaches VenueActivity through preferences, not through the intent.
        PreferencesManager.saveCurrentSelectedVenueId(this, venueId);
        startActivityWithTransition(new Intent(this, VenueActivity.class));
    }
}
