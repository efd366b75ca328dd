/*
 * Stand-in for Google Play services maps (not served here), written for AboutActivity: only the
 * members it calls. It draws no map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
