/*
 * Stand-in for Google Play services' maps BitmapDescriptor: the drawable resource of an icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
