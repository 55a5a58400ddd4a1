package com.fenvirel.app.nmcam;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The system's part of getAuthTokenByFeatures, which Robolectric's AccountManager leaves to
 * platform code that needs the real account service: one account of the type gets its token,
 * none goes to adding one. Registered for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class SistemaCuentas extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
            String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Account[] cuentas = getAccountsByType(accountType);
        if (cuentas.length == 1) {
            return getAuthToken(cuentas[0], authTokenType, getAuthTokenOptions, activity, callback, handler);
        }
        return addAccount(accountType, authTokenType, features, addAccountOptions, activity, callback, handler);
    }
}
