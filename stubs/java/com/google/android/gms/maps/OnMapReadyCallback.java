// Stand-in for Google Play services' OnMapReadyCallback (Google Play services is not present on
// this machine): what SupportMapFragment.getMapAsync calls once its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
