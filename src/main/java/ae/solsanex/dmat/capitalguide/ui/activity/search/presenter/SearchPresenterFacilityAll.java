/*
 * Runs a facility search on the server for the user's last saved area and lists the results
 * grouped under their venues. setView must be called first, because it creates the adapter, hands
 * it to the view and resets the search text. setSearchActivityPresenter must also be called before
 * searchStart or onItemListClicked, since both forward to that presenter. searchStart fetches on
 * an io thread and turns the shop objects into rows ordered venue by venue, then fills the adapter
 * on the main thread. Venue rows (type 4) show a name and distance, and facility rows (type 2)
 * show a name and arrow and start route building when tapped.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search.presenter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.ShopObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.models.AdapterItem;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchView;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenterFacilityAll implements IVenueSearchPresenter {
    private IVenueSearchView view;
    VenueFacilityListAdapter venueFacilityListAdapter;
    /**
     * Holds the running request so that a newer search can unsubscribe it before starting its own.
     */
    Subscription subscribeSearch;
    /**
     * Last text sent to searchStart: "" after setView, and null after a failed request so that any
     * text passes the change check.
     */
    protected String searchText;
    /**
     * Set by setSearchActivityPresenter; it receives every changed search text and every tapped
     * facility.
     */
    ISearchFacilityProductPresenter searchPresenter;

    public SearchPresenterFacilityAll() {
    }

    @Override
    public void setView(IVenueSearchView view) {
        this.view = view;
        // A new adapter is created on each setView call, so rows from an earlier view are not
        // carried over.
        venueFacilityListAdapter = new VenueFacilityListAdapter();
        this.view.setAdapter(venueFacilityListAdapter);
        view.showNoData();
        // With searchText set to "", an empty query right after setView counts as unchanged and
        // does nothing.
        searchText = "";
    }

    @Override
    public void loadData(Context context) {

    }

    @Override
    public void loadNextPage(Context context) {
    }

    @Override
    public boolean searchStart(final String searchText) {
        boolean result = false;
        if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
            ConnectionUtil.showNoConnectionError(view.getContext());
        } else {
            final String lastSavedArea = PreferencesManager.getLastSavedArea(view.getContext());
            if (TextUtils.isEmpty(lastSavedArea)) {
                view.showError(view.getContext().getString(R.string.no_defined_gps_position));
            } else if (this.searchText == null || !this.searchText.equals(searchText)) {
                searchPresenter.setSearchText(searchText);
                // The text is stored before the request finishes; a failed request clears it so
                // the same text can be tried again.
                this.searchText = searchText;
                // Without this, a slower earlier request could overwrite the list shown for the
                // newer text.
                if (subscribeSearch != null) subscribeSearch.unsubscribe();
                // Empty text shows the no-data state without a request and leaves the adapter's
                // rows as they were.
                if (TextUtils.isEmpty(searchText)) {
                    view.showNoData();
                } else {
                    subscribeSearch = getObservabelSearch(searchText, lastSavedArea)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(adapterItems -> {
                                // An empty result also shows no-data without clearing the
                                // adapter's previous rows.
                                if (adapterItems.size() > 0) {
                                    venueFacilityListAdapter.setItemObjects(adapterItems);
                                    venueFacilityListAdapter.notifyDataSetChanged();
                                    view.showList();
                                } else {
                                    view.showNoData();
                                }
                            }, throwable -> {
                                throwable.printStackTrace();
                                this.searchText = null;
                                view.showNoData();
                            });
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onItemListClicked(int position) {
        AdapterItem item = venueFacilityListAdapter.getItem(position);
        // Only facility rows react; taps on venue header rows (type 4) are ignored.
        if (item.type == 2) {
            Long.valueOf(item.id);

            // The facility keeps its venue id as parentId, which is also passed as the venue for
            // the route.
            FacilityObject facilityObject = new FacilityObject(item.id, item.title,
                    null, item.parentId);

            searchPresenter.startFacilityRoutBuild(item.parentId, facilityObject);

        }
    }

    @Override
    public void setSearchActivityPresenter(ISearchFacilityProductPresenter activityPresenter) {
        this.searchPresenter = activityPresenter;
    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @SuppressWarnings("ConstantConditions")
    private Observable<List<AdapterItem>> getObservabelSearch(String searchText, String area) {
        return new RestClient().getApiService()
                .getSearchFacility(PreferencesManager.getUserToken(view.getContext()), area, searchText)
                .map(this::mapResponseToAdapterItem);
    }

    /**
     * Shops with an empty venue id are dropped, and the rest are grouped by venue id. Each venue
     * is loaded from the local database and sorted by name ignoring case, then emitted as a header
     * row followed by its facilities. For example, shops B and A at venue "Zeta" and C at venue
     * "Alpha" give the rows Alpha, C, Zeta, A, B. The inner sources emit synchronously, so flatMap
     * keeps the sorted venue order.
     */
    private List<AdapterItem> mapResponseToAdapterItem(List<ShopObject> shopObjects) {
        //группируем по ветнкам
        Map<Long, Collection<ShopObject>> mapVenueFacility = Observable.from(shopObjects)
                .filter(shopObject -> !TextUtils.isEmpty(shopObject.getVeneId()))
                .toMultimap(shopObject -> Long.parseLong(shopObject.getVeneId()))
                .toBlocking().single();
        //сортировка по ветнкам
        List<Venue> venueModelMap = Observable.from(mapVenueFacility.keySet())
                .map(id -> VenueDBSession.getVenueById(view.getContext(), String.valueOf(id)))
                .toSortedList((venue, venue2) -> venue.getName().compareToIgnoreCase(venue2.getName()))
                .toBlocking().single();
        //аттачим фасилити для каждой ветнки
        return Observable.from(venueModelMap)
                .flatMap(mallId -> {
                    // zip pairs the venue's single header row with its one sorted facility list
                    // and puts the header at index 0.
                    Observable<List<AdapterItem>> zip = Observable.zip(mapObservableVenueToAdapterItem(mallId), mapObservableFacilityToAdapterItem(mapVenueFacility.get(mallId.getId())), (adapterItem, adapterItems) -> {
                        adapterItems.add(0, adapterItem);
                        return adapterItems;
                    });
                    return zip;
                })
                .flatMap(Observable::from)
                .toList()
                .toBlocking().single();
    }

    private Observable<AdapterItem> mapObservableVenueToAdapterItem(Venue venue) {
        return Observable.just(venue)
                .map(venueObject -> {
                    // Header rows use type 4 and carry the venue id both as id and as parent.
                    AdapterItem adapterItem = new AdapterItem(venueObject.getId().toString(),
                            venueObject.getName(),
                            4,
                            venue.getId());
                    // Double.parseDouble throws on a non-numeric coordinate; that error leaves the
                    // blocking calls and reaches the failure branch of searchStart.
                    adapterItem.latlang = new LatLng(Double.parseDouble(venueObject.getLatitude()), Double.parseDouble(venue.getLongitude()));
                    return adapterItem;
                });
    }

    private Observable<List<AdapterItem>> mapObservableFacilityToAdapterItem(Collection<ShopObject> iterable) {
        return Observable
                .from(iterable)
                .map(shopObject -> {
                    // Facility rows use type 2 and store the parsed venue id as parentId for the
                    // route started on click.
                    AdapterItem adapterItem = new AdapterItem(shopObject.getId(),
                            shopObject.getName(),
                            2,
                            Long.parseLong(shopObject.getVeneId()));
                    adapterItem.parentId = Long.parseLong(shopObject.getVeneId());
                    return adapterItem;
                })
                .toSortedList((adapterItem, adapterItem2) -> adapterItem.title.compareToIgnoreCase(adapterItem2.title))
                ;

    }

    @NonNull
    private View createVenueListView(ViewGroup parent) {
        VenueViewHolder venueViewHolder = new VenueViewHolder();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_venue_facility_list, null, false);
        venueViewHolder.textViewVenueName = (TextView) view.findViewById(R.id.item_venue_text);
        venueViewHolder.textViewDistanceName = (TextView) view.findViewById(R.id.item_venue_distance);
        venueViewHolder.textViewFacilityName = (TextView) view.findViewById(R.id.item_facility_text);
        venueViewHolder.arrowNextImage = (ImageView) view.findViewById(R.id.item_shop_next_arrow);
        view.setTag(R.id.view_holder_id, venueViewHolder);
        return view;
    }

    /**
     * Cached child views of one list row, shared by both row types.
     */
    private class VenueViewHolder {
        TextView textViewVenueName;
        TextView textViewFacilityName;
        TextView textViewDistanceName;
        ImageView arrowNextImage;
    }

    @Override
    public String getSearchHintTitle() {
        return view.getContext().getString(R.string.search);
    }


    /**
     * items stays null until the first setItemObjects call, and getCount reports 0 until then.
     */
    protected class VenueFacilityListAdapter extends BaseAdapter {
        List<AdapterItem> items;

        public VenueFacilityListAdapter() {
        }

        public void setItemObjects(List<AdapterItem> items) {
            // The list being replaced is the previous search's result list, which is emptied
            // before the new one takes its place.
            if (this.items != null) this.items.clear();
            this.items = items;
        }

        /**
         * Replaces the rows with a new empty list; it does not notify the view.
         */
        public void clear() {
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public AdapterItem getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createVenueListView(parent);
            }

            VenueViewHolder venueViewHolder = (VenueViewHolder) convertView.getTag(R.id.view_holder_id);

            // All four views are hidden first because a recycled row may last have shown the other
            // row type.
            venueViewHolder.textViewVenueName.setVisibility(View.GONE);
            venueViewHolder.textViewDistanceName.setVisibility(View.GONE);
            venueViewHolder.textViewFacilityName.setVisibility(View.GONE);
            venueViewHolder.arrowNextImage.setVisibility(View.GONE);

            AdapterItem adapterItem = items.get(position);

            // Types other than 4 and 2 leave every view hidden, so they render as an empty row.
            switch (adapterItem.type) {
                case 4:
                    venueViewHolder.textViewVenueName.setText(adapterItem.title);
                    venueViewHolder.textViewVenueName.setVisibility(View.VISIBLE);

                    // A stored latitude of -200 is treated as no known user position, and then the
                    // distance is hidden.
                    if (PreferencesManager.getLastLatitude(view.getContext()) == PreferencesManager.UNDEFINED_LOCATION_GPS || adapterItem.latlang == null) {
                        venueViewHolder.textViewDistanceName.setVisibility(View.GONE);
                    } else {
                        // A distance of 0 means it has not been computed yet. It is computed once
                        // from the stored position and cached on the item for later scrolling.
                        if (adapterItem.distance == 0) {
                            adapterItem.distance = MathUtil.distanceInM(PreferencesManager.getLastLatitude(view.getContext()),
                                    PreferencesManager.getLastLongitude(view.getContext()),
                                    adapterItem.latlang.latitude, adapterItem.latlang.longitude);
                        }
                        venueViewHolder.textViewDistanceName.setVisibility(View.VISIBLE);
                        // Distances under 100 m show "0.1 km"; larger ones are metres divided by
                        // 1000 with one decimal, so 2560 m shows as "2.6 km".
                        String distanceText = "0.1 km";
                        if (adapterItem.distance >= 100.0)
                            distanceText = String.format(Locale.US, "%.1f km", adapterItem.distance / 1000);
                        venueViewHolder.textViewDistanceName.setText(distanceText);
                    }

                    break;
                case 2:
                    venueViewHolder.textViewFacilityName.setText(adapterItem.title);
                    venueViewHolder.textViewFacilityName.setVisibility(View.VISIBLE);
                    venueViewHolder.arrowNextImage.setVisibility(View.VISIBLE);
                    break;
            }

            return convertView;
        }
    }

}
