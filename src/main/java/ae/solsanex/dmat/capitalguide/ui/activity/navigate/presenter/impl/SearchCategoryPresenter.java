/*
 * Searches the local data of one category for a result view and broadcasts the user's pick over
 * RxBus. init must be called with the category before searchCategoryItems, which stores the text,
 * runs the matching database search for venues, cars, friends or children, converts each hit to a
 * SearchItem and shows either the list or a no-matches message. onItemSelected reads from the list
 * kept by the last search, so a search must come first; items inside a mall first pass a
 * map-access check. After viewDestroy the view is null, so no further call may be made.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.ChildDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.SelectedItemEvent;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.ISearchCategoryPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.ISearchResultView;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link ISearchCategoryPresenter}
 */
public class SearchCategoryPresenter implements ISearchCategoryPresenter {
    /**
     * Current view instance
     */
    private ISearchResultView view;

    /**
     * Current Search category instance
     */
    private SearchCategory currentCategory;

    /**
     * Result for search
     */
    private List<SearchItem> searchResultItems;

    /**
     * Search text
     */
    private String searchText;

    /**
     * Constructor
     *
     * @param view - View instance
     */
    public SearchCategoryPresenter(ISearchResultView view) {
        this.view = view;
    }


    //region --------------------------- ISearchCategoryPresenter implementation -----------------------------------

    @Override
    public void init(SearchCategory searchCategory) {
        // Only stores the category; no search runs until searchCategoryItems is called.
        currentCategory = searchCategory;
    }

    @Override
    public void searchCategoryItems(String string) {
        // Null becomes the empty string, so each database search receives non-null text.
        searchText = TextUtils.isEmpty(string) ? "" : string;
        searchItems();
    }

    @Override
    public void onItemSelected(int index) {
        // The index refers to the list kept by the most recent search, so the view's rows must
        // match that list.
        final SearchItem selectedItem = searchResultItems.get(index);
        // Items whose inMallId is -1 or 0 skip the subscription check and are sent at once.
        if (selectedItem.inMallId != -1 && selectedItem.inMallId != 0) {
            // Map viewing is checked per mall id as a string, e.g. inMallId 42 is passed as "42".
            boolean isAvailable = SubscriptionUtil.checkFeatureAvailability(view.getContext(),
                    SubscriptionUtil.FeatureType.FeatureTypeViewMap, String.valueOf(selectedItem.inMallId));
            if (!isAvailable) {
                // When the feature is not available the selection is still sent, but only when the
                // view runs the Runnable handed to it with the message.
                view.showInfoMessage(view.getContext().getString(R.string.map_limited_message), new Runnable() {
                    @Override
                    public void run() {
                        RxBus.getInstance().send(new SelectedItemEvent(selectedItem, currentCategory));
                    }
                });
                return;
            }
        }

        // The event carries both the item and the current category, so receivers can tell which
        // kind of result was picked.
        RxBus.getInstance().send(new SelectedItemEvent(selectedItem, currentCategory));
    }

    @Override
    public void viewDestroy() {
        //Destroy current view
        view = null;
    }

    /**
     * Search items inside category
     */
    private void searchItems() {
        // Facility and product leave searchResultItems as it was; any type without a case, such as
        // spaces, sets it to null.
        switch (currentCategory.getType()) {
            case CategoryTypeVenue:
                searchResultItems = searchVenues(searchText);
                break;
            case CategoryTypeCar:
                searchResultItems = searchCars(searchText);
                break;
            case CategoryTypeFriend:
                searchResultItems = searchFriends(searchText);
                break;
            case CategoryTypeChild:
                searchResultItems = searchChildren(searchText);
                break;
            case CategorytypeFacility:
            case CategoryTypeProduct:

                break;
            default:
                searchResultItems = null;
        }
        // Facility and product searches end here without touching the view.
        if (currentCategory == null
                || currentCategory.getType() == SearchCategory.CategoryType.CategorytypeFacility
				|| currentCategory.getType() == SearchCategory.CategoryType.CategoryTypeProduct) {
            return;
        }
        // A null or empty list shows the no-matches message; e.g. a spaces category always ends
        // here because the switch set the list to null.
        if (searchResultItems == null || searchResultItems.isEmpty()) {
            view.showEmptyResult(view.getContext().getString(R.string.any_matches_found));
        } else {
            view.showSearchResult(searchResultItems, currentCategory);
        }
    }

    /**
     * Search items in venues
     *
     * @param text Text to search
     * @return List of venues in search result
     */
    private List<SearchItem> searchVenues(String text) {
        // A null return from the store becomes an empty list, which searchItems reports as no
        // matches.
        List<Venue> venues = VenueDBSession.searchVenuesByNameWithLocation(view.getContext(), text);

        List<SearchItem> resultItems = new ArrayList<>();
        if (venues != null) {
            for (Venue venue : venues) {
                // Each venue builds its own SearchItem, so which fields are filled depends on that
                // converter.
                resultItems.add(venue.convertInstance());
            }
        }
        return resultItems;
    }

    /**
     * Search cars
     *
     * @param text Text to search
     * @return List of cars in search result
     */
    private List<SearchItem> searchCars(String text) {
        // Same pattern as the venue search, over cars.
        List<CarObject> cars = CarDBSession.searchCarsByNameWithLocation(view.getContext(), text);
        List<SearchItem> resultItems = new ArrayList<>();
        if (cars != null) {
            for (CarObject car : cars) {
                resultItems.add(car.convertInstance());
            }
        }
        return resultItems;
    }

    /**
     * Search children
     *
     * @param text Text to search
     * @return List of children in search result
     */
    private List<SearchItem> searchChildren(String text) {
        // Same pattern as the venue search, over children.
        List<ChildEntity> children = ChildDBSession.searchChildByNameWithLocation(view.getContext(), text);
        List<SearchItem> resultItems = new ArrayList<>();
        if (children != null) {
            for (ChildEntity child : children) {
                resultItems.add(child.convertInstance());
            }
        }
        return resultItems;
    }

    /**
     * Search friends
     *
     * @param text Text to search
     * @return List of friends in search result
     */
    private List<SearchItem> searchFriends(String text) {
        // Same pattern as the venue search, over friends.
        List<Friend> friends = FriendDBSession.searchFriendByNameWithLocation(view.getContext(), text);
        List<SearchItem> resultItems = new ArrayList<>();
        if (friends != null) {
            for (Friend friend : friends) {
                resultItems.add(friend.convertInstance());
            }
        }
        return resultItems;
    }
    //endregion
}
