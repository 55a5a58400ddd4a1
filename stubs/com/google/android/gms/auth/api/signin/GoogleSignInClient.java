/*
 * Stand-in for Google Play services' GoogleSignInClient.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    public void signOut() {
        GoogleSignIn.cerrarSesion();
    }
}
