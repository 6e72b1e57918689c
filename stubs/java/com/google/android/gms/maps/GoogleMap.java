/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * GoogleMap: holds the markers, shapes, camera, settings and listeners the app sets. Getters and
 * performInfoWindowClick let a host look at the map and act as the user would.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        /**
         * The whole window for the marker, or null to use the default frame around
         * getInfoContents.
         */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /**
     * Removes all markers, polylines, polygons and circles, and closes the info window.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /**
     * Called by remove() of Marker, Polyline, Polygon and Circle.
     */
    public void removeObject(Object mapObject) {
        markers.remove(mapObject);
        polylines.remove(mapObject);
        polygons.remove(mapObject);
        circles.remove(mapObject);
        if (infoWindowMarker == mapObject) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's window, else its contents, becomes the info
     * window (null without an adapter: the default window with title and snippet).
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        infoWindowMarker = marker;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowView = view;
    }

    /**
     * The marker whose info window is open, or null.
     */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /**
     * The view the adapter gave for the open info window, or null.
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * Acts as a tap on the marker's info window: hands it to the info-window click listener.
     * Returns false when no listener is set.
     */
    public boolean performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener == null) {
            return false;
        }
        onInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * @throws SecurityException when enabling without a location permission granted
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Moves the camera at once (nothing is animated) and tells the camera change listener.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.resolve(context.getResources().getDisplayMetrics().density);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }
}
