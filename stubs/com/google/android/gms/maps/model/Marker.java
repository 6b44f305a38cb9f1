// Stand-in for the Google Maps SDK's Marker: a marker kept by a GoogleMap stand-in (no drawing).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    // the owning map's handlers: take the marker off the map, show its info window
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
        this.position = options.position;
        this.icon = options.icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.accept(this);
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }
}
