// Stand-in for Google Play services' FusedLocationProviderClient (Google Play services is not
// present on this machine): hands on to Android's own LocationManager. getLastLocation answers the
// newest last known location of its providers (or null); requestLocationUpdates passes its
// providers' fixes, and changes in whether any provider is on, to the callback on the given
// Looper until removeLocationUpdates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, Updates> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location last = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return Tasks.forResult(last);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Updates listener = new Updates(callback);
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Only minUpdateIntervalMillis is used here, as the minimum time with a
                    // minimum distance of zero. The request's interval and priority are ignored,
                    // whereas Play services' fused client uses both to choose how it gets fixes.
                    locationManager.requestLocationUpdates(provider, request.minUpdateIntervalMillis, 0, listener, looper);
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        updates.put(callback, listener);
        new Handler(looper).post(listener::tellAvailability);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Updates listener = updates.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** Passes fixes, and changes in whether any provider is on, to a still registered callback. */
    private class Updates implements LocationListener {
        private final LocationCallback callback;
        private Boolean available;

        Updates(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (updates.get(callback) == this) {
                callback.onLocationResult(new LocationResult(location));
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            tellAvailability();
        }

        @Override
        public void onProviderDisabled(String provider) {
            tellAvailability();
        }

        void tellAvailability() {
            boolean on = false;
            for (String provider : locationManager.getProviders(true)) {
                on |= !LocationManager.PASSIVE_PROVIDER.equals(provider);
            }
            if (updates.get(callback) == this && !Boolean.valueOf(on).equals(available)) {
                available = on;
                callback.onLocationAvailability(new LocationAvailability(on));
            }
        }
    }
}
