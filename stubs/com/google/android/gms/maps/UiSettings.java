/*
 * Stand-in for Google Play services' maps UiSettings: the plain map has no such controls to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
