// Stand-in for Google Play services' LocationResult (Google Play services is not present on this
// machine): a location fix delivered by the device's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
