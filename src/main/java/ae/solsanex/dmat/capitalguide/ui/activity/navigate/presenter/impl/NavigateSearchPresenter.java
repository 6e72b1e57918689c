/*
 * Drives the navigation search screen. Construction builds the category list, hands it to the
 * view, shows the first category and reports whether a stored last location exists. Later calls
 * switch the shown category, open the venue picker, or end the hosting activity with a result code
 * that tells the caller how the point was chosen. QR input is validated, looked up in the local
 * venue, facility and placement stores, and turned into a PointRouteObject passed back to the
 * view. Every call that ends or starts a screen casts the view's context to Activity, so the view
 * must live in an activity.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl;

import ae.solsanex.dmat.capitalguide.R;
import com.dravenor.net.model.NodeModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SpacesDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.INavigateSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.INavigateSearchView;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.VenueSelectActivity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.net.model.ProductModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for {@link INavigateSearchView}
 */
public class NavigateSearchPresenter implements INavigateSearchPresenter {
    /**
     * Values accepted as the QR type in handleQrSelection; any other non-empty value gets the
     * invalid-code alert.
     */
    public static final String PRODUCT_TYPE = "product";
    public static final String SHOP_TYPE = "shop";
    /**
     * Request code for venue selection
     */
    public static int REQUEST_CODE_SELECT_VENUE = 2001;

    /**
     * Result code for venue selection
     */
    public static int RESULT_CODE_SELECTED_VENUE = 4001;

    /**
     * Result code for QR result
     */
    public static int RESULT_CODE_QR = 5001;


    /**
     * View
     */
    private INavigateSearchView view;

    /**
     * Current Search category
     */
    private SearchCategory currentSearchCategory;

    /**
     * List of categories
     */
    private List<SearchCategory> searchCategories;

    /**
     * Constructor
     *
     * @param view - View instance
     */
    public NavigateSearchPresenter(INavigateSearchView view) {
        this.view = view;
        // The view must be set before initialize runs, because initialize reads its context and
        // pushes the categories to it.
        initialize();
    }

    /**
     * Initialize presenter
     */
    private void initialize() {
        // Order sets the indices: venue is index 0 and so the default, and these positions are the
        // indices selectCategoryWithIndex accepts.
        searchCategories = new ArrayList<>();
        searchCategories.add(new SearchCategory(getString(R.string.venue), R.drawable.mall_icon, SearchCategory.CategoryType.CategoryTypeVenue));
        searchCategories.add(new SearchCategory(getString(R.string.facility), R.drawable.ic_facility, SearchCategory.CategoryType.CategorytypeFacility));
        searchCategories.add(new SearchCategory(getString(R.string.products), R.drawable.ic_product, SearchCategory.CategoryType.CategoryTypeProduct));

        //Add restricted categories
        if (!PreferencesManager.isGuestMode(view.getContext())) {
            // Friends, children and cars are appended only outside guest mode, giving six
            // categories for a signed-in user and three for a guest.
            searchCategories.add(new SearchCategory(getString(R.string.my_friends), R.drawable.ic_friends, SearchCategory.CategoryType.CategoryTypeFriend));
            searchCategories.add(new SearchCategory(getString(R.string.my_children), R.drawable.menu_child, SearchCategory.CategoryType.CategoryTypeChild));
            searchCategories.add(new SearchCategory(getString(R.string.my_cars), R.drawable.menu_car, SearchCategory.CategoryType.CategoryTypeCar));
        }

        // The view gets the whole list before any category is displayed.
        view.setupWithCategories(searchCategories);
        // The three open categories are always present, so index 0 always exists.
        currentSearchCategory = searchCategories.get(0);
        view.displayCategory(currentSearchCategory, 0);
        // Runs last, after the view has its categories, to tell it whether a current location can
        // be offered.
        checkGpsLocationAvailability();
    }

    @Override
    public boolean isAvailableSearch() {
        // Free-text search applies only to venue, friend, child, car and spaces categories;
        // facility and product return false, as does a null category.
        return currentSearchCategory != null && !currentSearchCategory.
                getType().equals(SearchCategory.CategoryType.CategoryTypeProduct)
                && !currentSearchCategory.getType().equals(SearchCategory.CategoryType.CategorytypeFacility);
    }

    //region ------------------------------ INavigateSearchPresenter implementation ----------------------------------------
    @Override
    public void searchTextChanged(String searchText) {

    }

