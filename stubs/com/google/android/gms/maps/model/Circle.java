// Stand-in for the Google Maps SDK's Circle: a circle kept by a GoogleMap stand-in (no drawing).
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }
}
