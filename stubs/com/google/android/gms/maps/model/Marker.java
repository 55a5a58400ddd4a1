/*
 * Stand-in for Google Play services' maps Marker: a point with an icon that the map keeps.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