    @Override
    public void selectCategoryWithIndex(int categoryIndex) {
        // Indices at or past the size are ignored without feedback, e.g. index 3 when a guest has
        // three categories.
        if (searchCategories != null && searchCategories.size() > categoryIndex) {
            currentSearchCategory = searchCategories.get(categoryIndex);
            // The index is passed along with the category so the view knows which position is now
            // current.
            view.displayCategory(currentSearchCategory, categoryIndex);
        }
    }

    @Override
    public void selectGpsLocationOnMap() {
        // The intent carries no extras; the result code alone marks the choice of a point on the
        // GPS map.
        Intent intent = new Intent();
        ((Activity) view.getContext()).setResult(NavigatePresenter.RESULT_CODE_SELECT_ON_GPS_MAP, intent);
        ((Activity) view.getContext()).finish();
    }

    @Override
    public void selectIndoorLocationOnMap() {
        // Unlike the GPS and current-location paths this screen stays open; the picker's reply
        // reaches the hosting activity under REQUEST_CODE_SELECT_VENUE.
        openVenueSelectionScreen();
    }

    @Override
    public void useCurrentLocation() {
        // As with the GPS path, only the result code tells the caller that the current location
        // was chosen.
        Intent intent = new Intent();
        ((Activity) view.getContext()).setResult(NavigatePresenter.RESULT_CODE_CURRENT_LOCATION, intent);
        ((Activity) view.getContext()).finish();
    }

    /**
     * Forwards the venue picker's intent unchanged as this screen's result, tagged with the
     * indoor-map result code, then closes the screen.
     */
    @Override
    public void handleSelectedVenue(Intent intent) {
        ((Activity) view.getContext()).setResult(NavigatePresenter.RESULT_CODE_SELECT_ON_INDOOR_MAP, intent);
        ((Activity) view.getContext()).finish();
    }

