package com.fenvirel.app.nmcam.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticationService extends Service {

    private NMCamAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        if (mAuthenticator == null) {
            mAuthenticator = new NMCamAuthenticator(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the AccountManager authenticator action gets the authenticator's binder; any other
        // bind action, or none, receives null.
        return android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()) ?
                mAuthenticator.getIBinder() : null;
    }
}
