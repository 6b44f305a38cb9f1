// Stand-in for the Fused Location Provider's client, answered from Android's LocationManager:
// a high-accuracy request listens to GPS (network when GPS is off), any other to the network
// provider; every fix is delivered as a LocationResult on the caller's looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Needs the location permission: without it the LocationManager throws SecurityException. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        String provider = LocationManager.NETWORK_PROVIDER;
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            provider = LocationManager.GPS_PROVIDER;
        }
        LocationListener previous = listeners.remove(callback);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Only the interval reaches the LocationManager. The fastest interval is ignored, and a
        // no-power priority still polls the network provider, whereas the fused provider's
        // no-power requests only pass on fixes other apps cause.
        manager.requestLocationUpdates(provider, request.interval, 0f, listener,
                looper != null ? looper : Looper.myLooper());
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
