// Stand-in for Google Play services' LocationAvailability (Google Play services is not present on
// this machine): whether the device's LocationManager has a provider turned on.
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
