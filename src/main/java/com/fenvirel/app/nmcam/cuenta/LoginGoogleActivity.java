package com.fenvirel.app.nmcam.cuenta;

import com.fenvirel.app.nmcam.actividades.BaseActionBarActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Base for screens that take the user's data from a signed-in Google account. When the screen
 * starts, a signed-in account goes to usuarioLogeado and none to usuarioNoLogeado.
 */
public class LoginGoogleActivity extends BaseActionBarActivity {

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            usuarioLogeado(account);
        } else {
            usuarioNoLogeado();
        }
    }

    protected void usuarioLogeado(GoogleSignInAccount acct) {
    }

    protected void usuarioNoLogeado() {
    }

    /**
     * Signs the Google account out, so the fields it filled are free again.
     */
    protected void removerCuentaGoogle() {
        GoogleSignIn.getClient(this).signOut();
        usuarioNoLogeado();
    }
}
