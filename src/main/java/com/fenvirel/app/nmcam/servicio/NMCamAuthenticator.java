/*
 * Lets the system account manager add and authorize the app's accounts. Adding one, or asking for
 * a token that cannot be obtained, returns an intent that opens LoginActivity with the caller's
 * response, so the login screen answers it. A token is the cached one. When none is cached, a new
 * token comes from signing in again with the stored password, and that token is cached for the
 * next call.
 */
package com.fenvirel.app.nmcam.servicio;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvirel.app.nmcam.cuenta.LoginActivity;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.sync.SyncConstants;

/**
 * Authenticator of the app's accounts: adding one opens LoginActivity, and a token is the stored
 * one, or one from signing in again with the stored password.
 */
public class NMCamAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used for the AccountManager and for the login intent.
     */
    private final Context mContext;

    public NMCamAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The account type, token type, features and options are ignored: every add request gets
        // the same login intent.
        return loginIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(mContext);
        // Null once the token has been invalidated, which sends the code into the sign-in below.
        String authToken = accountManager.peekAuthToken(account, SyncConstants.AUTHTOKEN_TYPE);
        if (TextUtils.isEmpty(authToken)) {
            // An account with no stored password goes straight to the login intent.
            String password = accountManager.getPassword(account);
            if (password != null) {
                // A blocking network call on the calling thread.
                PersonaBean user = NetworkUtilities.authenticate(account.name, password);
                if (user != null && user.isSuccess()) {
                    // The same id-as-text token that LoginActivity stores, so signing in again
                    // gives the same token as before.
                    authToken = String.valueOf(user.getId());
                    accountManager.setAuthToken(account, SyncConstants.AUTHTOKEN_TYPE, authToken);
                }
            }
        }
        // Reached when the stored password no longer works, for example after it was changed on
        // the server. The caller then gets an intent to sign in by hand.
        if (TextUtils.isEmpty(authToken)) {
            return loginIntent(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    private Bundle loginIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Properties, credential checks and updates, token labels and feature queries are not handled;
     * each of these returns null.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
