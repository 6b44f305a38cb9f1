// Stand-in for the Places SDK compatibility library's PlaceSelectionListener: told of the place the
// autocomplete fragment resolved, or of the failure to resolve one.
package com.google.android.libraries.places.compat.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
