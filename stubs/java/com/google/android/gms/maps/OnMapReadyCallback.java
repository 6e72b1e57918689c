/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * OnMapReadyCallback: receives the GoogleMap of a SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
