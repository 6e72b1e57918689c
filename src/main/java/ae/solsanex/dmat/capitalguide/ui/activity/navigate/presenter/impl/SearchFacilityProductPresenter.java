/*
 * Turns a product or facility the user picked into a SearchItem and broadcasts it with its
 * category as a SelectedItemEvent on RxBus. The item's coordinates come from the containing venue,
 * not from the product or facility. setView must be called before any other method, because all of
 * them except getCurrentSearchText use the view's Context or call the view. The search text is
 * only stored here and passed on to the view to run the search.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.SelectedItemEvent;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.ISearchFacilityProductPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.search.view.ISearchFacilityProductView;
import ae.solsanex.dmat.capitalguide.util.RxBus;

public class SearchFacilityProductPresenter implements ISearchFacilityProductPresenter {

    /**
     * Null until setView; unbindView leaves it set.
     */
    ISearchFacilityProductView view;
    /**
     * Null until the first setSearchText call.
     */
    String searchText;

    @Override
    public void setView(ISearchFacilityProductView view) {
        this.view = view;
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void startProductRoutBuild(Long mallId, Long facilityId, ProductObject productObject) {
        // The mall id is converted to a String key. The venue found here is dereferenced below
        // without a null check.
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(mallId));

        SearchItem resultItem = new SearchItem();
        SearchCategory searchCategory = new SearchCategory(view.getContext().getString(R.string.product), R.drawable.ic_product, SearchCategory.CategoryType.CategoryTypeProduct);

        // Long.parseLong throws NumberFormatException when the id is null or not numeric.
        resultItem.id = Long.parseLong(productObject.getId());
        resultItem.name = productObject.name;
        resultItem.imageUrl = productObject.image_url;
        // For a product the parent is its facility. The facility route below uses the mall as the
        // parent instead.
        resultItem.parentId = facilityId;
        resultItem.inMallId = mallId;
        // A null or empty latitude becomes null instead of reaching Double.valueOf. For example,
        // "24.45" gives 24.45. A non-empty non-numeric value still throws NumberFormatException.
        resultItem.latitude = (venueObject.getLatitude() != null && !venueObject.getLatitude().isEmpty()) ? Double.valueOf(venueObject.getLatitude()) : null;
        resultItem.longitude = (venueObject.getLongitude() != null && !venueObject.getLongitude().isEmpty()) ? Double.valueOf(venueObject.getLongitude()) : null;

        // The presenter returns nothing; the route build continues only in whatever subscribes to
        // SelectedItemEvent.
        RxBus.getInstance().send(new SelectedItemEvent(resultItem, searchCategory));
    }

    @Override
    public void startFacilityRoutBuild(Long mallId, FacilityObject facilityObject) {
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), String.valueOf(mallId));

        SearchItem resultItem = new SearchItem();
        SearchCategory searchCategory = new SearchCategory(view.getContext().getString(R.string.facility), R.drawable.ic_facility, SearchCategory.CategoryType.CategorytypeFacility);

        resultItem.id = Long.parseLong(facilityObject.getId());
        resultItem.name = facilityObject.getName();
        resultItem.imageUrl = facilityObject.getImageUrl();
        // Facilities sit directly in the mall, so parentId and inMallId are both the mall id.
        resultItem.parentId = mallId;
        resultItem.inMallId = mallId;
        resultItem.latitude = (venueObject.getLatitude() != null && !venueObject.getLatitude().isEmpty()) ? Double.valueOf(venueObject.getLatitude()) : null;
        resultItem.longitude = (venueObject.getLongitude() != null && !venueObject.getLongitude().isEmpty()) ? Double.valueOf(venueObject.getLongitude()) : null;

        RxBus.getInstance().send(new SelectedItemEvent(resultItem, searchCategory));
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setSearchText(String query) {
        searchText = query;
        // The text is stored before the view is called, so getCurrentSearchText already returns
        // the new query while performSearch runs.
        view.performSearch(query);
    }

    @Override
    public String getCurrentSearchText() {
        return searchText;
    }

}
