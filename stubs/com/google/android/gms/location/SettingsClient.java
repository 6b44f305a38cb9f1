// Stand-in for the Fused Location Provider's SettingsClient: checks a settings request against
// Android's LocationManager. A provider the request needs that is switched off fails the task with
// a ResolvableApiException whose resolution opens the location settings screen; a device without
// such a provider fails with SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean needsGps = false;
        for (LocationRequest r : request.requests) {
            needsGps |= r.priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        String provider = needsGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (request.requests.isEmpty() || manager.isProviderEnabled(provider)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        if (!manager.getAllProviders().contains(provider)) {
            return Tasks.forException(new ApiException(new Status(
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "SETTINGS_CHANGE_UNAVAILABLE")));
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED", resolution)));
    }
}
