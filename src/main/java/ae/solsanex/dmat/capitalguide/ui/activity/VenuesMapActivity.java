/*
 * Main map screen. It draws one marker per stored venue that has coordinates, moves the camera on
 * GPS events, and links to search, the nearest and full venue lists, and a venue's details.
 * onCreate starts the location, sync and location-check services, syncs venues when online,
 * subscribes to RxBus and starts a cursor loader on the venues table. onMapReady stores the map
 * and restarts that loader, and each load result rebuilds every marker in reloadVenuesPin. Marker
 * icons begin as a fallback image and are replaced when each venue's MapPinBuilder reports its
 * finished image by venue id. onDestroy clears the map, stops the three services and ends both
 * subscriptions.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesSync;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.NetworkStateChangedEvent;
import ae.solsanex.dmat.capitalguide.events.location.GpsLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.LoacationPermissionsEvent;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.services.ServiceCheckLocationChanged;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.CustomInfoWindowAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.NavigateActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation.model.QRModelSingleton;
import ae.solsanex.dmat.capitalguide.ui.activity.search.SearchActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.InviteActivityContinue;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.model.InviteModelSingleton;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.NearestVenuesActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.VenuesListActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;
import ae.solsanex.dmat.capitalguide.util.RxBus;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.utils.PinImageLoader;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VenuesMapActivity extends BaseActivity implements OnMapReadyCallback, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Zoom and tilt used for every camera move to a GPS location.
     */
    private final static int BASE_ZOOM = 17;
    private final static int BASE_MAP_CAMERA_TILT = 40;

    @BindView(R.id.venues_map_nearest_button)
    Button buttonNearestVenues;
    @BindView(R.id.venues_map_all_button)
    Button  buttonAllVenues;

    private Unbinder unbinder;

    private GoogleMap               googleMap;
    /**
     * Kept so onDestroy stops the same location service that onCreate started.
     */
    private Intent                  locationServiceIntent;
    /**
     * Maps a marker id to its venue id, so an info-window click can find the venue.
     */
    private HashMap<String, Long>   venuesPinMap;
    /**
     * Maps a venue id to its marker, so the pin-ready callback can swap that marker's icon.
     */
    private HashMap<Long, Marker>   markersMap;
    /**
     * Maps a venue id to the builder made for it. reloadVenuesPin clears all three maps together.
     */
    private HashMap<Long, MapPinBuilder> markersPinBuilders;

    RxPermissions rxPermissions;

    Subscription subscription;
    private Subscription subscribeBus;

    /**
     * Set when syncVenuesData finds no network; networkStateChanged retries the sync only while
     * this is true.
     */
    private boolean syncRequestNotPerformed;

    static {
        // Lets AppCompat load vector drawables from resources. It runs in a static block, so it
        // takes effect before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.activity_venues_map);
        rxPermissions = new RxPermissions(this);
        unbinder = ButterKnife.bind(this, rootView);
        // Tags crash reports with the stored user id and email.
        Crashlytics.setUserIdentifier(PreferencesManager.getUserId(this));
        Crashlytics.setUserEmail(PreferencesManager.getUserEmail(this));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.smart_navigation_system));
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.malls_map_fragment_map);
        // The map arrives later in onMapReady. Until then googleMap is null, and every map call
        // here is guarded or skipped.
        mapFragment.getMapAsync(this);

        locationServiceIntent = new Intent(this, MainLocationService.class);
        startService(locationServiceIntent);

        syncVenuesData();

        Intent serviceStart = new Intent(this, MainSyncService.class);
        serviceStart.putExtra("key_command", 102);
        startService(serviceStart);

        Intent serviceCheckLocation = new Intent(this, ServiceCheckLocationChanged.class);
        serviceCheckLocation.putExtra("key_command", 102);
        startService(serviceCheckLocation);

        subscribeEvents();

        // If the first load finishes before onMapReady, reloadVenuesPin returns early; onMapReady
        // restarts the loader so the pins are drawn once the map exists.
        getLoaderManager().initLoader(AllVenuesQuery.TOKEN, null, this);
        // With a network present, each pending flow is resumed: a set InviteModelSingleton opens
        // InviteActivityContinue, and a set QRModelSingleton opens NavigateActivity. Both open if
        // both are set.
        if (ConnectionUtil.isNetworkConnected(VenuesMapActivity.this)) {
            if (InviteModelSingleton.getInstance() != null) {
                Intent intentInvite = new Intent(VenuesMapActivity.this, InviteActivityContinue.class);
                startActivity(intentInvite);
            }
            if (QRModelSingleton.getInstance() != null) {
                Intent intentNavigate = new Intent(VenuesMapActivity.this, NavigateActivity.class);
                startActivity(intentNavigate);
            }
        }
    }

    private void subscribeEvents() {
        // Runs until onDestroy unsubscribes. A permission event turns on the my-location layer,
        // and a GPS event with a location moves the camera there. Events that arrive before the
        // map is ready are dropped, and errors are only printed.
        subscribeBus = RxBus.getInstance().toObservable()
                .subscribe(event -> {
                    if (event instanceof LoacationPermissionsEvent){
                        // If the permission is granted before the map exists, onMapReady checks
                        // the permission itself and enables the layer then.
                        if (((LoacationPermissionsEvent)event).isAllowed() && googleMap != null){
                            googleMap.setMyLocationEnabled(true);
                        }
                    }
                    if (event instanceof GpsLocationEventItem){
                        final Location location = ((GpsLocationEventItem) event).getLocation();
                        if (location != null) {
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(BASE_ZOOM).tilt(BASE_MAP_CAMERA_TILT).build();
                            if (googleMap != null) {
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the onCreate check for intents delivered to this already running instance.
        if (ConnectionUtil.isNetworkConnected(VenuesMapActivity.this)) {
            if (InviteModelSingleton.getInstance() != null) {
                Intent intentInvite = new Intent(VenuesMapActivity.this, InviteActivityContinue.class);
                startActivity(intentInvite);
            }
            if (QRModelSingleton.getInstance() != null) {
                Intent intentNavigate = new Intent(VenuesMapActivity.this, NavigateActivity.class);
                startActivity(intentNavigate);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The search item opens SearchActivity; any other item goes to the base handling.
        switch (item.getItemId()) {
            case R.id.action_menu_search:
                final Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                startActivityWithTransition(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        hideProgressView();

        // Destroys the loader first, so no late load result rebuilds pins on a map that is being
        // cleared.
        getLoaderManager().destroyLoader(AllVenuesQuery.TOKEN);
        if (venuesPinMap != null) {
            venuesPinMap.clear();
        }
        if (googleMap != null) {
            googleMap.clear();
            // Removing the click listener releases the lambda that refers back to this activity.
            googleMap.setOnInfoWindowClickListener(null);
            googleMap = null;
        }

        stopService(new Intent(this, ServiceCheckLocationChanged.class));
        stopService(new Intent(this, MainSyncService.class));
        stopService(locationServiceIntent);
        unbinder.unbind();


        // subscription stays null when the first sync was skipped for lack of network, hence the
        // null check.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (subscribeBus != null && !subscribeBus.isUnsubscribed()){
            subscribeBus.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the progress view on pause, so a sync still running does not leave it up while
        // another screen is shown.
        hideProgressView();
        super.onPause();
    }

    private void syncVenuesData() {
        // When offline, shows a dialog, records the missed sync for networkStateChanged, and
        // returns without subscribing.
        if (!ConnectionUtil.isNetworkConnected(VenuesMapActivity.this)) {
            showDialogNoInternetConnection();
            syncRequestNotPerformed = true;
            hideProgressView();
            return;
        }

        Log.e("syncVenuesData", "syncVenuesData: ------------------------------> 0" );

        showProgress(getString(R.string.loading_wait));
        // Builds the sync from the current timestamp. It runs on the io scheduler and is observed
        // on the main thread, so the progress calls in the callbacks happen on the UI thread.
        // Either completion or error hides the progress view, and onNext values are ignored.
        subscription = new VenuesSync(getApplicationContext()).
                getObserverSync(TimeUtil.getCurrentTimeStamp()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                Log.e("onCompleted", "onCompleted: ------------------------------> 1" );
                hideProgressView();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideProgressView();
                Log.e("onError", "onError: ------------------------------> 2" );
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    @Override
    protected void handleBackClick() {
        //ignore any click!
    }

    @OnClick(R.id.venues_map_nearest_button)
    void openNearestVenues(){
        // When both stored coordinates equal -200.0F, it shows an alert that the GPS location is
        // undefined and does not open the list. If only one coordinate has that value, the list
        // still opens.
        if (PreferencesManager.getLastLatitude(this) == -200.0F
                && PreferencesManager.getLastLongitude(this) == -200.0F) {
            DialogUtil.getAlert(this, "", this.getString(R.string.gps_location_undefined)).show();
            return;
        }
        final Intent intent = new Intent(this, NearestVenuesActivity.class);
        startActivityWithTransition(intent);
    }

    @OnClick(R.id.venues_map_all_button)
    void openAllVenues() {
        final Intent intent = new Intent(this, VenuesListActivity.class);
        startActivityWithTransition(intent);
    }

    @Subscribe
    public void locationEnable(GpsLocationEventItem gpsLocationEvent) {
        final Location location = gpsLocationEvent.getLocation();
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(BASE_ZOOM).tilt(BASE_MAP_CAMERA_TILT).build();
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Subscribe
    public void networkStateChanged(NetworkStateChangedEvent event) {
        // Retries only after an earlier offline attempt, so a network change does not start a
        // second sync when the first one ran.
        if (event.isAvailable() && syncRequestNotPerformed) {
            syncVenuesData();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Enables the my-location layer only when the permission is already granted; a later grant
        // arrives through the RxBus event. Restarting the loader forces a fresh load now that pins
        // can be drawn.
        this.googleMap = map;
        if (PermissionManager.checkIsLocationPermissionGranted(this)) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        getLoaderManager().restartLoader(AllVenuesQuery.TOKEN, null, this);
    }

    /**
     * The int constants besides TOKEN are cursor column indexes into PROJECTION. For example,
     * LATITUDE = 5 reads "latitude". The columns after "longitude" are queried but not read in
     * this class. TOKEN is the loader id.
     */
    public interface AllVenuesQuery {
        /**
         * Orders venues by name, ignoring case.
         */
        String SORT_BY_NAME = "venue_name COLLATE NOCASE";

        int TOKEN             = 1;
        int ID                = 0;
        int VENUE_ID          = 1;
        int VENUE_NAME        = 2;
        int DESCRIPTION       = 3;
        int VENUE_IMAGE_URL   = 4;
        int LATITUDE          = 5;
        int LONGITUDE         = 6;

        String[] PROJECTION = {
                "_id",
                "venue_id",
                "venue_name",
                "description",
                "image_url",
                "latitude",
                "longitude",
                "indoor_atlas_api_key",
                "indoor_atlas_secret",
                "indoors_api_key",
                "indoors_building_id",
                "indoor_atlas_venue_id"
        };
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        // Any id other than TOKEN returns a null loader.
        if (id == AllVenuesQuery.TOKEN) {
            cursorLoader = new CursorLoader(this, Contract.VenuesTable.contentUri,
                    AllVenuesQuery.PROJECTION,
                    null, null, AllVenuesQuery.SORT_BY_NAME);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every result, whether from init, restart or a content change, rebuilds all pins from
        // scratch.
        reloadVenuesPin(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void reloadVenuesPin(Cursor data) {
        LatLng     venuePosition;
        MarkerOptions markerOptions;


        // Leaves the cursor unread when the map is not ready yet.
        if (googleMap == null) {
            return;
        }

        if (venuesPinMap == null) {
            venuesPinMap = new HashMap<>();
        }
        if (markersPinBuilders == null) {
            markersPinBuilders = new HashMap<>();
        }
        if (markersMap == null) {
            markersMap = new HashMap<>();
        }
        // Clearing the three maps and the drawn markers first means each load fully replaces the
        // previous pins. Callbacks from older builders look entries up by venue id when they run,
        // so they act on whatever is current.
        venuesPinMap.clear();
        markersMap.clear();
        markersPinBuilders.clear();
        googleMap.clear();

        // Per-marker info-window data for CustomInfoWindowAdapter: key 0 is the venue image URL
        // and key 1 is the default popup image drawable.
        Map<Marker, Map<Integer, Object>> markerStringHashMap = new HashMap<>();

        if (data != null) {
            if (data.moveToFirst()) {
                do {
                    MapPinBuilder mapPinBuilder;

                    // Skips rows that lack a latitude or longitude. Inside a do-while, continue
                    // jumps to the moveToNext condition, so the loop still advances.
                    if (data.getString(AllVenuesQuery.LATITUDE) == null || data.getString(AllVenuesQuery.LONGITUDE) == null) {
                        continue;
                    }

                    // The builder's image may not be ready yet. In that case getBuildItem returns
                    // null, the pin_venue bitmap is used, and onPinReadyForId swaps the icon
                    // later.
                    mapPinBuilder = createVenueMarkerPinBuilder(data.getLong(AllVenuesQuery.VENUE_ID), data.getString(AllVenuesQuery.VENUE_IMAGE_URL));
                    markersPinBuilders.put(data.getLong(AllVenuesQuery.VENUE_ID), mapPinBuilder);

                    Bitmap buildImage = mapPinBuilder.getBuildItem();
                    if (buildImage == null) {
                        buildImage = PinImageLoader.getBitmap(this, R.drawable.pin_venue);
                    }
                    // Parses the stored strings: "24.45" becomes 24.45. A non-numeric value throws
                    // NumberFormatException and ends the rebuild.
                    venuePosition = new LatLng(Double.valueOf(data.getString(AllVenuesQuery.LATITUDE)), Double.valueOf(data.getString(AllVenuesQuery.LONGITUDE)));
                    markerOptions = new MarkerOptions().position(venuePosition).title(data.getString(AllVenuesQuery.VENUE_NAME))
                            .icon(BitmapDescriptorFactory.fromBitmap(buildImage)).snippet(data.getString(AllVenuesQuery.DESCRIPTION));
                    if (googleMap != null) {
                        Marker marker = googleMap.addMarker(markerOptions);
                        markersMap.put(data.getLong(AllVenuesQuery.VENUE_ID), marker);

                        if (marker != null) {
                            Map<Integer, Object> mapMarkerOptions = new HashMap<Integer, Object>();
                            mapMarkerOptions.put(0, data.getString(AllVenuesQuery.VENUE_IMAGE_URL));
                            mapMarkerOptions.put(1, R.drawable.pin_def_popup_image);

                            markerStringHashMap.put(marker, mapMarkerOptions);
                            // Keyed by the marker's id string, which is what the info-window click
                            // listener receives.
                            venuesPinMap.put(marker.getId(), data.getLong(AllVenuesQuery.VENUE_ID));
                        }
                    }

                } while (data.moveToNext());
            }

            // The adapter and click listener are set even when the cursor has no rows; they are
            // skipped only for a null cursor.
            CustomInfoWindowAdapter infoWindow = new CustomInfoWindowAdapter(this, markerStringHashMap);
            infoWindow.showGoToButton = true;

            googleMap.setInfoWindowAdapter(infoWindow);

            // Finds the venue through the clicked marker's id and ignores markers that have no
            // entry. It loads the venue from the database, saves its id as the current selection,
            // and opens VenueActivity, which receives the selection only through preferences.
            googleMap.setOnInfoWindowClickListener(marker -> {
                if (venuesPinMap.get(marker.getId()) == null) {
                    return;
                }

                if (venuesPinMap.get(marker.getId()) != null) {
                    final Venue venueObject = VenueDBSession.getVenueById(this, String.valueOf(venuesPinMap.get(marker.getId())));
                    if (venueObject != null){
                        PreferencesManager.saveCurrentSelectedVenueId(this, String.valueOf(venueObject.getId()));
                        final Intent intent = new Intent(this, VenueActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Configures a pin builder for one venue: size, placeholder circle, vertical offset, default
     * icon, ready callback, image URL and venue id. It returns the result of build(), and that
     * result's getBuildItem supplies the first icon.
     */
    private MapPinBuilder createVenueMarkerPinBuilder(long venueId, String imageUrl) {

        MapPinBuilder mapPinBuilder;
        Bitmap pinCircleBitmap = PinImageLoader.getBitmap(this, R.drawable.pin_venue_placeholder);
        mapPinBuilder = new MapPinBuilder()
                .setPinSize(this.getResources().getDimensionPixelSize(R.dimen.friend_pin_size))
                .setBitmapPinImage(pinCircleBitmap)
                .setOffsetMarkerY(this.getResources().getDimensionPixelSize(R.dimen.pin_y_offset))
                .setDefaultBitmapIcon(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.def_venue_pin, null)).getBitmap())
                .setPostbackPinBuild(new MapPinBuilder.PostBackPinBuild() {

                    @Override
                    public void onPinReady(Bitmap buildImage) {

                    }

                    @Override
                    public void onPinReadyForId(Bitmap buildImage, long id) {
                        Marker marker;
                        MapPinBuilder pinBuilder;

                        // Both lookups happen when the callback runs, so a pin finishing after a
                        // reload updates the marker that currently exists for that venue.
                        marker = markersMap.get(id);
                        pinBuilder = markersPinBuilders.get(id);

                        if (marker != null && pinBuilder != null) {
                            Bitmap buildImage1 = pinBuilder.getBuildItem();
                            // Skips the swap when the image is missing or recycled, or the map is
                            // gone.
                            if (buildImage1 != null && !buildImage1.isRecycled() && googleMap != null) {
                                try {
                                    // Posts the icon change to the UI thread, where marker updates
                                    // must run. The recycle check is repeated inside because the
                                    // bitmap can be recycled between posting and running.
                                    runOnUiThread(() -> {

                                        if (!buildImage1.isRecycled() ) {
                                            try {
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(buildImage1));
                                            } catch (IllegalArgumentException iae) {
                                                iae.printStackTrace();
                                            }
                                        }

                                    });
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .setImageUrl(imageUrl);
        // Stores the venue id on the builder. The callback's id is then used as the key into
        // markersMap and markersPinBuilders.
        mapPinBuilder.setObjectId(venueId);

        return mapPinBuilder.build();
    }
}
