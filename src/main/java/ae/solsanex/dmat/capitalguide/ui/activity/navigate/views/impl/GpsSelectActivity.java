/*
 * Lets the user pick a GPS point by panning a Google map; the camera centre is the selection. The
 * title comes from the Direction extra. The camera starts at the last stored location and moves
 * again on each GpsLocationEventItem received through the Otto subscriber. The select menu item
 * returns the centre's latitude and longitude to the caller through setResult, with
 * NavigatePresenter's extra keys and result code, then finishes.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.location.GpsLocationEventItem;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.NavigatePresenter;
import ae.solsanex.dmat.capitalguide.util.PermissionManager;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

public class GpsSelectActivity extends BaseActivity implements OnMapReadyCallback {

    private static final int BASE_MAP_CAMERA_ORIENTATION = 90;
    private static final int BASE_ZOOM = 17;

    /**
     * Callers pass From or To under this key. From gives the start point title, and any other
     * non-null value gives the destination title.
     */
    public static final String DIRECTION_EXTRA_KEY = "Direction";
    public static final String DIRECTION_EXTRA_VALUE_FROM = "From";
    public static final String DIRECTION_EXTRA_VALUE_TO = "To";

    /**
     * Null when the extra is absent, which leaves the title empty.
     */
    private String direction;
    /**
     * Stays null until the camera first moves. Until then, Select does nothing.
     */
    private LatLng centerPoint;

    /**
     * Null until onMapReady, so zoomToCurrentLocation skips the camera move before then.
     */
    protected GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_gps_select);
        ButterKnife.bind(this, rootView);

        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey(DIRECTION_EXTRA_KEY)) {
                direction = getIntent().getExtras().getString(DIRECTION_EXTRA_KEY);
            }
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(direction == null ? "" :
                    (direction.equals(DIRECTION_EXTRA_VALUE_FROM) ? getString(R.string.start_point) : getString(R.string.destination_point)));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.gps_select_map_fragment);
        // onMapReady runs later. Everything that needs the map waits for that callback.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The Maps API throws SecurityException here unless location permission has already been
        // granted, so without it the location layer stays off.
        if (PermissionManager.checkIsLocationPermissionGranted(this)) {
            this.googleMap.setMyLocationEnabled(true);
        }

        // -200 lies outside every valid latitude and longitude range, so it can only mean no
        // stored position.
        float latitude = PreferencesManager.getLastLatitude(this);
        float longitude = PreferencesManager.getLastLongitude(this);
        if(latitude != -200 && longitude != -200) {
            zoomToCurrentLocation(latitude, longitude);
        }

        // Fires on every move, including the animation from zoomToCurrentLocation. So selecting
        // without panning returns the animated target.
        this.googleMap.setOnCameraChangeListener(cameraPosition -> {
            centerPoint = cameraPosition.target;
        });

    }

    @Subscribe
    public void locationEnable(GpsLocationEventItem gpsLocationEvent) {

        // Events without a Location are ignored. Events that arrive before the map is ready change
        // nothing.
        Location location = gpsLocationEvent.getLocation();
        if (location != null)
            zoomToCurrentLocation(location.getLatitude(), location.getLongitude());
    }

    private void zoomToCurrentLocation(double latitude, double longitude) {

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))      // Sets the center of the map
                .zoom(BASE_ZOOM)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .build();
        if(googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select:
                // Without a centre point the menu event is consumed but the activity stays open.
                if(centerPoint != null) {
                    Intent intent = new Intent();
                    intent.putExtra(NavigatePresenter.SELECTED_LATITUDE_EXTRA, centerPoint.latitude);
                    intent.putExtra(NavigatePresenter.SELECTED_LONGITUDE_EXTRA, centerPoint.longitude);
                    // The caller must match this custom result code, not RESULT_OK, to read the
                    // two extras.
                    setResult(NavigatePresenter.RESULT_CODE_SELECTED_GPS_LOCATION, intent);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
