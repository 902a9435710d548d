// Stand-in for Google Play services' LocationServices (Google Play services is not present on
// this machine): gives the FusedLocationProviderClient that hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
