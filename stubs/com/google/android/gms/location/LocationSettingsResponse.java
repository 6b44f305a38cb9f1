// Stand-in for the Fused Location Provider's LocationSettingsResponse: the answer of a settings
// check that found the device's location settings adequate.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
