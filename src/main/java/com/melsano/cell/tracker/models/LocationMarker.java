/*
 * Pairs an id string with a map Marker so a marker can be looked up or replaced by id.
 */
package com.melsano.cell.tracker.models;

import com.google.android.gms.maps.model.Marker;

public class LocationMarker {
    private Marker marker;
    /**
     * Public, so it can also be changed without calling setId.
     */
    public String id;

    public LocationMarker(String id, Marker marker) {
        this.id = id;
        this.marker = marker;
    }

    public String getId() {
        return id;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
