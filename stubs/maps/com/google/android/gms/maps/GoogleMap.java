/*
 * Stand-in for Google Play services maps (not served here), written for AboutActivity: only the
 * members it calls. It draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map type, the markers and the camera target it is given.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    private int mapType = 1;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * This only records the options, where the library's addMarker returns a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
