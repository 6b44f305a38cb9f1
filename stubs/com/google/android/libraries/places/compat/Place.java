// Stand-in for the Places SDK compatibility library's Place (com.google.android.libraries.places.compat):
// a place picked through the autocomplete fragment; only the member the app calls.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
