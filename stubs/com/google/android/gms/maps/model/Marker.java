// Stand-in for the Google Maps SDK's Marker: a marker kept by a GoogleMap stand-in (no drawing).
package com.google.android.gms.maps.model;

public final class Marker {
    /** Owner of this marker; it removes the marker from its list and shows its info window. */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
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
        host.removeMarker(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