    @Override
    public void handleQrSelection(String venueId, String id, String strQrResult) {
        // All three arguments must be non-empty; otherwise the same invalid-code alert as for an
        // unknown type is shown.
        if(!TextUtils.isEmpty(venueId) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(strQrResult)){
            boolean invalidId;
            try {
                // Both ids must parse as longs of at least 1, so "0", "-3" or "abc" each count as
                // a wrong link.
                invalidId = Long.parseLong(venueId) < 1 || Long.parseLong(id) < 1;
            } catch (NumberFormatException e) {
                invalidId = true;
            }
            if (invalidId) {
                DialogUtil.getAlert((Activity) view.getContext()
                        ,getString( R.string.error),getString(R.string.sorry_wrong_link)).show();
                return;
            }
            // The venue must exist in the local store; its latitude and longitude become the GPS
            // point of the route object for both QR types.
            final Venue venueObject = VenueDBSession.getVenueById(view.getContext(),venueId);
            if (venueObject == null) {
                DialogUtil.getAlert((Activity) view.getContext()
                        ,getString( R.string.error),getString(R.string.sorry_this_item_no_more_available)).show();
                return;
            }

            if (SHOP_TYPE.equals(strQrResult)) {
                // Shop codes resolve to a facility by id; the subscriber runs on the Android main
                // thread, where the alerts and view calls are made.
                Observable.just(FacilityDBSession.getFacilityWithId(view.getContext(), String.valueOf(id)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(facilityObject -> {
                            // A facility that is not found gets the item-no-longer-available
                            // alert, not the invalid-code one.
                            if (facilityObject == null){
                                DialogUtil.getAlert((Activity) view.getContext()
                                        ,getString( R.string.error),getString(R.string.sorry_this_item_no_more_available)).show();
                            }else {
                                // The floor level is looked up through the facility's floor id and
                                // written both into the facility and into the indoor point.
                                int floorLevel  = FloorDBSession.getFloorData(view.getContext(), facilityObject.getFloorId()).getLevel();
                                PointRouteObject<FacilityObject> pointRouteObject = new PointRouteObject<>();
                                pointRouteObject.instance = facilityObject;
                                pointRouteObject.instance.setFloorLevel(floorLevel);
                                pointRouteObject.type = PointRouteObject.EndpointType.FACILITY;
                                // The indoor point sits at the average of the facility's wall
                                // nodes, on that floor, in the scanned venue.
                                pointRouteObject.indoorPoint = new MapPoint(getCenterOfVenue(facilityObject.getWalls()).x,
                                        getCenterOfVenue(facilityObject.getWalls()).y, floorLevel, Long.parseLong(venueId));
                                pointRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()), Double.valueOf(venueObject.getLongitude()));
                                view.handleQrSelection(pointRouteObject);
                            }
                        }, Throwable::printStackTrace);
            }else if (PRODUCT_TYPE.equals(strQrResult)) {
                // Product codes resolve to a placement looked up with the id string as given.
                Observable.just( SpacesDBSession.getPlacementById(view.getContext(), id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(placement -> {
                            if (placement == null){
                                DialogUtil.getAlert((Activity) view.getContext()
                                        ,getString( R.string.error),getString(R.string.sorry_this_item_no_more_available)).show();
                            }else {
                                // Name choice: the placement's own name if non-empty, else the
                                // first product's name when that product exists, else the empty
                                // string.
                                String productName = "";
                                if(TextUtils.isEmpty(placement.getName())){
                                    if(placement.getProducts() != null && placement.getProducts().size() > 0
                                            && placement.getProducts().get(0) !=null){
                                        productName = ((ProductModel) placement.getProducts().get(0)).getName();
                                    }
                                }else{
                                    productName = placement.getName();
                                }
                                // The placement is wrapped as a ProductObject keyed by placement
                                // id and shop id, with the other fields null or empty.
                                ProductObject productObject = new ProductObject(String.valueOf(placement.getId()), productName, null, "", String.valueOf(placement.getShopId()));
                                PointRouteObject pointRouteObject = new PointRouteObject<>();
                                pointRouteObject.instance = productObject;
                                // Only the venue id is set on the indoor point; its other fields
                                // stay as the no-argument MapPoint constructor leaves them.
                                pointRouteObject.indoorPoint = new MapPoint();
                                pointRouteObject.indoorPoint.venueId = Long.parseLong(venueId);
                                pointRouteObject.type = PointRouteObject.EndpointType.PRODUCT;
                                pointRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()), Double.valueOf(venueObject.getLongitude()));
                                view.handleQrSelection(pointRouteObject);
                            }
                        }, Throwable::printStackTrace);
            } else {
                // Reached when all arguments are present but the type is neither shop nor product.
                DialogUtil.getAlert((Activity) view.getContext()
                        ,getString( R.string.error),getString(R.string.qr_code_is_not_valid)).show();
            }
        }else {
            DialogUtil.getAlert((Activity) view.getContext()
                    ,getString( R.string.error),getString(R.string.qr_code_is_not_valid)).show();
        }
    }

    /**
     * Average of all wall nodes
     */
    private NodeModel getCenterOfVenue(List<WallModel> wallModels){
        // Sums node coordinates in float and divides by the node count; e.g. nodes (0,0), (4,0),
        // (4,2) and (0,2) give (2,1). A node listed by two walls is counted twice.
        NodeModel centerVenue = null;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (WallModel w: wallModels) {
            for (NodeModel n:w.getNodeModels()) {
                sumX += n.x;
                sumY += n.y;
                ++count;
            }
        }

        centerVenue = new NodeModel(sumX/count, sumY/count);
        return centerVenue;
    }
    //endregion

    //region ------------------------- Helping methods ------------------------

    @NonNull
    private String getString(int venue) {
        // Resolves a string resource id through the view's context.
        return view.getContext().getString(venue);
    }

    /**
     * Open venue selection screen
     */
    private void openVenueSelectionScreen() {
        // Started for a result from the view's activity, so the reply comes back to that activity
        // rather than to this presenter.
        Intent intent = new Intent(view.getContext(), VenueSelectActivity.class);
        ((Activity) view.getContext()).startActivityForResult(intent, NavigateSearchPresenter.REQUEST_CODE_SELECT_VENUE);
    }

    /**
     * Check whether last location is available or not
     */
    private void checkGpsLocationAvailability() {
        boolean available = false;

        float latitude = PreferencesManager.getLastLatitude(view.getContext());
        float longitude = PreferencesManager.getLastLongitude(view.getContext());

        // Location counts as available only when neither stored coordinate equals -200, a value
        // outside the valid range of either.
        if (latitude != -200 && longitude != -200) available = true;

        view.currentLocationAvailable(available);
    }
    //endregion
}
