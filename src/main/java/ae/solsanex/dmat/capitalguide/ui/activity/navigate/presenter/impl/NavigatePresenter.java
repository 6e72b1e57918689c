/*
 * Keeps the start and end points of a route for the navigation screen and decides how to travel
 * between them. init must run first: it stores the view that every other method uses and seeds the
 * start point from the stored current location. The edit methods open a picker screen;
 * handleSelectionResult turns the returned result code into a PointRouteObject and wraps it in a
 * GpsPointerRouteWrapper, whose callbacks refresh the route preview. Deep links set the
 * destination from the local database. navigateBetweenSelectedPoints opens the indoor map, after a
 * venue sync when online, if both points share a venue, and the GPS screen otherwise. onPause,
 * onResume and onDestroy pass the lifecycle on to the two wrappers and the sync subscription.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl;

import ae.solsanex.dmat.capitalguide.R;
import com.dravenor.net.model.NodeModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesDetailsSync;
import ae.solsanex.dmat.capitalguide.database.sessions.FacilityDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SpacesDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.AppRouter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.CustomInfoWindowAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.GpsPointerRouteWrapper;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.INavigatePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.INavigateView;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.GpsSelectActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateSearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.VenueSelectActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation.model.QRModelSingleton;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dravenor.gl.model.MapPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NavigatePresenter implements INavigatePresenter {

  /**
   * Deep link type values that handleDeepLinkingSelection compares against; any other type string
   * gets the wrong-link alert.
   */
  public static final String PRODUCT_TYPE = "product";
  public static final String SHOP_TYPE = "shop";
  public static String SELECTED_LATITUDE_EXTRA = "selected latitude";
  public static String SELECTED_GPS_EXTRA = "selected GPS";
  public static String SELECTED_LONGITUDE_EXTRA = "selected longitude";
  public static String SELECTED_INDOOR = "selected indoor";
  /**
   * Extra key for the parcelable PointRouteObject returned with RESULT_CODE_SELECTED_OBJECT; the
   * sender must use exactly this string, including the trailing space.
   */
  public static String KEY_ROUTE_OBJECT = "KEY_ROUTE_OBJECT ";
  /**
   * Request codes record which endpoint a picker is editing; every screen launched from here
   * reuses the code, so the result comes back tagged with the same direction.
   */
  public static int FROM_LOCATION_REQUEST_CODE = 3001;
  public static int TO_LOCATION_REQUEST_CODE = 3002;
  /**
   * Result codes set by the picker screens; handleSelectionResult picks its branch from them, and
   * an unknown code changes neither endpoint.
   */
  public static int RESULT_CODE_SELECTED_OBJECT = 1001;
  public static int RESULT_CODE_SELECTED_GPS_LOCATION = 1002;
  public static int RESULT_CODE_SELECTED_INDOOR_LOCATION = 1006;
  public static int RESULT_CODE_CURRENT_LOCATION = 1004;
  public static int RESULT_CODE_SELECT_ON_GPS_MAP = 1003;
  public static int RESULT_CODE_SELECT_ON_INDOOR_MAP = 1005;
  private INavigateView view;
  /**
   * Current venue-details sync; starting a new sync or destroying the presenter unsubscribes the
   * previous one, so only one sync delivers results.
   */
  private Subscription subscriptionSyncVenue;
  /**
   * Start and end wrappers; either may be null until a point is chosen, and every method checks
   * for null before use.
   */
  GpsPointerRouteWrapper gpsFromPointer;
  GpsPointerRouteWrapper gpsToPointer;

  @Override public void init(INavigateView view) {
    this.view = view;
    initLocationsState();
  }

  @Override public void onDestroy() {
    if (subscriptionSyncVenue != null) {
      subscriptionSyncVenue.unsubscribe();
    }

    clearGpsPointObjects();
  }

  /**
   * Passes the current destination to the search screen under KEY_DISTINCT_POINT, so the screen
   * sees the opposite endpoint when the start is being picked.
   */
  @Override public void editFromLocation() {
    Intent intent = new Intent(view.getContext(), NavigateSearchActivity.class);
    GpsPointerRouteWrapper toPointerObject = getToPointerObject();

    if (toPointerObject != null) {
      intent.putExtra("KEY_DISTINCT_POINT", toPointerObject.pointRouteObject);
    }

    ((Activity) view.getContext()).startActivityForResult(intent, FROM_LOCATION_REQUEST_CODE);
  }

  /**
   * Mirror of editFromLocation: the local variable holds the start point, which is sent as the
   * opposite endpoint while the destination is picked.
   */
  @Override public void editToLocation() {
    Intent intent = new Intent(view.getContext(), NavigateSearchActivity.class);
    GpsPointerRouteWrapper toPointerObject = getFromPointerObject();

    if (toPointerObject != null) {
      intent.putExtra("KEY_DISTINCT_POINT", toPointerObject.pointRouteObject);
    }

    ((Activity) view.getContext()).startActivityForResult(intent, TO_LOCATION_REQUEST_CODE);
  }

  @Override public void navigateBetweenSelectedPoints() {
    GpsPointerRouteWrapper fromPointer = getFromPointerObject();
    GpsPointerRouteWrapper toPointer = getToPointerObject();

    // isFromToSamePoints shows an info message when the two wrappers are equal; in that case
    // nothing is opened.
    if (!isFromToSamePoints()) {
      // Indoor navigation needs both endpoints to carry an indoor point with the same venueId; a
      // GPS-only endpoint or two different venues send the route to the outdoor GPS screen.
      boolean isPointerObjectsInSameVenue =
          fromPointer.pointRouteObject.indoorPoint != null && toPointer.pointRouteObject.indoorPoint != null && fromPointer.pointRouteObject.indoorPoint.venueId == toPointer.pointRouteObject.indoorPoint.venueId ? true
              : false;

      if (isPointerObjectsInSameVenue) {
        goToIndoorLocation(fromPointer.pointRouteObject, toPointer.pointRouteObject);
      } else {
        goToGpsLocation(fromPointer.pointRouteObject, toPointer.pointRouteObject);
      }
    }
  }

  private GpsPointerRouteWrapper getFromPointerObject() {
    return gpsFromPointer;
  }

  private GpsPointerRouteWrapper getToPointerObject() {
    return gpsToPointer;
  }

  /**
   * Sets a deep-linked point as the destination and refreshes the preview, then destroys the
   * shared QR model.
   */
  private void handleSelectioQrResult(PointRouteObject pointRouteObject) {
    createToPointerWrapper(pointRouteObject);
    view.displayEndLocation(pointRouteObject);
    updateRouteDetailBetweenPoints();
    QRModelSingleton.destroy();
  }

  /**
   * A null data intent is ignored, with no preview refresh. Each branch builds a PointRouteObject
   * and stores it as start or end according to requestCode; a request code that is neither leaves
   * both endpoints as they were. The two map-selection branches only launch another screen, which
   * later returns here with a concrete result.
   */
  @Override public void handleSelectionResult(int requestCode, int resultCode, Intent data) {
    if (data != null) {
      if (resultCode == RESULT_CODE_SELECTED_OBJECT) {
        PointRouteObject objectData = data.getParcelableExtra(KEY_ROUTE_OBJECT);

        if (requestCode == FROM_LOCATION_REQUEST_CODE) {
          createFromPointerWrapper(objectData);
          view.displayFromLocation(objectData);
        } else if (requestCode == TO_LOCATION_REQUEST_CODE) {
          createToPointerWrapper(objectData);
          view.displayEndLocation(objectData);
        }
      } else if (resultCode == RESULT_CODE_SELECTED_GPS_LOCATION) {
        // Missing latitude or longitude extras default to -1 and are still used to build the
        // point.
        double lat = data.getDoubleExtra(SELECTED_LATITUDE_EXTRA, -1);
        double longit = data.getDoubleExtra(SELECTED_LONGITUDE_EXTRA, -1);
        PointRouteObject objectData = new PointRouteObject();
        objectData.type = PointRouteObject.EndpointType.SELECTED_POINT;
        objectData.gps = new LatLng(lat, longit);

        if (requestCode == FROM_LOCATION_REQUEST_CODE) {
          createFromPointerWrapper(objectData);
          view.displayFromLocation(objectData);
        } else if (requestCode == TO_LOCATION_REQUEST_CODE) {
          createToPointerWrapper(objectData);
          view.displayEndLocation(objectData);
        }
      } else if (resultCode == RESULT_CODE_SELECTED_INDOOR_LOCATION) {
        // An indoor selection carries both an outdoor LatLng and an indoor MapPoint, so
        // navigateBetweenSelectedPoints can take either the indoor or the GPS route for it.
        LatLng selectedGps = data.getExtras().getParcelable(SELECTED_GPS_EXTRA);
        MapPoint selectedIndoor = data.getExtras().getParcelable(SELECTED_INDOOR);
        PointRouteObject objectData = new PointRouteObject();
        objectData.type = PointRouteObject.EndpointType.SELECTED_POINT;
        objectData.indoorPoint = selectedIndoor;
        objectData.gps = selectedGps;

        if (requestCode == FROM_LOCATION_REQUEST_CODE) {
          createFromPointerWrapper(objectData);
          view.displayFromLocation(objectData);
        } else if (requestCode == TO_LOCATION_REQUEST_CODE) {
          createToPointerWrapper(objectData);
          view.displayEndLocation(objectData);
        }
      } else if (resultCode == RESULT_CODE_CURRENT_LOCATION) {
        float locationLatitude =
            PreferencesManager.getLastLatitude(view.getContext());
        float locationLongitude =
            PreferencesManager.getLastLongitude(view.getContext());
        PointRouteObject objectData = new PointRouteObject();
        objectData.type = PointRouteObject.EndpointType.CURRENT_POINT;

        // A stored coordinate of -200 means no last location, so gps stays unset; the point can
        // still get an indoor position below.
        if (locationLatitude != -200 && locationLongitude != -200) {
          objectData.gps = new LatLng(locationLatitude, locationLongitude);
        }

        // A stored venue of -1 means no indoor position; otherwise venue, floor and x/y offsets
        // are copied from preferences into a new MapPoint.
        if (PreferencesManager.getIndoorLocationVenue(view.getContext()) != -1) {
          objectData.indoorPoint = new MapPoint();
          objectData.indoorPoint.venueId =
              PreferencesManager.getIndoorLocationVenue(view.getContext());
          objectData.indoorPoint.zLevel =
              PreferencesManager.getIndoorLocationZ(view.getContext());
          objectData.indoorPoint.xOffset =
              PreferencesManager.getIndoorLocationX(view.getContext());
          objectData.indoorPoint.yOffset =
              PreferencesManager.getIndoorLocationY(view.getContext());
        }

        if (requestCode == FROM_LOCATION_REQUEST_CODE) {
          createFromPointerWrapper(objectData);
          view.displayFromLocation(objectData);
        } else if (requestCode == TO_LOCATION_REQUEST_CODE) {
          createToPointerWrapper(objectData);
          view.displayEndLocation(objectData);
        }
      } else if (resultCode == RESULT_CODE_SELECT_ON_GPS_MAP) {
        // Opens the GPS picker with the same requestCode and a "From" or "To" label, so its answer
        // comes back here as RESULT_CODE_SELECTED_GPS_LOCATION for the same endpoint.
        Intent i = new Intent(view.getContext(), GpsSelectActivity.class);
        i.putExtra("Direction", requestCode == FROM_LOCATION_REQUEST_CODE ? "From" : "To");
        ((Activity) view.getContext()).startActivityForResult(i, requestCode);
      } else if (resultCode == RESULT_CODE_SELECT_ON_INDOOR_MAP) {
        String selectedVenueId = data.getStringExtra(VenueSelectActivity.EXTRA_KEY_VENUE_ID);
        // Without a venue id the indoor picker is not opened.
        if (selectedVenueId != null) {
          goToIndoorMapForPositionSelect(selectedVenueId, requestCode);
        }
      }
      // Runs for every non-null result, so the preview shows or hides whether or not an endpoint
      // changed.
      updateRouteDetailBetweenPoints();
    }
  }

  /**
   * Builds the start wrapper and attaches callbacks. Marker moves, GPS updates, entering indoor
   * mode and leaving a venue all refresh the preview.
   */
  private void createFromPointerWrapper(PointRouteObject fromPointRouteObject) {
    GpsPointerRouteWrapper gpsFromPointer =
        GpsPointerRouteWrapper.createGpsProcessItem(view.getContext(), fromPointRouteObject);
    gpsFromPointer.callbackMarkerChanged = new GpsPointerRouteWrapper.CallbackMarkerChanged() {
      @Override public void onMarkerChanged(PointRouteObject changedRoute) {
        updateRouteDetailBetweenPoints();
      }
    };
    gpsFromPointer.callbackChangeState = new GpsPointerRouteWrapper.CallbackChangeState() {
      @Override public void onGpsPositionChanged(Object instance) {
        updateRouteDetailBetweenPoints();
      }

      @Override public void onStartIndoor(PointRouteObject instance) {
        updateRouteDetailBetweenPoints();
      }

      @Override public void onLeftVenue(PointRouteObject instance) {
        updateRouteDetailBetweenPoints();
      }
    };

    // The old wrapper is destroyed before the field is replaced so its location updates stop.
    if (this.gpsFromPointer != null) {
      this.gpsFromPointer.onDestroy();
    }
    // The new wrapper is resumed at once, so it starts tracking without waiting for the next
    // onResume.
    gpsFromPointer.onResume();

    this.gpsFromPointer = gpsFromPointer;
    // Called only so the user is told when start and end are equal; the result is ignored here.
    isFromToSamePoints();
  }

  /**
   * Equality is decided by GpsPointerRouteWrapper.equals. When both endpoints exist and are equal,
   * this shows the same-point message and returns true; with either endpoint missing it returns
   * false and stays silent.
   */
  private boolean isFromToSamePoints() {
    GpsPointerRouteWrapper to = getToPointerObject();
    GpsPointerRouteWrapper from = getFromPointerObject();

    boolean res = false;
    if (to != null && from != null && to.equals(from)) {
      view.showInfoMessage(view.getContext().getString(R.string.error_same_route_point));
      res = true;
    }
    return res;
  }

  /**
   * Same as createFromPointerWrapper for the destination: attach the refresh callbacks, destroy
   * the previous wrapper, resume the new one, then check for equal endpoints.
   */
  private void createToPointerWrapper(PointRouteObject toPointRouteObject) {
    GpsPointerRouteWrapper gpsToPointer =
        GpsPointerRouteWrapper.createGpsProcessItem(view.getContext(), toPointRouteObject);
    gpsToPointer.callbackMarkerChanged = changedRoute -> updateRouteDetailBetweenPoints();
    gpsToPointer.callbackChangeState = new GpsPointerRouteWrapper.CallbackChangeState() {
      @Override public void onGpsPositionChanged(Object instance) {
        updateRouteDetailBetweenPoints();
      }

      @Override public void onStartIndoor(PointRouteObject instance) {
        updateRouteDetailBetweenPoints();
      }

      @Override public void onLeftVenue(PointRouteObject instance) {
        updateRouteDetailBetweenPoints();
      }
    };

    if (this.gpsToPointer != null) {
      this.gpsToPointer.onDestroy();
    }
    gpsToPointer.onResume();

    this.gpsToPointer = gpsToPointer;
    isFromToSamePoints();
  }

  /**
   * Returns zero, one or two wrappers, start before end, skipping any endpoint not yet chosen.
   */
  @Override public List<GpsPointerRouteWrapper> pointsProcessRouteObject() {
    List<GpsPointerRouteWrapper> pointerRouteWrapperList = new ArrayList<>();

    if (gpsFromPointer != null) {
      pointerRouteWrapperList.add(gpsFromPointer);
    }

    if (gpsToPointer != null) {
      pointerRouteWrapperList.add(gpsToPointer);
    }

    return pointerRouteWrapperList;
  }

  /**
   * True when either endpoint is the device's current position, however it was selected.
   */
  @Override public boolean isMyLocationScan() {
    GpsPointerRouteWrapper from = getFromPointerObject();
    GpsPointerRouteWrapper to = getToPointerObject();

    return (from != null && from.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT)
        || (to != null && to.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT);
  }

  /**
   * Returns null without location permission. Otherwise it returns the passive provider's cached
   * fix, which Android also gives as null when no fix exists.
   */
  @Override public Location getLastKnownLocation() {
    Location location = null;

    if (PermissionManager.checkIsLocationPermissionGranted(view.getContext())) {
      location = ((LocationManager) view.getContext()
          .getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(
          LocationManager.PASSIVE_PROVIDER);
    }

    return location;
  }

  /**
   * Builds a marker-to-data map for the info window adapter; an endpoint without a map marker gets
   * no entry.
   */
  @Override public GoogleMap.InfoWindowAdapter getInfoWindowAdapterForRoutePointsAdapter() {
    Map<Marker, Map<Integer, Object>> strings = new HashMap<>();
    // Key 0 holds the image URL, key 1 the default info window image
    if (gpsFromPointer != null && gpsFromPointer.mapMarker != null) {
      Map<Integer, Object> stringObjectMap = new HashMap<>();
      stringObjectMap.put(0, gpsFromPointer.getImageUrl());
      stringObjectMap.put(1,
          gpsFromPointer.getDefaultInfoWindowImage());
      strings.put(gpsFromPointer.mapMarker, stringObjectMap);
    }

    if (gpsToPointer != null && gpsToPointer.mapMarker != null) {
      Map<Integer, Object> stringObjectMap = new HashMap<>();
      stringObjectMap.put(0, gpsToPointer.getImageUrl());
      stringObjectMap.put(1,
          gpsToPointer.getDefaultInfoWindowImage());
      strings.put(gpsToPointer.mapMarker, stringObjectMap);
    }

    CustomInfoWindowAdapter customInfoWindowAdapter =
        new CustomInfoWindowAdapter(view.getContext(), strings);
    return customInfoWindowAdapter;
  }

  /**
   * True only when an endpoint is the current position and also has an indoor point; GPS alone
   * does not count.
   */
  @Override public boolean isMyPointerInVenue() {
    return (gpsFromPointer != null
        && gpsFromPointer.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT
        && gpsFromPointer.pointRouteObject.indoorPoint != null) || (gpsToPointer != null
        && gpsToPointer.pointRouteObject.type == PointRouteObject.EndpointType.CURRENT_POINT
        && gpsToPointer.pointRouteObject.indoorPoint != null);
  }

  /**
   * Pause and resume are passed to whichever wrappers exist; after onDestroy both are null, so
   * these do nothing.
   */
  @Override public void onPause() {
    if (gpsFromPointer != null) {
      gpsFromPointer.onPause();
    }

    if (gpsToPointer != null) {
      gpsToPointer.onPause();
    }
  }

  @Override public void onResume() {
    if (gpsFromPointer != null) {
      gpsFromPointer.onResume();
    }

    if (gpsToPointer != null) {
      gpsToPointer.onResume();
    }
  }

  /**
   * All three arguments must be non-empty and both ids at least 1; anything else shows the
   * wrong-link alert. The venue is read on the calling thread before the type is checked. A
   * facility or placement missing from the database, or a missing venue, shows the not-available
   * alert.
   */
  @Override public void handleDeepLinkingSelection(String venue_id, String id, String type) {
    if (!TextUtils.isEmpty(venue_id) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
      if (Long.parseLong(venue_id) >= 1 && Long.parseLong(id) >= 1) {
        Venue venueObject = VenueDBSession.getVenueById(view.getContext(), venue_id);

        if (SHOP_TYPE.equals(type)) {
          // Observable.just evaluates its argument at once, so the facility lookup runs on the
          // calling thread; subscribeOn and observeOn change only where the result is delivered,
          // which is the main thread, where the view is touched.
          Observable.just(FacilityDBSession.getFacilityWithId(view.getContext(), String.valueOf(id)))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(facilityObject -> {
                if (facilityObject == null || venueObject == null) {
                  DialogUtil.getAlert((Activity) view.getContext(),
                      view.getContext().getString(R.string.error),
                      view.getContext().getString(R.string.sorry_this_item_no_more_available))
                      .show();
                } else {
                  PointRouteObject pointRouteObject = new PointRouteObject();
                  pointRouteObject.instance = facilityObject;
                  pointRouteObject.type = PointRouteObject.EndpointType.FACILITY;
                  // A facility's indoor point is the average of all its wall nodes, on the
                  // facility's floor, in the linked venue.
                  pointRouteObject.indoorPoint =
                      new MapPoint(getCenterOfVenue(facilityObject.getWalls()).x,
                          getCenterOfVenue(facilityObject.getWalls()).y,
                          facilityObject.getFloorLevel(), Long.parseLong(venue_id));
                  pointRouteObject.indoorPoint.venueId = Long.parseLong(venue_id);
                  // Venue latitude and longitude are stored as strings and parsed with
                  // Double.valueOf here.
                  pointRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()),
                      Double.valueOf(venueObject.getLongitude()));

                  handleSelectioQrResult(pointRouteObject);
                }
              }, Throwable::printStackTrace);
        } else if (PRODUCT_TYPE.equals(type)) {
          Observable.just(SpacesDBSession.getPlacementById(view.getContext(), id))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(placement -> {
                if (placement == null || venueObject == null) {
                  DialogUtil.getAlert((Activity) view.getContext(),
                      view.getContext().getString(R.string.error),
                      view.getContext().getString(R.string.sorry_this_item_no_more_available))
                      .show();
                } else {
                  // The placement name is preferred; if it is empty, the first product's name is
                  // used; if there is none, the name stays an empty string.
                  String name = "";

                  if (TextUtils.isEmpty(placement.getName())) {
                    if (placement.getProducts() != null
                        && placement.getProducts().size() > 0
                        && placement.getProducts().get(0) != null) {
                      name = placement.getProducts().get(0).getName();
                    }
                  } else {
                    name = placement.getName();
                  }

                  ProductObject product = new ProductObject(String.valueOf(placement.getId()), name,
                      null, "", String.valueOf(placement.getShopId()));
                  PointRouteObject pointRouteObject = new PointRouteObject();
                  pointRouteObject.instance = product;
                  // A product point carries only the venue id; its offsets and floor keep
                  // MapPoint's defaults.
                  pointRouteObject.indoorPoint = new MapPoint();
                  pointRouteObject.indoorPoint.venueId = Long.parseLong(venue_id);
                  pointRouteObject.type = PointRouteObject.EndpointType.PRODUCT;
                  pointRouteObject.gps = new LatLng(Double.valueOf(venueObject.getLatitude()),
                      Double.valueOf(venueObject.getLongitude()));

                  handleSelectioQrResult(pointRouteObject);
                }
              }, Throwable::printStackTrace);
        } else {
          DialogUtil.getAlert((Activity) view.getContext(),
              view.getContext().getString(R.string.error),
              view.getContext().getString(R.string.sorry_wrong_link)).show();
        }
      } else {
        DialogUtil.getAlert((Activity) view.getContext(),
            view.getContext().getString(R.string.error),
            view.getContext().getString(R.string.sorry_wrong_link)).show();
      }
    } else {
      DialogUtil.getAlert((Activity) view.getContext(), view.getContext().getString(R.string.error),
          view.getContext().getString(R.string.sorry_wrong_link)).show();
    }
  }

  /**
   * Averages every node of every wall, so a node that appears in two walls counts twice. Example:
   * one wall with nodes (0,0), (4,0), (4,4) and (0,4) sums to (8,8) over 4 points, giving a center
   * of (2,2).
   */
  private NodeModel getCenterOfVenue(List<WallModel> walls) {
    float averageX = 0;
    float averageY = 0;

    int pointsCount = 0;

    for (WallModel wallModel : walls) {
      for (NodeModel nodeModel : wallModel.getNodeModels()) {
        averageX += nodeModel.x;
        averageY += nodeModel.y;
        pointsCount += 1;
      }
    }
    return new NodeModel(averageX / pointsCount, averageY / pointsCount);
  }

  /**
   * Saves the venue as the current selection first, so the indoor map opens on it. Offline, the
   * map opens straight from stored data; online, the venue details are synced first and onNext
   * values drive the progress indicator.
   */
  private void goToIndoorMapForPositionSelect(String venue_id, int requestCode) {
    PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), venue_id);

    if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
      openVenueMapForIndoorLocationSelection(requestCode);
    } else {
      view.showLoadingProgress();

      if (subscriptionSyncVenue != null) {
        subscriptionSyncVenue.unsubscribe();
      }

      subscriptionSyncVenue = (new VenuesDetailsSync(view.getContext(), Long.parseLong(venue_id),
          new Subscriber<Integer>() {
            @Override public void onCompleted() {
              view.hideLoadingProgress();
              openVenueMapForIndoorLocationSelection(requestCode);
            }

            // After a failed sync the map still opens if the HTTP error had a non-401 response and
            // the venue is already stored locally. If that venue is missing, a toast appears
            // instead. Errors with no response, 401 responses and non-Retrofit errors only hide
            // the loading view.
            @Override public void onError(Throwable e) {
              view.hideLoadingProgress();
              if (e instanceof RetrofitError) {
                RetrofitError error = (RetrofitError) e;

                Response response = error.getResponse();

                if (response != null && response.getStatus() != 401) {
                  Venue venue = VenueDBSession.getVenueById(view.getContext(), venue_id);

                  if (venue != null) {
                    view.hideProgressView();
                    openVenueMapForIndoorLocationSelection(requestCode);
                  } else {
                    view.hideProgressView();
                    Toast.makeText(view.getContext(),
                        view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG)
                        .show();
                  }
                }
              }

              e.printStackTrace();
            }

            @Override public void onNext(Integer integer) {
              view.updateLoadingProgress(integer);
            }
          })).startSync();
    }
  }

  /**
   * Opens the indoor map in selection mode with the direction label; the reused requestCode routes
   * the chosen point back to handleSelectionResult as an indoor location.
   */
  private void openVenueMapForIndoorLocationSelection(int requestCode) {
    Intent intent = new Intent(view.getContext(), VenueIndoorMapActivity.class);
    intent.putExtra("KEY_IS_SELECTION_MODE", true);
    intent.putExtra("Direction", requestCode == FROM_LOCATION_REQUEST_CODE ? "From" : "To");

    ((Activity) view.getContext()).startActivityForResult(intent, requestCode);
  }

  /**
   * Refreshes the route preview when both start and end points are set,
   * hides it otherwise.
   */
  private void updateRouteDetailBetweenPoints() {
    // The preview is shown only when both wrappers exist, whatever their point types, including an
    // EMPTY type.
    if (gpsFromPointer != null && gpsToPointer != null) {
      view.updatePointerView();
    } else {
      view.hideRoutePreview();
    }
  }

  /**
   * Destroys both wrappers and nulls the fields, so later onPause or onResume calls skip them.
   */
  private void clearGpsPointObjects() {
    if (gpsFromPointer != null) {
      gpsFromPointer.onDestroy();
    }

    if (gpsToPointer != null) {
      gpsToPointer.onDestroy();
    }

    gpsFromPointer = null;
    gpsToPointer = null;
  }

  /**
   * The start becomes CURRENT_POINT only with location permission and a stored location other than
   * -200; only then is a start wrapper created. The destination always starts EMPTY, and both
   * endpoints are shown even when empty.
   */
  private void initLocationsState() {
    PointRouteObject fromPointRouteObject = new PointRouteObject();

    if (PermissionManager.checkIsLocationPermissionGranted(view.getContext())) {
      float locationLatitude =
          PreferencesManager.getLastLatitude(view.getContext());
      float locationLongitude =
          PreferencesManager.getLastLongitude(view.getContext());
      if (locationLatitude != -200 && locationLongitude != -200) {
        fromPointRouteObject.type = PointRouteObject.EndpointType.CURRENT_POINT;
        fromPointRouteObject.gps = new LatLng(locationLatitude, locationLongitude);
        createFromPointerWrapper(fromPointRouteObject);
      } else {
        fromPointRouteObject.type = PointRouteObject.EndpointType.EMPTY;
      }
    } else {
      fromPointRouteObject.type = PointRouteObject.EndpointType.EMPTY;
    }

    PointRouteObject toPointRouteObject = new PointRouteObject();
    toPointRouteObject.type = PointRouteObject.EndpointType.EMPTY;

    view.displayEndLocation(toPointRouteObject);
    view.displayFromLocation(fromPointRouteObject);

    updateRouteDetailBetweenPoints();
  }

  /**
   * Uses the start point's venue, which equals the destination's when called from
   * navigateBetweenSelectedPoints. Offline it opens the map straight away; online it syncs first,
   * and on a sync error it opens the map only if the venue is already stored.
   */
  private void goToIndoorLocation(PointRouteObject fromPointRouteObject,
      PointRouteObject toPointRouteObject) {
    if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
      openVenueMapForObjectInVenue(fromPointRouteObject, toPointRouteObject);
    } else {
      view.showLoadingProgress();

      if (subscriptionSyncVenue != null) {
        subscriptionSyncVenue.unsubscribe();
      }

      subscriptionSyncVenue = (new VenuesDetailsSync(view.getContext(),
          fromPointRouteObject.indoorPoint.venueId, new Subscriber<Integer>() {
        @Override public void onCompleted() {
          view.hideLoadingProgress();
          openVenueMapForObjectInVenue(fromPointRouteObject, toPointRouteObject);
        }

        @Override public void onError(Throwable e) {
          view.hideLoadingProgress();
          if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;

            Response response = error.getResponse();

            if (response != null && response.getStatus() != 401) {
              Venue venue = VenueDBSession.getVenueById(view.getContext(),
                  String.valueOf(fromPointRouteObject.indoorPoint.venueId));

              if (venue != null) {
                view.hideProgressView();
                openVenueMapForObjectInVenue(fromPointRouteObject, toPointRouteObject);
              } else {
                view.hideProgressView();
                Toast.makeText(view.getContext(),
                    view.getContext().getString(R.string.error_status_failed), Toast.LENGTH_LONG)
                    .show();
              }
            }
          }
        }

        @Override public void onNext(Integer integer) {
          view.updateLoadingProgress(integer);
        }
      })).startSync();
    }
  }

  private void openVenueMapForObjectInVenue(PointRouteObject fromPointRouteObject,
      PointRouteObject toPointRouteObject) {
    // Manual positioning tied to another venue is stopped through the event bus. A user-disabled
    // state is reset to Undefined. Then the indoor map opens with both endpoints.
    long venueId = fromPointRouteObject.indoorPoint.venueId;

    if (PreferencesManager.isManualPositioningEnabled(view.getContext())
        == PreferencesManager.ManualPositionState.UserEnable) {
      String venueSelectedForPositioning =
          PreferencesManager.getVenueForManualPosition(view.getContext());
      if (venueSelectedForPositioning != null
          && !venueSelectedForPositioning.equals(String.valueOf(venueId))) {
        BusProvider.getInstance().post(new StopManualPositioning());
      }
    } else if (PreferencesManager.isManualPositioningEnabled(view.getContext())
        == PreferencesManager.ManualPositionState.UserDisable) {
      PreferencesManager.enableManualPositioning(view.getContext(),
          PreferencesManager.ManualPositionState.Undefined);
    }

    PreferencesManager.saveCurrentSelectedVenueId(view.getContext(), String.valueOf(venueId));
    AppRouter.openIndoorMapScreen(view.getContext(), fromPointRouteObject, toPointRouteObject, true,
        true);
  }

  private void goToGpsLocation(PointRouteObject fromPointRouteObject,
      PointRouteObject toPointRouteObject) {
    // The GPS screen receives both endpoints and flags for auto navigation, main-menu mode and
    // route mode; the extra keys must match the ones BaseGpsLocationActivity reads.
    Intent intentNavigate = new Intent(view.getContext(), BaseGpsLocationActivity.class);
    intentNavigate.putExtra("auto navigate", true);
    intentNavigate.putExtra("startPointObject_extra_key", fromPointRouteObject);
    intentNavigate.putExtra("endpointObject_extra_key", toPointRouteObject);
    intentNavigate.putExtra("main menu mode", true);
    intentNavigate.putExtra("KEY_IS_ROUTE_MODE", true);

    view.getContext().startActivity(intentNavigate);
  }
}
