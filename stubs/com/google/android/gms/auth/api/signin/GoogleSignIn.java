/*
 * Stand-in for Google Play services' Google sign-in: no Google account is signed in here unless a
 * test's own call to iniciarSesionPrueba sets one.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount cuenta;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return cuenta;
    }

    public static GoogleSignInClient getClient(Context context) {
        return new GoogleSignInClient();
    }

    /** For tests only: signs the given account in. */
    public static void iniciarSesionPrueba(GoogleSignInAccount account) {
        cuenta = account;
    }

    static void cerrarSesion() {
        cuenta = null;
    }
}
