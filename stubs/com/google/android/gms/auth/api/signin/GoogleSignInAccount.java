/*
 * Stand-in for Google Play services' GoogleSignInAccount: the names and e-mail of a Google account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String givenName;
    private final String familyName;
    private final String email;

    public GoogleSignInAccount(String givenName, String familyName, String email) {
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }
}
