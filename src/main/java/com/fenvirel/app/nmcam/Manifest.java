/*
 * Permission name that senders to the app's location broadcast receiver must hold.
 */
package com.fenvirel.app.nmcam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvirel.app.nmcam.permission.C2D_MESSAGE";
    }
}
