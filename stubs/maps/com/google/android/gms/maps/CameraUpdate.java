/*
 * Stand-in for Google Play services maps (not served here), written for AboutActivity: only the
 * members it calls. It draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to a target.
 */
public final class CameraUpdate {
    /**
     * Unlike the library's opaque CameraUpdate, this one keeps its target readable.
     */
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
