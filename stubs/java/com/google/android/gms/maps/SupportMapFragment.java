/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps; the served play-services-maps is
 * built on androidx, which this app does not use). Nothing is drawn: the stand-in keeps what the
 * app puts on the map so the map code runs and a host can inspect it.
 * SupportMapFragment: a support-library fragment whose view is an empty frame; its GoogleMap is
 * made with the view and handed to the getMapAsync callbacks on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        deliverPendingCallbacks();
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The callback gets the map on the main thread once the fragment's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (map != null) {
            deliverPendingCallbacks();
        }
    }

    private void deliverPendingCallbacks() {
        mainHandler.post(() -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }
}
