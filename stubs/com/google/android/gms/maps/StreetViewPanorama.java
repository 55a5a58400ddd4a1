/*
 * Stand-in for Google Play services' StreetViewPanorama: keeps the point it is asked to show.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {
    private final TextView vista;
    private LatLng position;

    StreetViewPanorama(TextView vista) {
        this.vista = vista;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        vista.setText("Street View\n" + position.latitude + ", " + position.longitude);
    }

    public LatLng getPosition() {
        return position;
    }
}
