/*
 * Fetches the venues nearest the user from the REST API, using the stored token and the last saved
 * coordinates. It turns the reply into venue and subscription pairs through a local database
 * query, optionally filters them by name, sorts them by distance, fills the presenter's own
 * adapter and passes the list to the view. The raw reply is cached, so searches refilter it
 * without a new request. Request callbacks and searches both funnel into showVenueList or
 * showEmptyResult. Callbacks check that the view is still attached, because onDestroy clears it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter;

import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.NearestVenueModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.adapters.VenueListAdapter;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.list.IVenueListView;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.content.Context;
import android.util.Pair;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;

public class NearestVenuesPresenter implements IVenuePresenter {

    /**
     * The last list returned by the server, kept so that searchWithText can refilter it; null
     * until the first successful reply.
     */
    private List<NearestVenueModel> nearestVenues;
    private IVenueListView view;
    private Context context;
    private VenueListAdapter listAdapter;
    /**
     * Set by searchWithText. If it is set before the request completes, the success callback
     * applies it.
     */
    private String lastSearchText;

    public NearestVenuesPresenter(Context context) {
        this.context = context;
        listAdapter = new VenueListAdapter(context);
    }

    @Override
    public void setView(IVenueListView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // Without a network only the error is shown; no progress indicator appears, so there is
        // nothing to hide.
        if (!ConnectionUtil.isNetworkConnected(context)) {
            view.showNoNetworkError();
        } else {
            view.showLoadingProgress();
            // The request uses the stored user token and the last saved latitude and longitude.
            new RestClient().getApiService().getVenuesNearestList(
                    PreferencesManager.getUserToken(context),
                    PreferencesManager.getLastLatitude(context),
                    PreferencesManager.getLastLongitude(context),
                    new MainRetrofitCallback<List<NearestVenueModel>>() {
                        @Override
                        public void success(List<NearestVenueModel> nearestVenues, Response response) {
                            super.success(nearestVenues, response);
                            // Stored even when the view is gone, so later searches can use it.
                            NearestVenuesPresenter.this.nearestVenues = nearestVenues;
                            // The view is null after onDestroy, so a reply to a destroyed screen
                            // changes nothing.
                            if (view != null) {
                                // A null or empty reply shows the empty state. Otherwise,
                                // non-empty search text filters the list, and no text shows every
                                // venue sorted by distance.
                                if (nearestVenues != null) {
                                    if (nearestVenues.isEmpty()) {
                                        showEmptyResult();
                                    } else if (lastSearchText != null && !lastSearchText.isEmpty()) {
                                        filterVenuesByText(getVenueList(nearestVenues), lastSearchText);
                                    } else {
                                        showVenueList(mapSubscriptionsToVenueList(nearestVenues));
                                    }
                                } else {
                                    showEmptyResult();
                                }
                                view.hideLoadingProgress();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failure shows the empty state and hides progress; nearestVenues
                            // keeps its earlier value.
                            if (view != null) {
                                showEmptyResult();
                                view.hideLoadingProgress();
                            }
                        }
                    });
        }
    }

    /**
     * Extracts the venue from each pair; the result is used only to decide whether filtering runs.
     */
    private ArrayList<VenueObject> getVenueList(List<NearestVenueModel> nearestVenues) {
        List<Pair<VenueObject, VenueSubscription>> pairs = mapSubscriptionsToVenueList(nearestVenues);
        ArrayList<VenueObject> venueObjects = new ArrayList<>();
        for (Pair<VenueObject, VenueSubscription> pair : pairs) {
            venueObjects.add(pair.first);
        }
        return venueObjects;
    }

    private List<Pair<VenueObject, VenueSubscription>> mapSubscriptionsToVenueList(List<NearestVenueModel> nearestVenues) {
        // Each call runs the query again, so the filtering path runs it twice: once through
        // getVenueList and once inside filterVenuesByText.
        return VenueDBSession.queryVenueJoinSubscription(context, nearestVenues);
    }

    @Override
    public String venueIdAtPosition(int position) {
        // Yields null when the pair or its venue is null.
        Pair<VenueObject, VenueSubscription> venueSubscriptionPair = listAdapter.getItem(position);
        VenueObject venueObject = null;
        if (venueSubscriptionPair != null) {
            venueObject = venueSubscriptionPair.first;
        }
        return venueObject != null ? venueObject.getId() : null;
    }

    @Override
    public void searchWithText(String tapedSeachText) {
        lastSearchText = tapedSeachText;
        // Before the first successful load, or after an empty one, any search shows the empty
        // state. Otherwise, null or empty text restores the full list.
        if (nearestVenues == null || nearestVenues.isEmpty()) {
            showEmptyResult();
        } else {
            if (lastSearchText != null && !lastSearchText.isEmpty()) {
                filterVenuesByText(getVenueList(nearestVenues), lastSearchText);
            } else {
                showVenueList(mapSubscriptionsToVenueList(nearestVenues));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Does not cancel the request; the callbacks' null check on the view covers replies that
        // arrive later.
        view = null;
        listAdapter = null;
    }

    @Override
    public BaseAdapter getResultListAdapter() {
        return listAdapter;
    }

    private void filterVenuesByText(List<VenueObject> venues, String textFilter) {
        if (venues != null && venues.size() > 0) {
            // The venues argument only gates this step; the pairs that get filtered are rebuilt
            // from nearestVenues. The match ignores case and skips unnamed venues, so "mall" keeps
            // "City Mall East". With no scheduler set, the chain runs synchronously on the calling
            // thread, and errors are only printed.
            Observable.from(mapSubscriptionsToVenueList(nearestVenues))
                    .filter(pair -> (pair.first.getName() != null && pair.first.getName().toLowerCase().contains(textFilter.toLowerCase())))
                    .toList()
                    .subscribe(filteredVenueList -> {
                        if (filteredVenueList != null && !filteredVenueList.isEmpty()) {
                            showVenueList(filteredVenueList);
                        } else {
                            showEmptyResult();
                        }
                    }, Throwable::printStackTrace);
        }

    }

    /**
     * Clears the presenter's adapter before telling the view; needs a non-null view.
     */
    private void showEmptyResult() {
        listAdapter.clearVenueObjects();
        listAdapter.notifyDataSetChanged();
        view.showEmptyResult();
    }

    private void showVenueList(List<Pair<VenueObject, VenueSubscription>> venueObjects) {
        // Sorts the given list in place, so the view receives the same list in distance order.
        Collections.sort(venueObjects, new DistanceComparator());
        listAdapter.clearVenueObjects();
        listAdapter.addVenueObjects(venueObjects);
        listAdapter.notifyDataSetChanged();
        view.showSearchResult(venueObjects);
    }

    /**
     * Orders pairs by ascending distance. Distances 300 and 120 give 1, which places 120 first.
     * Equal distances give 0, and because Collections.sort is stable, ties keep their query order.
     */
    private class DistanceComparator implements Comparator<Pair<VenueObject, VenueSubscription>> {

        @Override
        public int compare(Pair<VenueObject, VenueSubscription> vs1, Pair<VenueObject, VenueSubscription> vs2) {
            int dist1 = Integer.valueOf(vs1.first.getDistance());
            int dist2 = Integer.valueOf(vs2.first.getDistance());
            if (dist1 == dist2) {
                return 0;
            } else {
                return dist1 > dist2 ? 1 : -1;
            }
        }
    }


}
