/*
 * Checks whether GPS is usable and, if it is not, asks the Play services location settings API to
 * resolve it. The constructor builds one high-accuracy request with a 10 s interval and a 2 s
 * fastest interval, plus a settings request built with setAlwaysShow, and every check reuses them.
 * checkLocationSettings reports true at once when the GPS provider is on; otherwise it queries the
 * SettingsClient, and success reports true. On failure, handleLocationSettingsError may launch a
 * resolution dialog whose outcome reaches the hosting Activity under REQUEST_CHECK_SETTINGS, not
 * through the callback.
 */
package com.melsano.cell.tracker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

public class LocationSettingsHelper {

    /**
     * The hosting Activity must match this code in its result handling to learn whether the user
     * accepted the dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 123;
    private Context context;
    private LocationManager locationManager;
    private SettingsClient settingsClient;
    private LocationSettingsRequest settingsRequest;
    private LocationRequest locationRequest;

    public interface SettingsCallback {
        void onCheckComplete(boolean isGpsEnabled);
    }

    /**
     * context must be an Activity: the listeners and the resolution dialog cast it, and a plain
     * Context would throw ClassCastException once the settings path runs.
     */
    public LocationSettingsHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(2000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
    }

    public void checkLocationSettings(final SettingsCallback callback) {
        // Fast path: with the GPS provider already on, no Play services call is made.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (callback != null) {
                callback.onCheckComplete(true);
            }
        } else {
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener((Activity) context, locationSettingsResponse -> {
                        if (callback != null) {
                            callback.onCheckComplete(true);
                        }
                    })
                    .addOnFailureListener((Activity) context, e -> handleLocationSettingsError(e));
        }
    }

    private void handleLocationSettingsError(Exception e) {
        // Assumes the failure is an ApiException. Neither branch of the switch invokes the
        // callback, so on failure the caller hears nothing from it.
        int statusCode = ((ApiException) e).getStatusCode();
        switch (statusCode) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                    Log.i("LOCATION", "PendingIntent unable to execute request.");
                }
                break;
            // The device cannot fix this from a dialog, so the user is only told to change it in
            // system settings.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                Log.e("LOCATION", errorMessage);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
