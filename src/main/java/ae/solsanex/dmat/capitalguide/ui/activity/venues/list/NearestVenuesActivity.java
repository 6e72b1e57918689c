/*
 * Shows the venues nearest the user. The activity builds its list, hands itself to a
 * NearestVenuesPresenter as the view, and starts loading. The presenter fetches and filters the
 * data, then calls back through the IVenueListView methods to show results, the empty state,
 * progress or a network error. Tapping a row stores the venue id in preferences and opens
 * VenueActivity. The adapter shown here is the activity's own instance, separate from the one the
 * presenter keeps.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.adapters.VenueListAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.IVenuePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.NearestVenuesPresenter;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.list.IVenueListView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import java.util.List;

public class NearestVenuesActivity extends BaseListActivity implements AdapterView.OnItemClickListener, IVenueListView {

    private IVenuePresenter presenter;
    private VenueListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.fragment_list_layout);

        // Binding must come before setListAdapter and setItemClickListener, which use the bound
        // listView.
        ButterKnife.bind(this, rootView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.nearest_venues));
        }

        listAdapter = new VenueListAdapter(this);
        setListAdapter(listAdapter);

        setItemClickListener(this);
        // setView must come before loadData, because loadData calls the view at once, even when
        // there is no network.
        presenter = new NearestVenuesPresenter(this);
        presenter.setView(this);
        presenter.loadData();
    }

    @Override
    public void onDestroy() {
        // Removes this activity as the click listener before the list is torn down.
        setItemClickListener(null);
        super.onDestroy();
        // Clears the presenter's view, so a network reply that arrives after destruction skips its
        // UI updates through the presenter's null check on the view.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        //noinspection ConstantConditions
        String venueId = (String) view.getTag(R.id.venue_id_id);
        // The venue id is read from the row's tag under R.id.venue_id_id and passed through
        // preferences, because the intent below carries no extras.
        PreferencesManager.saveCurrentSelectedVenueId(this, venueId);
        startActivityWithTransition(new Intent(this, VenueActivity.class));
    }

    /**
     * Does nothing, so search text that reaches this screen never triggers filtering in the
     * presenter.
     */
    @Override
    public void searchWithText(String tapedSeachText) {
        //do nothing
    }

    @Override
    public void showSearchResult(List<Pair<VenueObject, VenueSubscription>> resultList) {
        // A non-empty result hides the no-data label and is appended to this activity's adapter.
        // An empty list clears the adapter but leaves the label unchanged, because showEmptyResult
        // is what makes it visible.
        if (resultList.size() > 0) {
            noDataTextView.setVisibility(View.GONE);
            listAdapter.addVenueObjects(resultList);
        } else {
            listAdapter.clearVenueObjects();
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyResult() {
        noDataTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingProgress() {
        showProgress(getString(R.string.loading_wait));
    }

    @Override
    public void hideLoadingProgress() {
        hideProgressView();
    }

    @Override
    public void showNoNetworkError() {
        showDialogNoInternetConnection();
    }
}
