/*
 * Presenter for the OpenGL indoor floor map: it turns a floor and its facilities into render
 * models on a background thread, draws them layer by layer, and keeps lookup tables of facilities
 * and products by id. Taps on map items are resolved against those tables or the local database
 * and passed back to the view as typed callbacks. Route requests go to the REST API and results
 * are handed to the view. GPS routes instead open the outdoor map for the venue. Most methods
 * dereference the view, so they must run between setView and unbindView. One shared route
 * subscription lets each new route request cancel the one before it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.fragments.gl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.ApiErrorHandler;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RoutesResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.PlacementProductsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SpacesDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.domain.navigation.RouteManager;
import ae.solsanex.dmat.capitalguide.objects.EntryObject;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.SpacesObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.FloorGLMapper;
import ae.solsanex.dmat.capitalguide.ui.activity.map.model.IndoorPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.ObjectModelTransform;
import com.dravenor.gl.utils.RenderConfig;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.PlacementsModel;
import com.dravenor.net.model.ProductModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FloorMapPresenter implements IFloorPresenter {

    private final static String TAG = FloorMapPresenter.class.getSimpleName();

    /**
     * Set by setView and nulled by unbindView; nearly every public method reads it, including the
     * Rx callbacks that run later on the main thread.
     */
    private OpenGLIndoorMapFragment view;
    /**
     * Shared by buildRouteToExit, buildRouteToEndPoint and buildRouteFromExit; each cancels the
     * previous request before storing its own, so only the latest route reaches the view.
     */
    private Subscription routeSubscription;
    /**
     * Held so a new buildDataToShow or unbindView can stop a floor mapping still in progress.
     */
    private Subscription floorDataSubscription;

    /**
     * Placement id to centre point, filled lazily on SPACE taps and kept until the next
     * buildDataToShow, so a centre stored by an earlier tap is reused.
     */
    private Map<Integer, PointF> centerSpaces;
    /**
     * Facilities keyed by their string id parsed as a long; filled from the floor mapping
     * callback.
     */
    private LongSparseArray<FacilityObject> mapFacilities;
    /**
     * Facility id to a map of product id to product, where the product id comes from
     * FloorGLMapper.getProductId; getProductObject must look products up with the same ids.
     */
    private Map<Long, Map<Long, ProductObject>> mapProductsByFacility;

    /**
     * Read only when buildDataToShow builds its RenderConfig, so a change takes effect on the next
     * build.
     */
    private boolean is3DMode = true;

    private int count = 0;

    @Override
    public void setView(OpenGLIndoorMapFragment view) {
        this.view = view;
    }

    @Override
    public void unbindView() {
        unSubscribeRouteObservable();
        if (floorDataSubscription != null && !floorDataSubscription.isUnsubscribed()) {
            floorDataSubscription.unsubscribe();
        }
        view = null;
    }

    @Override
    public void buildDataToShow(FloorObject floorObject, Collection<FacilityObject> listFacilities) {
        mapFacilities = new LongSparseArray<>();
        mapProductsByFacility = new HashMap<>();
        centerSpaces = new HashMap<>();
        RenderConfig renderConfig = new RenderConfig();
        renderConfig.is3DModel = is3DMode;
        if (is3DMode) view.showCameraRotateButtons();
        else view.hideCameraRotateButtons();
        // The old mapping is cancelled so its emissions cannot mix into the new renderConfig and
        // tables.
        if (floorDataSubscription != null && !floorDataSubscription.isUnsubscribed()) {
            floorDataSubscription.unsubscribe();
        }
        // Mapping runs on the io scheduler and results come back on the main thread, because
        // renderFloorModel draws through the view.
        floorDataSubscription = FloorGLMapper.mapDataToModel(view.getContext(), floorObject, listFacilities)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        floorModel -> {
                            renderFloorModel(floorModel, renderConfig);
                            // This runs for every emitted layer; put on an existing key replaces
                            // the entry with a fresh product map, so repeated emissions refill the
                            // tables instead of growing them.
                            if (listFacilities != null) {
                                for (FacilityObject listFacility : listFacilities) {
                                    mapFacilities.put(Long.parseLong(listFacility.getId()), listFacility);
                                    HashMap<Long, ProductObject> mapProducts = new HashMap<>();
                                    mapProductsByFacility.put(Long.parseLong(listFacility.getId()), mapProducts);
                                    for (ProductObject productObject : listFacility.getProducts()) {
                                        int productId = FloorGLMapper.getProductId(productObject);
                                        mapProducts.put((long) productId, productObject);
                                    }

                                }
                            }
                        },
                        throwable -> {
                            // Mapping failures are only logged; the view is not told and keeps
                            // whatever was drawn so far.
                            Log.e(TAG, "buildDataToShow: ", throwable);
                        });
    }

    /**
     * is3dmode - true means 3D model, and false means 2D model
     * */
    public void changeMode(boolean is3dMode) {
        if (this.is3DMode != is3dMode) {
            this.is3DMode = is3dMode;
        }
    }

    @Override
    public void processMapItemClick(Metadata metadata) {
        PlacementsModel placementsModel;
        // Each metadata type encodes its data differently: PRODUCT keeps the facility id as text
        // in the tag, ENDPOINT and PLACEMENT keep objects in the tag, and SPACE keeps the space
        // name in the tag with the space id as the metadata id.
        switch (metadata.getType()) {
            case PRODUCT:
                // The tag text is parsed as the facility id and the metadata id is the product id;
                // a pair not present in the tables gives null and the tap is ignored.
                ProductObject productObject = getProductObject(Long.parseLong(metadata.getTag().toString()), metadata.getId());
                if (productObject != null) {
                    view.onProductTapped(productObject);
                }
                break;
            case FACILITY:
                FacilityObject facilityObject = getFacilityObject(metadata.getId());
                // Spaces are reloaded from the database on every tap, and the view is called only
                // when the facility is not already selected.
                facilityObject.setSpaces(SpacesDBSession.getPlacementOfShop(view.getContext(), facilityObject.getId()));
                if (!facilityObject.isSelected()) {
                    view.onFacilityTapped(facilityObject);
                }
                break;
            case ENDPOINT:
                EndPointObject endPointObject = (EndPointObject) metadata.getTag();
                if (endPointObject != null) {
                    view.onEndPointTapped(endPointObject);
                }
                break;

            case PLACEMENT:
                // Each model is resolved by facility and product id; a pair with no match adds
                // null to the list passed to the view.
                List<ProductModel> list = (List<ProductModel>) metadata.getTag();
                if (list != null && list.size() > 0) {

                    List<ProductObject> productObjects = new ArrayList<>();

                    for (ProductModel productModel : list) {
                        productObjects.add(getProductObject(productModel.getFacilityId(), productModel.getProductId()));
                    }

                    view.onPlacementTapped(productObjects);
                }
                break;
            case SPACE:
                // Database rows and the resulting products are gathered in HashSets, so items
                // equal under their equals are kept once and list order is not kept.
                Set<ProductObject> productList = new HashSet<>();
                Set<ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductModel> placementProductses = new HashSet<>();
                placementProductses.addAll(PlacementProductsDBSession.getProductsBySpacesId(view.getContext(), String.valueOf(metadata.getId())));
                for (ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductModel placementProducts : placementProductses) {
                    productList.add(new ProductObject(placementProducts.getId(),
                            placementProducts.getName(),
                            placementProducts.getDescription(),
                            placementProducts.getImage_url(),
                            String.valueOf(metadata.getId())));
                }

                placementsModel = SpacesDBSession.getPlacementById(view.getContext(), String.valueOf(metadata.getId()));
                // A missing placement becomes an empty model so the later reads do not hit null.
                // The centre comes from the outline polygon when there is one; otherwise the
                // stored x and y are used only when both are non-zero.
                if (placementsModel == null) placementsModel = new PlacementsModel();
                if (placementsModel.getPlacementsPointList() != null && !placementsModel.getPlacementsPointList().isEmpty()) {
                    setCenterSpaces(placementsModel.getId(), placementsModel.getPlacementsPointList());
                } else if (placementsModel.getX() != 0 && placementsModel.getY() != 0) {
                    centerSpaces.put(placementsModel.getId(), new PointF(placementsModel.getX(), placementsModel.getY()));
                }

                // The tag name wins when non-empty, else the placement's own name is used.
                String name = (String) metadata.getTag();
                FacilityObject facility = FacilityDBSession.getFacilityWithId(view.getContext(), String.valueOf(placementsModel.getShopId()));
                PointF center = centerSpaces.get(metadata.getId());
                // With no centre (no outline, zero x or y, a zero-perimeter outline, or nothing
                // stored by an earlier tap) or no owning facility, the tap ends with no callback.
                if (center == null || facility == null) {
                    break;
                }
                // The space takes its floor level from the facility that owns the placement.
                SpacesObject spacesObject = new SpacesObject(String.valueOf(metadata.getId()),
                        name != null && !TextUtils.isEmpty(name) ? name : placementsModel.getName(),
                        center.x,
                        center.y,
                        facility.getFloorLevel());

                List<ProductObject> productObjects = new ArrayList<>();
                productObjects.addAll(productList);
                view.onSpacesTapped(productObjects, spacesObject);
                break;
            default:
                break;
        }
    }

    @Override
    public void buildRouteToFacility(MapPoint from, FacilityObject facilityObject) {
        // An undefined start, or a facility with no entries, ends in an error message and no
        // request.
        if (isDefinedPoint(from)) {
            if (facilityObject != null && facilityObject.getEntries() != null && facilityObject.getEntries().size() > 0) {
                List<EntryObject> entries = facilityObject.getEntries();
                EntryObject entry = entries.get(0);
                MathUtil.Point myPositionPoint = new MathUtil.Point(from.xOffset, from.yOffset);
                // Entries are scored by RouteManager.getDistanceToSegment from the start; the
                // first entry seeds the minimum, and the strict less-than keeps the earliest of
                // tied entries, e.g. scores 5, 3, 3 pick the second entry.
                double distanceMin = RouteManager.getDistanceToSegment(myPositionPoint, new MathUtil.Point(entry.getPx(), entry.getPy()));

                for (EntryObject entryObject : entries) {
                    double newDistanceMin = RouteManager.getDistanceToSegment(myPositionPoint, new MathUtil.Point(entryObject.getPx(), entryObject.getPy()));
                    if (newDistanceMin < distanceMin) {
                        distanceMin = newDistanceMin;
                        entry = entryObject;
                    }
                }
                Log.i("TAG", "Route to entry point ( " + entry.getPx() + ", " + entry.getPy());

                MapPoint to = new MapPoint();
                to.xOffset = entry.getPx();
                to.yOffset = entry.getPy();
                // The target uses the chosen entry's coordinates with the facility's floor level
                // and the venue from preferences, which must parse as a long.
                to.zLevel = facilityObject.getFloorLevel();
                to.venueId = Long.parseLong(PreferencesManager.getCurrentSelectedVenueId(view.getContext()));
                buildRouteToEndPoint(from, to);
            } else {
                view.showError(view.getContext().getString(R.string.error_shop_entry_not_found));
            }
        } else {
            view.showError(view.getContext().getString(R.string.route_can_not_be_created));
        }
    }

    /**
     * Layers arrive as separate emissions: Area first, then Doors, Portals and Facility. The Area
     * branch keeps an unnormalised clone in renderConfig.floorModelOrig and draws the normalised
     * base. Each later branch merges its layer into that original, normalises a clone of the whole
     * floor, and draws only that layer, so each layer is normalised with the full floor. Those
     * branches read floorModelOrig, so they depend on an Area emission having come first on the
     * same renderConfig.
     */
    private void renderFloorModel(FloorModel floorModel, RenderConfig renderConfig) {
        FloorModel floor;
        // A fresh config per call; only the Area branch passes it to the view.
        RenderConfig render = new RenderConfig();
        if (FloorModel.EmittedType.Area.equals(floorModel.getEmittedType())) {
            // normaliseFloor's result is not used, so it works on the model it is given; cloning
            // first keeps floorModelOrig in raw coordinates for later merges.
            renderConfig.floorModelOrig = floorModel.clone();
            new ObjectModelTransform().normaliseFloor(floorModel);
            render.floorModel = floorModel.clone();
            render.is3DModel = renderConfig.is3DModel;
            render.isSelectionMode = renderConfig.isSelectionMode;
            view.showGLBaseOnConfig(render);
        } else if (FloorModel.EmittedType.Doors.equals(floorModel.getEmittedType())) {
            renderConfig.floorModelOrig.setDoors(floorModel.getDoors());
            floor = renderConfig.floorModelOrig.clone();
            new ObjectModelTransform().normaliseFloor(floor);
            render.floorModel = floorModel.clone();
            view.glSurfaceView.drawFloorWalls(floor);
        } else if (FloorModel.EmittedType.Portals.equals(floorModel.getEmittedType())) {
            renderConfig.floorModelOrig.setPortals(floorModel.getPortals());
            floor = renderConfig.floorModelOrig.clone();
            new ObjectModelTransform().normaliseFloor(floor);
            render.floorModel = floorModel.clone();
            view.glSurfaceView.drawPortals(floor);
        } else if (FloorModel.EmittedType.Facility.equals(floorModel.getEmittedType())) {
            renderConfig.floorModelOrig.setFacility(floorModel.getFacility());
            floor = renderConfig.floorModelOrig.clone();
            new ObjectModelTransform().normaliseFloor(floor);
            render.floorModel = floorModel.clone();
            view.glSurfaceView.drawFacility(floor);
        }
    }

    /**
     * Returns null for an id that buildDataToShow has not loaded.
     */
    private FacilityObject getFacilityObject(long facilityID) {
        return mapFacilities.get(facilityID);
    }

    /**
     * Two-level lookup that returns null when either the facility or the product is missing.
     */
    private ProductObject getProductObject(long facilityID, long productID) {
        Map<Long, ProductObject> longProductObjectMap = mapProductsByFacility.get(facilityID);
        return longProductObjectMap != null ? longProductObjectMap.get(productID) : null;
    }

    @Override
    public void buildGpsRouteToFacility(FacilityObject facilityObject) {
        // Routing starts outdoors at the venue's GPS location; the facility travels with it as the
        // endpoint so the outdoor screen can continue indoors. A venue without coordinates gives
        // an error instead.
        String venueId = PreferencesManager.getCurrentSelectedVenueId(view.getContext());
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), venueId);
        if (venueObject != null && venueObject.getLatitude() != null && venueObject.getLongitude() != null) {
            PointRouteObject<FacilityObject> facilityRouteObject = new PointRouteObject<>();
            facilityRouteObject.instance = facilityObject;
            facilityRouteObject.type = PointRouteObject.EndpointType.FACILITY;
            facilityRouteObject.indoorPoint = new MapPoint();
            facilityRouteObject.indoorPoint.venueId = venueObject.getId();
            facilityRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()), Double.valueOf(venueObject.getLongitude()));
            AppRouter.openOutdoorMapScreen(view.getContext(), facilityRouteObject, true, true, true);
        } else {
            view.showError(view.getContext().getString(R.string.route_can_not_be_created));
        }
    }

    @Override
    public void buildGpsRouteToSpace(SpacesObject spacesObject) {
        String venueId = PreferencesManager.getCurrentSelectedVenueId(view.getContext());
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), venueId);
        if (venueObject != null && venueObject.getLatitude() != null && venueObject.getLongitude() != null) {
            PointRouteObject<SpacesObject> indoorPointRouteObject = new PointRouteObject<>();
            indoorPointRouteObject.instance = spacesObject;
            indoorPointRouteObject.indoorPoint = new MapPoint();
            indoorPointRouteObject.indoorPoint.venueId = venueObject.getId();
            indoorPointRouteObject.type = PointRouteObject.EndpointType.SPACE;
            indoorPointRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()), Double.valueOf(venueObject.getLongitude()));
            AppRouter.openOutdoorMapScreen(view.getContext(), indoorPointRouteObject, true, true, true);
        } else {
            view.showError(view.getContext().getString(R.string.route_can_not_be_created));
        }
    }

    @Override
    public void buildRouteToExitOrCar(PointRouteObject from) {

        // Cars are read for the start point's venue.
        List<CarObject> carinMall = CarDBSession.getCarinMall(view.getContext(), String.valueOf(from.indoorPoint.getVenueId()));
        List<CarObject> carObjects = new ArrayList<>();
        for (CarObject carObject : carinMall) {
            // Every car is offered except the start itself when the start is a car (item id 1).
            if (from.type.getItemId() != 1 || from.id != carObject.getId()) {
                carObjects.add(carObject);
            }
        }
        // The check is on every car in the venue, not on the filtered list: with one car in the
        // venue that is also the start, the dialog opens with an empty list.
        if (carinMall.size() > 0) {
            view.showDialogBuildRouteToExinOrCars(carObjects);
        } else {
            buildRouteToExit(from.indoorPoint);
        }
    }

    @Override
    public void buildRouteToExit(MapPoint from) {
        view.showProgress();
        view.showRoute(null);
        if (routeSubscription != null && !routeSubscription.isUnsubscribed()) {
            routeSubscription.unsubscribe();
        }
        Observable<RoutesResponse> observable = new RestClient().getApiService()
                .routeToNearestExit(PreferencesManager.getUserToken(view.getContext()),
                        PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
                        from.xOffset, from.yOffset, from.zLevel);

        routeSubscription = observable
                .doOnNext(routesResponse -> {
                    // Runs on the io thread before delivery; a null response or "errors" status is
                    // thrown so it reaches onError with the generic message, and the first point
                    // is then moved to the exact start so the drawn line begins at the user.
                    if (routesResponse == null || (routesResponse.getStatus() != null && "errors".equals(routesResponse.getStatus()))) {
                        //Invalid route, generate explicit error
                        throw new RuntimeException(view.getContext().getString(R.string.route_can_not_be_created));
                    }
                    routesResponse.getPoints().get(0).setPx(from.xOffset);
                    routesResponse.getPoints().get(0).setPy(from.yOffset);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoutesResponse>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        String message = e.getMessage();
                        // A RetrofitError with a body is read as a RoutesResponse and turned into
                        // a message by ApiErrorHandler; without a body the generic message is
                        // used. Any other throwable, including the one thrown in doOnNext, keeps
                        // its own message.
                        if (e instanceof RetrofitError) {
                            RetrofitError error = (RetrofitError) e;
                            if (error.getBody() != null) {
                                RoutesResponse routesResponse = (RoutesResponse) error.getBody();
                                message = ApiErrorHandler.processRouteBuildErrors(view.getContext(), routesResponse);
                            } else {
                                message = view.getContext().getString(R.string.route_can_not_be_created);
                            }
                        }
                        view.hideProgress();
                        view.showError(message);
                    }

                    @Override
                    public void onNext(RoutesResponse routesResponse) {
                        // The view draws the route; onCompleted then hides the progress indicator.
                        view.setupRoute(routesResponse);
                    }
                });
    }

    @Override
    public void buildRouteToProduct(MapPoint from, ProductObject productObject) {
        // The product's shop id is parsed as an int. A facility with entries is required, but the
        // route goes to the product's own coordinates and level, not to an entry.
        FacilityObject facilityObject = getFacilityObject(Integer.parseInt(productObject.getShopId()));
        if (facilityObject != null && facilityObject.getEntries() != null && facilityObject.getEntries().size() > 0) {
            MapPoint to = new MapPoint();
            to.xOffset = productObject.getPx();
            to.yOffset = productObject.getPy();
            to.zLevel = productObject.getLevel();
            to.venueId = Long.parseLong(PreferencesManager.getCurrentSelectedVenueId(view.getContext()));
            buildRouteToEndPoint(from, to);
        } else {
            view.showError(view.getContext().getString(R.string.error_shop_entry_not_found));
        }
    }

    @Override
    public void buildRouteToSpace(MapPoint from, SpacesObject spacesObject) {
        // No checks happen here; buildRouteToEndPoint rejects undefined points.
        MapPoint to = new MapPoint();
        to.xOffset = spacesObject.getPx();
        to.yOffset = spacesObject.getPy();
        to.zLevel = spacesObject.getLevel();
        to.venueId = Long.parseLong(PreferencesManager.getCurrentSelectedVenueId(view.getContext()));
        buildRouteToEndPoint(from, to);
    }

    @Override
    public void buildGpsRouteToProduct(ProductObject productObject) {
        String venueId = PreferencesManager.getCurrentSelectedVenueId(view.getContext());
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), venueId);
        if (venueObject != null && venueObject.getLatitude() != null && venueObject.getLongitude() != null) {
            PointRouteObject<ProductObject> indoorPointRouteObject = new PointRouteObject<>();
            indoorPointRouteObject.instance = productObject;
            indoorPointRouteObject.indoorPoint = new MapPoint();
            indoorPointRouteObject.indoorPoint.venueId = venueObject.getId();
            indoorPointRouteObject.type = PointRouteObject.EndpointType.PRODUCT;
            indoorPointRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()), Double.valueOf(venueObject.getLongitude()));
            AppRouter.openOutdoorMapScreen(view.getContext(), indoorPointRouteObject, true, true, true);
        } else {
            view.showError(view.getContext().getString(R.string.route_can_not_be_created));
        }
    }

    private boolean isDefinedPoint(MapPoint point) {
        // A null point, venue id -1 or level -9999 counts as an undefined position.
        return point != null && point.venueId != -1 && point.zLevel != -9999;
    }


    private void unSubscribeRouteObservable() {
        // Nulls the field as well as cancelling it.
        if (routeSubscription != null && !routeSubscription.isUnsubscribed()) {
            routeSubscription.unsubscribe();
            routeSubscription = null;
        }
    }


    /**
     * Last endpoints passed to buildRouteToEndPoint; rebuildRoute reuses cashTo.
     */
    private MapPoint cashFrom;
    private MapPoint cashTo;

    @Override
    @RxLogObservable
    public void buildRouteToEndPoint(MapPoint from, MapPoint to) {
        // Stored before validation, so a rejected call still replaces the remembered destination.
        cashFrom = from;
        cashTo = to;
        if (isDefinedPoint(from) && isDefinedPoint(to)) {
            view.showProgress();
            view.showRoute(null);
            unSubscribeRouteObservable();
            // Only the destination level is cast to int for the request.
            Observable<RoutesResponse> observable = new RestClient().getApiService()
                    .getRoutesPixels(PreferencesManager.getUserToken(view.getContext()), PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
                            from.xOffset, from.yOffset, from.zLevel,
                            to.xOffset, to.yOffset, (int)to.zLevel);

            routeSubscription = observable
                    .doOnNext(routesResponse -> {
                        // Unlike the exit routes, an "errors" status is not thrown here; the
                        // response goes to onNext unsnapped. Otherwise the first point is snapped
                        // to the start and the last to the target; e.g. with three points p0, p1,
                        // p2, p0 gets from's offsets and p2 gets to's, and with one point the
                        // target values overwrite the start.
                        if (routesResponse != null && (routesResponse.getStatus() == null || !routesResponse.getStatus().equals("errors"))) {
                            routesResponse.getPoints().get(0).setPx(from.xOffset);
                            routesResponse.getPoints().get(0).setPy(from.yOffset);
                            routesResponse.getPoints().get(routesResponse.getPoints().size() - 1).setPx(to.xOffset);
                            routesResponse.getPoints().get(routesResponse.getPoints().size() - 1).setPy(to.yOffset);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RoutesResponse>() {
                        @Override
                        public void onCompleted() {
                            view.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            String message = e.getMessage();
                            if (e instanceof RetrofitError) {
                                RetrofitError error = (RetrofitError) e;
                                if (error.getBody() != null) {
                                    RoutesResponse routesResponse = (RoutesResponse) error.getBody();
                                    message = ApiErrorHandler.processRouteBuildErrors(view.getContext(), routesResponse);
                                } else {
                                    message = view.getContext().getString(R.string.route_can_not_be_created);
                                }
                            }
                            view.hideProgress();
                            // Covers throwables with no message and an empty result from
                            // ApiErrorHandler.
                            if (TextUtils.isEmpty(message)) {
                                message = view.getContext().getString(R.string.route_can_not_be_created);
                            }
                            view.showError(message);
                        }

                        @Override
                        public void onNext(RoutesResponse routesResponse) {
                            view.setupRoute(routesResponse);
                        }
                    });

        } else {
            // No request is sent and the current route subscription is left running.
            view.hideProgress();
            view.showError(view.getContext().getString(R.string.route_can_not_be_created));
        }
    }

    @Override
    @RxLogObservable
    public void buildRouteFromExit(MapPoint toPoint) {
        // Mirrors buildRouteToExit but ends at the given point; no points are snapped, and a null
        // message from ApiErrorHandler falls back to the generic one.
        view.showProgress();
        view.showRoute(null);
        unSubscribeRouteObservable();
        Observable<RoutesResponse> observable = new RestClient().getApiService().routeFromNearestExit(PreferencesManager.getUserToken(view.getContext()), PreferencesManager.getCurrentSelectedVenueId(view.getContext()),
                toPoint.xOffset, toPoint.yOffset, toPoint.zLevel);

        routeSubscription = observable
                .doOnNext(routesResponse -> {
                    if (routesResponse == null || (routesResponse.getStatus() != null && "errors".equals(routesResponse.getStatus()))) {
                        //Invalid route, generate explicit error
                        throw new RuntimeException(view.getContext().getString(R.string.route_can_not_be_created));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoutesResponse>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        String message = e.getMessage();
                        if (e instanceof RetrofitError) {
                            RetrofitError error = (RetrofitError) e;
                            if (error.getBody() != null) {
                                RoutesResponse routesResponse = (RoutesResponse) error.getBody();
                                message = ApiErrorHandler.processRouteBuildErrors(view.getContext(), routesResponse);
                                if (message == null) {
                                    message = view.getContext().getString(R.string.route_can_not_be_created);
                                }
                            } else {
                                message = view.getContext().getString(R.string.route_can_not_be_created);
                            }
                        }
                        view.hideProgress();
                        view.showError(message);
                    }

                    @Override
                    public void onNext(RoutesResponse routesResponse) {
                        view.setupRoute(routesResponse);
                    }
                });
    }

    private void setCenterSpaces(int id, List<NodeModel> nodeModels) {
        // Converts the outline nodes and stores their weighted centre under the placement id; a
        // zero-perimeter outline stores null.
        List<PointF> pointsSpace = new ArrayList<>();
        for (NodeModel nodeModel : nodeModels) {
            pointsSpace.add(new PointF(nodeModel.getX(), nodeModel.getY()));
        }
        PointF spaceCenter = weightCenterOfFrame(pointsSpace);
        centerSpaces.put(id, spaceCenter);
    }

    // Centroid of the polygon outline: edge midpoints weighted by edge length
    private PointF weightCenterOfFrame(List<PointF> polygonPoints) {
        PointF p;

        // The last point is joined back to the first, so the outline need not repeat its start; a
        // repeated start only adds a zero-length edge, which weighs nothing. E.g. a square
        // (0,0),(2,0),(2,2),(0,2) has four edges of length 2 with midpoints
        // (1,0),(2,1),(1,2),(0,1); x sums to 2×(1+2+1+0)=8 over perimeter 8, giving x=1, and
        // likewise y=1.
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < polygonPoints.size(); i++) {
            if (i == polygonPoints.size() - 1) {
                lines.add(new Line(polygonPoints.get(i), polygonPoints.get(0)));
            } else {
                lines.add(new Line(polygonPoints.get(i), polygonPoints.get(i + 1)));
            }
        }
        double parametr = perimeterSize(lines);
        // An empty list, a single point or coincident points give perimeter 0, and the method
        // returns null instead of dividing by zero.
        if (parametr != 0) {
            double sumOfXCenterLineLength = 0;
            double sumOfYCenterLineLength = 0;
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                sumOfXCenterLineLength = sumOfXCenterLineLength + line.centerPoint().x * line.lineLength();
                sumOfYCenterLineLength = sumOfYCenterLineLength + line.centerPoint().y * line.lineLength();
            }
            float centerX = (float) ((sumOfXCenterLineLength / parametr));
            float centerY = (float) ((sumOfYCenterLineLength / parametr));
            p = new PointF(centerX, centerY);
        } else {
            p = null;
        }
        return p;
    }

    private double perimeterSize(List<Line> lines) {
        // Returns 0 for a null or empty list.
        double sum = 0;
        if (lines != null && !lines.isEmpty()) {
            for (Line line : lines) {
                sum = sum + line.lineLength();
            }
        }
        return sum;
    }

    /**
     * A segment between two points, giving its midpoint and its length through
     * MathUtil.distanceBetweenPoints.
     */
    public class Line {

        private PointF startPoint;
        private PointF endPoint;

        public Line(PointF start, PointF end) {
            this.startPoint = start;
            this.endPoint = end;
        }

        public PointF centerPoint() {
            return new PointF((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
        }


        public double lineLength() {
            return MathUtil.distanceBetweenPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        }
    }

    @Override
    public void rebuildRoute(IndoorPointerRouteWrapper startPoint) {
        // The start comes from the wrapper and the destination is the last one stored by
        // buildRouteToEndPoint; with none stored, cashTo is null and the call ends in the route
        // error.
        buildRouteToEndPoint(startPoint.pointRouteObject.indoorPoint, cashTo);
    }
}
