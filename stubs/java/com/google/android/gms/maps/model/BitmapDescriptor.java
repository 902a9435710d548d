// Stand-in for Google Play services' BitmapDescriptor (Google Play services is not present on
// this machine): names the drawable resource a marker icon is made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
